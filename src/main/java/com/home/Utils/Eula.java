package com.home.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.home.services.SystemManager;
import com.home.smarthome.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Displays an EULA ("End User License Agreement") that the user has to accept before
 * using the application, see {@link Eula#showEula(android.app.Activity, Runnable)}.
 * If the user accepts the EULA, it will never be shown again. If the user refuses,
 * {@link android.app.Activity#finish()} is invoked on the activity.
 */
public class Eula {

    private static final String PREFERENCES_EULA = "eula";
    private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
    /**
     * Set while a dialog is on screen so a second call cannot stack another one. It is read and
     * written only while holding the Eula.class lock.
     */
    private static SystemManager.BooleanWrapper isPresented = new SystemManager.BooleanWrapper(false);
    /**
     * Holds a single pending callback, so a later call made while the dialog is showing replaces
     * an earlier one. It is run after the accepting call's own callback, then cleared.
     */
    private static Runnable anotherEULAcceptedCallback;
    /**
     * Displays the EULA if necessary. While the dialog is already showing, the callback
     * is kept and run once the EULA gets accepted.
     *
     * @param activity The Activity to finish if the user declines the EULA.
     */
    public static void showEula(final Activity activity, final Runnable eulaAccpetedCallback) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA, Activity.MODE_PRIVATE);
        synchronized (Eula.class) {
            // A call made while the dialog is showing does not open a dialog; it only stores its
            // callback in anotherEULAcceptedCallback.
            if (!isPresented.getValue()) {
                isPresented.setValue(true);
                if (!preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.eula_title);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.eula_agree,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The handler takes the same lock as showEula, so resetting the flag
                            // and running the callbacks cannot interleave with a new call.
                            synchronized (Eula.class) {
                                isPresented.setValue(false);
                                accept(preferences, eulaAccpetedCallback);
                            }
                        }

                    });
                    builder.setNegativeButton(R.string.eula_decline,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            synchronized (Eula.class) {
                                isPresented.setValue(false);
                                refuse(activity);
                            }
                        }
                    });
                    // The listener is left null here and attached in onShow. A listener passed to
                    // the builder would dismiss the dialog, but a listener set directly on the
                    // Button keeps it open while the page is viewed.
                    builder.setNeutralButton(R.string.eula_web, null);
                    // The dialog is cancelable, so back press ends up here and is treated the same
                    // as declining.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            synchronized (Eula.class) {
                                isPresented.setValue(false);
                                refuse(activity);
                            }
                        }
                    });

                    builder.setMessage(readFile(activity, R.raw.eula));
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // getButton returns the button only after the dialog is shown, which
                            // is why this runs in onShow.
                            Button button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("https://www.vendor.example/end-user-license-agreement/"));
                                    activity.startActivity(i);
                                }
                            });
                        }
                    });
                    alertDialog.show();
                } else {
                    // Already accepted: the flag is reset at once and the callback runs
                    // synchronously, still under the lock.
                    isPresented.setValue(false);
                    eulaAccpetedCallback.run();
                }
            }
            else{
                anotherEULAcceptedCallback = eulaAccpetedCallback;
            }
        }
    }

    /**
     * Stores the acceptance of the EULA in a preference file.
     *
     * @param preferences The preferences to edit.
     */
    private static void accept(SharedPreferences preferences, Runnable runnable) {
        // commit() writes synchronously, so acceptance is stored before any callback continues.
        preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
        runnable.run();
        if (anotherEULAcceptedCallback != null){
            anotherEULAcceptedCallback.run();
            anotherEULAcceptedCallback = null;
        }
    }

    /**
     * Finishes the activity is the user decides not to accept the EULA.
     *
     * @param activity The activity to close.
     */
    private static void refuse(Activity activity) {
        activity.finish();
    }

    static void showDisclaimer(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    }


    /**
     * Reads the text of the EULA from a raw text file and returns it as a string.
     */
    private static CharSequence readFile(Activity activity, int id) {

        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(
                    activity.getResources().openRawResource(id)));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
                // readLine strips line endings, so one '\n' is added back per line. Three lines
                // become "a\nb\nc\n".
                buffer.append(line).append('\n');
            }
            return buffer;
        } catch (IOException e) {
            // If reading fails, the dialog shows an empty message instead of failing.
            return "";
        } finally {
            closeStream(in);
        }
    }

    /**
     * Closes the specified stream.
     *
     * @param stream The stream to close.
     */
    private static void closeStream(Closeable stream) {
        // in stays null if opening the resource threw, so null is skipped here.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }
}
