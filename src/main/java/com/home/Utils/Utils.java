/*
 * Static helpers shared across the app: dp/px conversion, soft-keyboard control, running a step on
 * the UI thread once a latch opens, literal string splitting and a numbered id counter. It also
 * declares the callback types that asynchronous calls report through and plain holder classes for
 * list-row views. The only shared mutable state is the static id counter. resetId sets it back to
 * zero and getLastId hands out the next number, both synchronized on the same lock object.
 */
package com.home.Utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.home.Utils.enums.StatePartition;
import com.home.entities.LogicalDevicies.LogicalDevice;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Counter for getLastId; the shown code reads and writes it only inside synchronized (lock).
     */
    static int id = 0;
    static Integer lock = 1;
    public static boolean MINDOGLASS_ENABLED = false;

    /**
     * Ignores both outcomes, and the inherited onException forwards to the empty onFailure, so
     * passing this callback discards every result.
     */
    public static ResponseCallback<String> emptyCallback = new ResponseCallback<String>() {
        @Override
        public void onSuccess(String param) {
        }

        @Override
        public void onFailure(String param) {
        }
    };

    public static int convertDpToPx(int dp) {
        // applyDimension multiplies dp by the display density and the cast truncates, e.g. 3 dp at
        // density 1.5 gives 4.5, returned as 4.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,MindoLifeApplication.getAppContext().getResources().getDisplayMetrics());
    }

    public static int convertDpToPx(float dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,MindoLifeApplication.getAppContext().getResources().getDisplayMetrics());
    }

    public static int convertPxToDp(int px){
        // Uses the system resources' density, not the app context's, and truncates, e.g. 45 px at
        // density 2.0 gives 22.5, returned as 22.
        return (int)(px/Resources.getSystem().getDisplayMetrics().density);
    }

    public static int convertPxToDp(float px){
        return (int)(px/Resources.getSystem().getDisplayMetrics().density);
    }

    public static void showKeyboard(Activity activity) {
        // Sets the window's soft input mode rather than opening the keyboard directly, so it takes
        // effect when the window gets input focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        // With no focused view, falls back to the decor view's token so the hide request still
        // names this window.
        IBinder token = focused != null ? focused.getWindowToken() : activity.getWindow().getDecorView().getWindowToken();
        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Waits on a new thread until the latch is counted down, then runs the step on the activity's
     * UI thread, so the UI thread never blocks on the answers that count the latch down.
     */
    public static void runOnUiThreadAfter(final CountDownLatch latch, final Activity activity, final Runnable step) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt is swallowed, so the step still runs on the UI thread even if
                    // the latch never reached zero.
                    latch.await();
                } catch (InterruptedException e) {
                }
                activity.runOnUiThread(step);
            }
        }).start();
    }

    public static List<String> splitString(String str, String delimeter){
        // A null delimiter returns null instead of throwing; a null str still throws
        // NullPointerException at the split.
        if(delimeter == null)
            return null;
        // Pattern.quote makes the delimiter literal, so "." splits on dots only. split also drops
        // trailing empty strings, e.g. "a.b." with "." gives [a, b], and Arrays.asList returns a
        // fixed-size list.
        String[] splitted = str.split(Pattern.quote(delimeter));
        return Arrays.asList(splitted);
    }

    public abstract static class ResponseCallback<T> {
        public abstract void onSuccess(T param);
        public abstract void onFailure(T param);
        /**
         * By default an exception is reported as a plain failure with the same param; override to
         * handle it separately.
         */
        public void onException(Exception exception, T param){
            onFailure(param);
        }
    }

    public static interface ValueResponseCallback<T, Z> {
        public void onSuccess(T param, Z value);

        public void onFailure(T param, Z value);
    }

    public interface ResponseWithDevicesCallback<T> {
        public void onSuccess(T param, List<com.home.entities.devices.ControllableDevice> devices);

        public void onFailure(T param, List<com.home.entities.devices.ControllableDevice> devices);
    }

    public interface ResponseWithUserCallback<T, Z> {
        public void onSuccess(T param, Z user);

        public void onFailure(T param, Z user);
    }

    /**
     * ControllableDevice here is a type parameter that shadows the entity class name, so
     * implementers may bind it to any type.
     */
    public interface ResponseWithDeviceCallback<T, ControllableDevice> {
        public void onSuccess(T param, ControllableDevice device);

        public void onFailure(T param, ControllableDevice device);
    }

    public interface ResponseWithValueCallback<T, Z> {
        public void onTriggered(T param, Z value);
    }

    public interface ResponseWithTriggerCallback<T> {
        public void onTriggered(T value);
    }

    public interface AnswerCallback<T,Z> {
        public Z getAnswer(T param);
    }


    /**
     * Immutable pairing: both fields are set once in the constructor and have no setters.
     */
    public static class PartitionLogicalDevicePair{
        private LogicalDevice logicalDevice;
        private StatePartition partition;

        public PartitionLogicalDevicePair (LogicalDevice logicalDevice, StatePartition partition){
            this.logicalDevice = logicalDevice;
            this.partition = partition;
        }

        public LogicalDevice getLogicalDevice(){
            return logicalDevice;
        }

        public StatePartition getStatePartition(){
            return partition;
        }
    }

    public static String combineIds(LogicalDevice logicalDevice){
        // Builds "<id>.<subId>", e.g. device id 7 with partition subId 2 gives "7.2".
        return logicalDevice.getId() + "." + logicalDevice.getStatePartition().getSubId();
    }

    public static void  resetId(){
        synchronized (lock) {
            id = 0;
        }
    }

    public static int getLastId(){
        synchronized (lock) {
            // Pre-increment means the first id after resetId is 1, and each later call returns one
            // more until the next reset.
            return ++id;
        }
    }

    /**
     * The row holders below are plain field containers with no behavior; the isChecked flags in
     * some of them start false.
     */
    public static class LDRecordHolder {
        public TextView txtTitle,text_;
        public ImageView imageItem,imageIntent,clock;
        public LinearLayout first_layout, sec_layout, layout;
        public RelativeLayout rl;

    }

    public static class LDPRecordHolder {
        public TextView txtTitle;
        public ImageView imageItem,imageIntent;
        public ToggleButton toggle;
        public RelativeLayout rl;
        public boolean isChecked = false;

    }

    public static class PresentationCellHolder {
        public TextView txtTitle;
        public ImageView imageItem,imageIntent;
        public ToggleButton toggle;
        public RelativeLayout rl;
        public boolean isChecked = false;

    }

    public static class MDPRecordHolder {
        public TextView txtTitle;
        public ImageView imageItem, connectivity;
        public ToggleButton toggleButton;
        public RelativeLayout rl;
        public boolean isChecked = false;

    }

    public static class UserRecordHolder {
        public TextView displayName;
        public ToggleButton deleteUser;
        public ImageView popUpButton,addButton;
        public RelativeLayout relativeLayout;
    }

    public static class WidgetRecordHolder {
        public TextView txtTitle,signal;
        public Button deleteBtn;
        public ImageView imageItem,popup,popToNextActivty,hasTimeCondition,
                _status,play,stop;
        public ToggleButton status;
        public LinearLayout layout;
        public RelativeLayout rl;
    }

}
