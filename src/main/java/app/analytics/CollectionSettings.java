package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import g7.c_2;

/**
 * Holds the preferences for the data collection setting, which is read from the shared
 * preferences or, failing that, from the manifest meta-data.
 */
public class CollectionSettings {

    public final SharedPreferences prefs;
    public final Context context;
    public final c_2 callback;

    public boolean enabled;

    /**
     * Each persistenceKey gets its own prefs file. Whatever is stored there or in the manifest,
     * enabled is false once the constructor returns.
     */
    public CollectionSettings(Context context, String persistenceKey, c_2 analyticsSink) {

        // Use device protected storage where the platform supports it.
        Context deviceProtectedStorageContext = context;
        if (Build.VERSION.SDK_INT >= 24) {
            deviceProtectedStorageContext = c0.a_2.e_2.a(context);
        }
        this.context = deviceProtectedStorageContext;
        prefs =
                this.context.getSharedPreferences(
                        "com.google.firebase.common.prefs:" + persistenceKey, Context.MODE_PRIVATE);
        this.callback = analyticsSink;
        // The setting is read but not kept; collection stays disabled.
        if (prefs.contains("firebase_data_collection_default_enabled")) {
            prefs.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            // The manifest meta-data is read only when the prefs hold no value for the key. A
            // missing package is swallowed and the constructor still completes.
            try {
                PackageManager packageManager = this.context.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo =
                            packageManager.getApplicationInfo(
                                    this.context.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null) {
                        Bundle metaData = applicationInfo.metaData;
                        if (metaData != null
                                && metaData.containsKey("firebase_data_collection_default_enabled")) {
                            applicationInfo.metaData.getBoolean(
                                    "firebase_data_collection_default_enabled");
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Package not found: nothing to read.
            }
        }
        // Set unconditionally, so neither source changes the result.
        enabled = false;
    }
}
