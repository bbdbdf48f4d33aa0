/*
 * Launches the app through Robolectric and prints the first activity's class name and what it
 * shows. When the system property accept is true, the test taps the positive button of the open
 * dialog and waits for the main activity to finish. It then starts the activity that main launched
 * and prints that screen as well.
 */
package com.home.smarthome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: launches the app from its launcher icon and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Activity main = App.launch();
        System.out.println("=== " + main.getClass().getSimpleName() + " shows:\n" + App.screen(main));
        // Boolean.getBoolean reads a JVM system property, so -Daccept=true turns this branch on.
        if (Boolean.getBoolean("accept")) {
            App.tap((AlertDialog) App.dialog(), DialogInterface.BUTTON_POSITIVE);
            App.waitFor("the next screen", () -> main.isFinishing());
            Activity next = App.start(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
            System.out.println("=== accepted; the app opens:\n" + App.screen(next));
        }
    }
}
