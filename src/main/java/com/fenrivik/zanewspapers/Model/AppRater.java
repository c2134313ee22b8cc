/*
 * Two dialogs. WhatsNewChecking counts each launch in Settings and shows the what's-new dialog
 * once per installed version code, storing the last code shown in the private "apprater"
 * preferences. app_launched shows the rating prompt: "rate now" opens the store page and "no
 * thanks" sets the don't-show flag.
 */
package com.fenrivik.zanewspapers.Model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.pm.PackageInfoCompat;

import com.fenrivik.zanewspapers.R;
import com.fenrivik.zanewspapers.Settings;
import com.fenrivik.zanewspapers.util.Utils;

/**
 * The "what's new" notice (once per installed version) and the prompt to rate the app.
 */
public class AppRater {

    /**
     * Counts this launch and shows the "what's new" notice if this version has not shown it yet.
     */
    public static void WhatsNewChecking(Activity activity) {
        Settings settings = new Settings(activity);
        // The count goes up before the version lookup, so it grows even when that lookup fails and
        // the method returns early.
        settings.setLaunchAppCount(settings.getLaunchAppCount() + 1);

        long versionCode;
        try {
            versionCode = PackageInfoCompat.getLongVersionCode(
                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        SharedPreferences preferences = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // With nothing stored, 0 is compared. For example, after an update from code 5 to 6, the
        // stored 5 differs, so the dialog shows once and 6 is stored.
        if (preferences.getLong("whatsNewVersion", 0) == versionCode) return;

        new AlertDialog.Builder(activity)
                .setTitle(R.string.whats_new_title)
                .setMessage(R.string.whats_new_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        preferences.edit().putLong("whatsNewVersion", versionCode).apply();
    }

    public static void app_launched(final Context context) {
        final Settings settings = new Settings(context);
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(context.getString(R.string.rate_message, context.getString(R.string.app_name)))
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    // the compact screen calls this with itself as the context
                    Utils.CustomStartActivity((Activity) context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    // Only "rate now" and "no thanks" set the flag; the neutral "later" button
                    // just closes the dialog.
                    settings.setRatingDontShow(true);
                })
                .setNeutralButton(R.string.rate_later, null)
                .setNegativeButton(R.string.rate_no_thanks, (dialog, which) -> settings.setRatingDontShow(true))
                .show();
    }
}
