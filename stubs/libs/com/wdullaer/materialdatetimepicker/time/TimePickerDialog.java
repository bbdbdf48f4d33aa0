// Stand-in for the forked material-date-time-picker 2.x TimePickerDialog: own code, a plain dialog with Android TimePickers; only the members the app calls.
package com.wdullaer.materialdatetimepicker.time;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * A start-time picker, an "after" (duration) picker, a favourite box, Cancel and OK. The views are
 * tagged "start", "after", "favorite", "cancel" and "ok". A duration above 0h 0m counts as hasAfter.
 */
public class TimePickerDialog extends DialogFragment {
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second, int hourAfter, int minuteAfter,
                       boolean hasAfter, boolean isFavorite);
    }

    private OnTimeSetListener onTimeSetListener;
    private DialogInterface.OnCancelListener onCancelListener;
    /**
     * None of these values is saved with the instance state, so a dialog that the system recreates
     * starts at 0:00 with no listener. The library's TimePickerDialog keeps its selected time
     * across recreation.
     */
    private int hour, minute, second, hourAfter, minuteAfter;
    private boolean is24HourMode;
    private int accentColor = Color.DKGRAY;

    public TimePickerDialog() {
    }

    public void initialize(OnTimeSetListener callback, int hourOfDay, int minute, int second, int hourAfter, int minuteAfter,
                           boolean is24HourMode) {
        onTimeSetListener = callback;
        setStartTime(hourOfDay, minute);
        this.second = second;
        setAfterSelected(hourAfter, minuteAfter);
        this.is24HourMode = is24HourMode;
    }

    public void setStartTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public void setAfterSelected(int hourAfter, int minuteAfter) {
        this.hourAfter = hourAfter;
        this.minuteAfter = minuteAfter;
    }

    public void setAccentColor(int color) {
        accentColor = color;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null)
            onCancelListener.onCancel(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        final TimePicker start = picker(context, layout, "Start", "start", hour, minute, is24HourMode);
        final TimePicker after = picker(context, layout, "After", "after", hourAfter, minuteAfter, true);

        final CheckBox favorite = new CheckBox(context);
        favorite.setId(View.generateViewId());
        favorite.setTag("favorite");
        favorite.setText("Favorite");
        layout.addView(favorite);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(android.view.Gravity.END);
        layout.addView(buttons);
        button(context, buttons, "Cancel", "cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });
        button(context, buttons, "OK", "ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int h = start.getCurrentHour(), m = start.getCurrentMinute();
                int ha = after.getCurrentHour(), ma = after.getCurrentMinute();
                dismiss();
                if (onTimeSetListener != null)
                    onTimeSetListener.onTimeSet(null, h, m, second, ha, ma, ha * 60 + ma > 0, favorite.isChecked());
            }
        });

        ScrollView scroll = new ScrollView(context);
        scroll.addView(layout);
        return scroll;
    }

    private TimePicker picker(Context context, LinearLayout layout, String title, String tag, int h, int m, boolean is24Hour) {
        TextView label = new TextView(context);
        label.setText(title);
        // The accent colour tints only the section titles and the button texts; in the library it
        // also colours the header and the clock dial.
        label.setTextColor(accentColor);
        label.setPadding(24, 16, 24, 0);
        layout.addView(label);
        TimePicker picker = new TimePicker(context);
        picker.setId(View.generateViewId());
        picker.setTag(tag);
        picker.setIs24HourView(is24Hour);
        picker.setCurrentHour(h);
        picker.setCurrentMinute(m);
        layout.addView(picker);
        return picker;
    }

    private Button button(Context context, LinearLayout buttons, String text, String tag) {
        Button button = new Button(context);
        button.setId(View.generateViewId());
        button.setTag(tag);
        button.setText(text);
        button.setTextColor(accentColor);
        buttons.addView(button);
        return button;
    }
}
