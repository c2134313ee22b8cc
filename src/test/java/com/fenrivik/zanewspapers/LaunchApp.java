/*
 * Resolves the launcher intent through the package manager, builds that activity and prints it. It
 * then builds whichever activity the first one started and prints that too, after five seconds of
 * idling. Nothing is asserted; the output is each screen's visible texts plus any dialogs still
 * showing.
 */
package com.fenrivik.zanewspapers;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app from its launcher activity as Android would, follows the splash to the screen it
 * opens and prints that screen's texts. Not part of the suite: run with `mvn test -Dtest=LaunchApp`
 * while the server stand-in runs.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Intent launch = TestSupport.context().getPackageManager().getLaunchIntentForPackage(TestSupport.context().getPackageName());
        // Class.forName on the component's class name with asSubclass lets the launcher activity
        // be built without naming it here.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print(splash);
        Intent next = TestSupport.nextStarted(splash);
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // waitFor serves only to run the main looper for five seconds. Its condition turns true
        // once the time has passed, which is within waitFor's 15-second limit.
        long end = System.currentTimeMillis() + 5000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        print(screen);
    }

    private static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView(), "");
        // getShownDialogs also keeps dialogs that were dismissed, so only those still showing are
        // printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView(), "  ");
            }
        }
    }

    private static void printTexts(View view, String indent) {
        // A view that is not visible is skipped along with all its children. Children are printed
        // at their parent's indent, so only dialog texts are indented.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "- " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
