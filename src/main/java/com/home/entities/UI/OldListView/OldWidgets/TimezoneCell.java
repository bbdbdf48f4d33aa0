/*
 * Shows one timezone or timezone group in the TimezonesActivity list and forwards taps to that
 * activity. Tapping a group while the list is grouped and not extended asks the activity to list
 * the zones under that name. Every other tap selects the timezone by its id and name.
 */
package com.home.entities.UI.OldListView.OldWidgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.smarthome.MainActivity;
import com.home.smarthome.R;
import com.home.smarthome.TimezonesActivity;

public class TimezoneCell extends Widget {
    private String timezone;
    private String gmt;
    /**
     * Both constructors cast the context to TimezonesActivity, so any other kind of context fails
     * with a ClassCastException.
     */
    private TimezonesActivity timezonesActivity;
    /**
     * Left null by the constructor that takes no id.
     */
    private String timezoneId;
    private boolean isGroup;

    public TimezoneCell(Context context, String timezone, String gmt,boolean isGroup) {
        super(context);
        this.timezone = timezone;
        this.gmt = gmt;
        this.timezonesActivity = (TimezonesActivity) context;
        this.timezoneId = null;
        this.isGroup = isGroup;
    }

    public TimezoneCell(Context context, String timezone, String gmt, String timezoneId,boolean isGroup) {
        super(context);
        this.timezone = timezone;
        this.gmt = gmt;
        this.timezonesActivity = (TimezonesActivity) context;
        this.timezoneId = timezoneId;
        this.isGroup = isGroup;
    }

    /**
     * Inflates a fresh timezone_cell on every call and ignores the passed view, so rows are never
     * recycled. The GMT label is hidden for groups.
     */
    @Override
    public View getView(View view, ViewGroup parent, boolean littleTrue) {
        LayoutInflater layoutInflater = MainActivity.getInstance().getLayoutInflater();

        view = layoutInflater.inflate(R.layout.timezone_cell, parent, false);

        TextView textView = (TextView) view.findViewById(R.id.timezone_text);
        textView.setText(this.timezone);

        TextView textView2 = (TextView) view.findViewById(R.id.timezone_gmt);


        if(!isGroup) {
            textView2.setText(this.gmt);
        } else {
            textView2.setVisibility(View.GONE);
        }

        RelativeLayout relativeLayout=(RelativeLayout) view.findViewById(R.id.timezone_cell);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!timezonesActivity.isExtended()) {
                    if (timezonesActivity.isGrouped()) {
                        timezonesActivity.generateTimezones(timezone);
                    } else {
                        timezonesActivity.setTimezone(timezoneId, timezone);
                    }
                } else {
                    timezonesActivity.setTimezone(timezoneId, timezone);
                }
            }
        });
        return view;
    }
    public String getTimezone()
    {
        return timezone;
    }

    /**
     * Returns null without touching the view.
     */
    @Override
    public View updateView(View view) {
        return null;
    }
}
