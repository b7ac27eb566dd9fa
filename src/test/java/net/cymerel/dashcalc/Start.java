package net.cymerel.dashcalc;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches MainActivity as a phone's launcher does, taps the keys given in -Dkeys
 * (separated by spaces; R recreates the activity as a rotation does) and prints the display
 * after each one.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        System.out.println("start: " + display(controller));
        for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
            if (key.equals("R")) {
                controller.recreate();
            } else if (!key.isEmpty()) {
                controller.get().findViewById(R.id.layout).findViewWithTag(key).performClick();
            }
            System.out.println(key + ": " + display(controller));
        }
    }

    private static CharSequence display(ActivityController<MainActivity> controller) {
        return ((TextView) controller.get().findViewById(R.id.textViewDisplay)).getText();
    }
}
