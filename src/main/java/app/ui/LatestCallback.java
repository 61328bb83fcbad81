/*
 * Handles the result of loading Latest data. With no result, it loads from a file, and if that
 * yields null, from a raw resource. A received result is saved, may trigger a one-time cache clear
 * and a one-time localized customer message, each guarded by a preference flag whose key the
 * result supplies, and the current fragment is then refreshed. On every outcome the home
 * fragment's initial page is set from the activity's last category id.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.server.rest.data.Latest;
import com.koushikdutta.async.future.FutureCallback;

public class LatestCallback implements FutureCallback<Latest> {

    public final PackActivity activity;
    public final Latest latest;
    public final Context context;
    public final PackActivity pack;

    public LatestCallback(
            final PackActivity activity,
            final Latest latest,
            final Context context,
            final PackActivity pack
    ) {

        this.activity = activity;
        this.latest = latest;
        this.context = context;
        this.pack = pack;
    }

    @SuppressWarnings({"deprecation"})
    @Override
    public void onCompleted(
            final Exception e,
            final Latest loadedLatest
    ) {

        // An error only shows the snackbar. Processing goes on with the result as given, so a
        // non-null result is still applied.
        if(e != null) {
            activity.showSnackbar(R.string.server_not_reachable, -1, R.color.beanred);
        }
        if(loadedLatest == null) {
            if(activity.loadLatestFromFile() == null) {
                activity.loadLatestFromRaw();
            }
        } else {
            activity.saveLatestData(latest, loadedLatest);

            if(loadedLatest.clearCache) {
                // Each distinct key clears the cache once; a key already stored as true skips the
                // clear.
                if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(loadedLatest.clearCacheKey, false)) {
                    // commit writes synchronously, so the flag is stored before the snackbar and
                    // the cache clear.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(loadedLatest.clearCacheKey, true).commit();
                    activity.showSnackbar(R.string.cache_cleared_popup, -1, R.color.greenapple);
                    pack.clearCache();
                }
            }
            // An empty message map makes the callback announce new pictures instead of showing a
            // message.
            if(loadedLatest.getCustomerMessage().isEmpty()) {
                activity.showSnackbar(R.string.new_pictures, -1, R.color.greenapple);
            } else {
                if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(loadedLatest.customerMessageKey, false)) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(loadedLatest.customerMessageKey, true).commit();
                    // Lookup tries the current locale tag, then en. If neither exists, the flag is
                    // still set but no dialog appears.
                    String customerMessage = loadedLatest.getCustomerMessage().get(Colouring.getLocaleTag());
                    if(customerMessage == null) {
                        customerMessage = loadedLatest.getCustomerMessage().get("en");
                    }
                    if(customerMessage != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(customerMessage);
                        // With a null listener, the neutral button still closes the dialog.
                        builder.setNeutralButton(activity.getString(R.string.ok), null);
                        builder.create().show();
                    }
                }
            }
            activity.refreshCurrentFragment();
        }

        // Reached on every outcome, including an error or a null result.
        activity.homeFragment.initialPage = Integer.parseInt(activity.lastCategoryId);

    }


}
