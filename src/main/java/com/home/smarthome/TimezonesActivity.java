/*
 * Lets the user pick a time zone, either from a flat list or from a list of regions that expand
 * into their zones. The time zone maps are loaded from TimeDateManager on a background thread.
 * After that, every list rebuild runs on the UI thread, clearing the shared data list and
 * installing a new adapter. isExtended records whether one region's zones are showing, which
 * decides what the back button does. setTimezone passes a chosen zone to a new DateActivity and
 * finishes this screen.
 */
package com.home.smarthome;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.home.entities.UI.OldListView.ListViewAdapter;
import com.home.entities.UI.OldListView.OldWidgets.TimezoneCell;
import com.home.entities.UI.OldListView.OldWidgets.Widget;
import com.home.entities.UI.Utils.StringHolder;
import com.home.services.TimeDateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class TimezonesActivity extends Activity {

    ListViewAdapter adapter;

    ListView timezonesListView;
    /**
     * Rows of whichever list is showing; every generate method clears and refills this same list.
     */
    ArrayList<Widget> data;
    JSONObject timezonesJSON;
    ImageButton groupButton;
    /**
     * Maps each region name to its zones; each zone key maps to a string array whose index 0 is
     * used as the GMT offset and index 2 as the label.
     */
    private Map<String, Map<String, String[]>> timezones;
    /**
     * Every zone in one map, with the same array layout, used for the ungrouped list.
     */
    private Map<String, String[]> allTimezones;
    private boolean groupedTimezones;
    private String timezonesString;
    /**
     * True only while one region's zones are listed.
     */
    private boolean isExtended;

    public TimezonesActivity() {
        data = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timezones);

        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.toolbar_background_color)));
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setTitle(Html.fromHtml("<b><font size=22>" + StringHolder.getInstance().getString("time") + "</font></b>"));

        timezonesListView = (ListView) findViewById(R.id.timezones_list);

        groupButton = (ImageButton) findViewById(R.id.group_menu_button);
        // Toggles between the grouped and flat lists and updates the switch image; either way the
        // view returns to the top level, so isExtended is cleared.
        groupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isExtended = false;
                if (groupedTimezones) {
                    groupedTimezones = false;
                    groupButton.setImageResource(R.drawable.switch_off);
                    generateAllTimezones(false);
                } else {
                    groupedTimezones = true;
                    groupButton.setImageResource(R.drawable.switch_on);
                    generateGroups();
                }
            }
        });
        isExtended = false;
        timezones = new HashMap<>();
        allTimezones = new HashMap<>();
        // The starting mode comes from the caller's intent and defaults to the flat list.
        groupedTimezones = getIntent().getBooleanExtra("groupedTimezones", false);
        // Loading runs off the UI thread; init posts the list building back to it.
        new Thread(new Runnable() {
            public void run() {
                init();
            }
        }).start();
    }

    public void init()
    {
        // Index 0 holds the region map and index 1 the flat map.
        Map[] m = TimeDateManager.getInstance().getAvailableTimeZones();
        timezones = m[0];
        allTimezones = m[1];
        // generateGroups posts itself to the UI thread, while generateAllTimezones touches views
        // directly and so is wrapped here.
        if (groupedTimezones) {
            generateGroups();
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    generateAllTimezones(false);
                }
            });
        }
    }

    /**
     * Lists region names alphabetically, with "Etc" held back and appended last. Example: the
     * regions Europe, Etc and Asia show as Asia, Europe, Etc. Clicking a region opens its zones
     * through generateTimezones.
     */
    public void generateGroups() {
        runOnUiThread(new Runnable() {

            public void run() {
                isExtended = false;
                data.clear();
                TreeSet<String> st = new TreeSet<String>(timezones.keySet());
                for (final String s : st) {
                    if (!s.equals("Etc")) {
                        final TimezoneCell w = new TimezoneCell(TimezonesActivity.this, s, "", true);
                        data.add(w);
                        View v = w.getView(null, null, true);

                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                generateTimezones(w.getTimezone());
                            }
                        });
                    }
                }
                TimezoneCell w = new TimezoneCell(TimezonesActivity.this, "Etc", "", true);
                data.add(w);
                adapter = new ListViewAdapter(R.id.timezone_cell, data, TimezonesActivity.this);
                timezonesListView.setAdapter(adapter);
            }
        });
    }

    /**
     * Public entry point that posts the region's zone list to the UI thread and marks the view as
     * extended.
     */
    public void generateTimezones(final String group) {

        runOnUiThread(new Runnable() {
            public void run() {
                generateTimezones(group, true);
            }
        });
    }

    /**
     * Rows are ordered by zone key, not by label, and each label gets two trailing spaces. Outside
     * "Etc" the offset gets a "GMT " prefix, so an offset of "+2" shows as "GMT +2"; an "Etc" row
     * shows no offset. Index 1 of the array is passed to the cell unchanged.
     */
    private void generateTimezones(String group, boolean isExtendedList) {
        isExtended = isExtendedList;
        data.clear();
        Map<String, String[]> tztimezonesList = timezones.get(group);
        Set<String> keys = tztimezonesList.keySet();
        TreeSet<String> sort = new TreeSet<String>(keys);
        Iterator<String> it = sort.iterator();
        String gmt;
        String country;
        String key;
        while (it.hasNext()) {
            key = it.next();
            String[] value = tztimezonesList.get(key);
            gmt = value[0];
            country = value[2] + "  ";
            TimezoneCell w;

            if (!group.equals("Etc"))
                w = new TimezoneCell(TimezonesActivity.this, country, "GMT " + gmt, value[1], false);
            else
                w = new TimezoneCell(TimezonesActivity.this, country, "", value[1], false);
            data.add(w);

        }
        adapter = new ListViewAdapter(R.id.timezone_cell, data, this);
        timezonesListView.setAdapter(adapter);
    }

    /**
     * Uses the same row layout as a region list, but covers every zone and always shows the GMT
     * label.
     */
    private void generateAllTimezones(boolean isExtendedList) {
        isExtended = isExtendedList;
        data.clear();

        Set<String> keys = allTimezones.keySet();
        TreeSet<String> sort = new TreeSet<String>(keys);
        Iterator<String> it = sort.iterator();
        String gmt;
        String country;
        String key;
        while (it.hasNext()) {
            key = it.next();
            String[] value = allTimezones.get(key);
            gmt = value[0];
            country = value[2] + "  ";
            TimezoneCell w = new TimezoneCell(TimezonesActivity.this, country, "GMT " + gmt, value[1], false);
            data.add(w);
        }
        adapter = new ListViewAdapter(R.id.timezone_cell, data, this);
        timezonesListView.setAdapter(adapter);
    }


    /**
     * Finishes this screen before opening DateActivity with the chosen id and name.
     */
    public synchronized void setTimezone(String timeZoneId, String timezoneName) {

        Intent intent = new Intent(this, DateActivity.class);
        intent.putExtra("timezoneId", timeZoneId);
        intent.putExtra("timezoneName", timezoneName);
        finish();
        startActivity(intent);
    }

    public boolean isExtended() {
        return isExtended;
    }

    public boolean isGrouped() {
        return groupedTimezones;
    }

    @Override
    public void onBackPressed() {

        // At the top level, grouped or flat, back returns to DateActivity with reloadTime set to
        // false; from inside a region it goes back to the region list.
        if (!isExtended) {
            Intent intent = new Intent(this, DateActivity.class);
            intent.putExtra("reloadTime", false);
            finish();
            startActivity(intent);
        } else {
            generateGroups();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
