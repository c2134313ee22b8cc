package com.fenrivik.zanewspapers.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class Utils {
    public static void ShowFinestWebView(Activity activity, String title, String url) {
        // feeds without a link can still be listed
        if (url != null) {
            CustomStartActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static void CustomStartActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing on the device handles it
        }
    }
}
