/*
 * Sets up analytics, crash reporting and ads once per process and offers static helpers for
 * locale, device class, network and orientation. onCreate takes one of three paths chosen by
 * StoreLinks. The default variant gets a tracker, an uncaught-exception reporter and Mobile Ads,
 * and the Christian variant gets a tracker and reporter but no ads. A variant that is only the
 * Doodle one gets none of these. Every path ends by loading the picture titles into
 * PictureLibrary.recentNames.
 */
package com.fenvidex.colouring;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.WindowManager;

import android.app.Application;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import app.gallery.PictureLibrary;
import app.ui.StoreLinks;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.fenvidex.coloring.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class Colouring extends Application implements androidx.work.Configuration.Provider {

    /**
     * Set only in onCreate; both stay null for the Doodle-only variant or when getInstance returns
     * null.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    /**
     * Builds a resource-style tag from the default locale: Spanish in the US gives "es-rUS" and
     * Portuguese in Brazil gives "pt-rBR", other countries keep the bare code, and de, fr, it and
     * ru always stay bare.
     */
    public static String getLocaleTag() {
        String language = Locale.getDefault().getLanguage();
        if(language.equals("es")) {
            if(Locale.getDefault().getCountry().equals("US")) {
                language = "es-rUS";
            }
        }
        else if(language.equals("pt")) {
            if(Locale.getDefault().getCountry().equals("BR")) {
                language = "pt-rBR";
            }
        }
        else if(language.equals("de")) {}
        else if(language.equals("fr")) {}
        else if(language.equals("it")) {}
        else if(language.equals("ru")) {}
        else if(Locale.getDefault().getCountry().equals(Locale.US.getCountry())) {
            // Any other language with country US maps to "en-rUS", so zh in the US also yields
            // "en-rUS"; outside the US a bare code such as "ja" is returned.
            language = "en-rUS";
        }
        return language;
    }

    /**
     * All three must hold: a shorter screen side of at least 720 px, a memory class of at least
     * 192 MB, and a heap ceiling of at least 512 MiB.
     */
    public static boolean isHighEndDevice(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE );
        int memoryClass = activityManager.getMemoryClass();
        long maxMemory = Runtime.getRuntime().maxMemory();
        // 1024 * 1024 * 512 = 536,870,912, which still fits in an int before widening to long.
        long requiredMemory = 1024 * 1024 * 512;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;
        // Using the shorter side ignores orientation: 1080 x 1920 and 1920 x 1080 both give 1080.
        int minSize = x >= y ? y : x;
        return minSize >= 720 && memoryClass >= 192 && maxMemory >= requiredMemory;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * While tracker is null, as for variants without analytics, events are silently dropped.
     */
    public static void sendTrackingEvent(Map<String, String> builder) {
        if (tracker != null)
            tracker.send(builder);
    }

    /**
     * WorkManager starts on demand, on first use, with its default configuration.
     */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // True only when the app is neither variant.
        if(!StoreLinks.isChristianApp(this) && !StoreLinks.isDoodleApp(this)) {
            analytics = GoogleAnalytics.getInstance(this);
            if(analytics != null) {
                // Hits are batched locally and dispatched every 1800 seconds, that is every 30
                // minutes.
                analytics.setLocalDispatchPeriod(1800);
                tracker = analytics.newTracker("UA-XXXXXXX-9");
                tracker.setAnonymizeIp(true);
                // Screen views are not sent automatically.
                tracker.enableAutoActivityTracking(false);
                tracker.enableExceptionReporting(true);
            }

            // Package prefixes handed to StandardExceptionParser.
            ArrayList<String> colouringPackages = new ArrayList<>();
            colouringPackages.add("com.fenvidex.colouring");
            colouringPackages.add("com.fenvidex.colouring.util");
            colouringPackages.add("com.fenvidex.colouring.data");
            colouringPackages.add("com.fenvidex.colouring.amazon");
            colouringPackages.add("com.fenvidex.colouring.dosh");
            colouringPackages.add("com.fenvidex.colouring.events");
            colouringPackages.add("com.fenvidex.colouring.gallery");
            colouringPackages.add("com.fenvidex.colouring.palette");
            colouringPackages.add("com.fenvidex.colouring.server.rest.data");

            if (tracker != null) {
                // The reporter wraps the previous default handler, so a crash is reported and
                // still passed on to that handler.
                Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this);
                ((ExceptionReporter) myHandler).setExceptionParser(new StandardExceptionParser(this, colouringPackages));
                // make it the default exception handler
                Thread.setDefaultUncaughtExceptionHandler(myHandler);
            }

            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
                // The callback is empty; nothing waits for ads initialization to finish.
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        }
        else if(StoreLinks.isChristianApp(this)) {
            // The same tracker and crash reporter, with a different property id and no ads.
            analytics = GoogleAnalytics.getInstance(this);
            if(analytics != null) {
                analytics.setLocalDispatchPeriod(1800);
                tracker = analytics.newTracker("UA-XXXXXXX-5");
                tracker.setAnonymizeIp(true);
                tracker.enableAutoActivityTracking(false);
                tracker.enableExceptionReporting(true);
            }

            ArrayList<String> colouringPackages = new ArrayList<>();
            colouringPackages.add("com.fenvidex.colouring");
            colouringPackages.add("com.fenvidex.colouring.util");
            colouringPackages.add("com.fenvidex.colouring.data");
            colouringPackages.add("com.fenvidex.colouring.amazon");
            colouringPackages.add("com.fenvidex.colouring.dosh");
            colouringPackages.add("com.fenvidex.colouring.events");
            colouringPackages.add("com.fenvidex.colouring.gallery");
            colouringPackages.add("com.fenvidex.colouring.palette");
            colouringPackages.add("com.fenvidex.colouring.server.rest.data");

            if (tracker != null) {
                Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), this);
                ((ExceptionReporter) myHandler).setExceptionParser(new StandardExceptionParser(this, colouringPackages));
                // make it the default exception handler
                Thread.setDefaultUncaughtExceptionHandler(myHandler);
            }
        }
        // Runs on every path, so recentNames is set before any activity of the process starts.
        String[] names = getResources().getStringArray(R.array.picture_titles);
        PictureLibrary.recentNames = names;
    }
}
