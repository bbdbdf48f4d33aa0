/*
 * Shows a feature as an indicator row. getView inflates or reuses a feature_indictor_cell row,
 * applies the background drawable passed to the constructor and sets the icon for sensitivity and
 * temperature features. UpdateFeatureView then rebuilds the feature's views on the UI thread. No
 * toggle, delay pickers or policy writes are wired here.
 */
package com.home.entities.UI.OldListView.OldWidgets;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.home.Utils.enums.FeatureType;
import com.home.entities.UI.Factories.OldFeatureViewsFactory;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.FeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.smarthome.DevicesActivity;
import com.home.smarthome.R;

import java.util.ArrayList;

public class FeatureWidgetIndictor extends Widget {

    protected RecordHolder holder;
    protected FeatureWidgetData widgetData;

    FragmentManager fragmentManager;
    protected Drawable layoutBg;

    protected LogicalDeviceWidgetData logicalDeviceWidgetData;


    public FeatureWidgetIndictor(FeatureWidgetData _widgetData, Drawable _layoutBg, Context context, LogicalDeviceWidgetData logicalDeviceWidgetData, FragmentManager fragmentManager) {
        super(context);
        this.fragmentManager = fragmentManager;
        this.logicalDeviceWidgetData = logicalDeviceWidgetData;
        widgetData = _widgetData;
        layoutBg = _layoutBg;
    }

    @Override
    public View getView(View convertView, ViewGroup parent, boolean edit) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.feature_indictor_cell, parent, false);
        }
        // Views are bound whenever the row is not yet tagged with this widget's holder, and the
        // background drawable given to the constructor is applied then.
        if (holder == null || row.getTag() != holder) {
            holder = new RecordHolder();
            holder.rl = (RelativeLayout) row.findViewById(R.id.ld_rlayout);
            holder.rl.setBackgroundDrawable(layoutBg);
            holder.layout = (LinearLayout) row.findViewById(R.id.generic_layout);
            holder.icon = (ImageView) row.findViewById(R.id.feature_indicator_icon);
            // Only sensitivity and temperature features get an icon background from the widget
            // data; other types keep the layout's icon.
            if(widgetData.getFeature().getType() == FeatureType.sensitivityFeature || widgetData.getFeature().getType() == FeatureType.temperatureFeature) {
                holder.icon.setBackgroundResource(widgetData.getBackgroundResource());
            }
            row.setTag(holder);
            // Called after the tag is set, so the views it fills belong to this row's holder.
            UpdateFeatureView();

        }
        return row;
    }

    /**
     * Clears the row's feature area and recreates it from the widget data on the activity's UI
     * thread; it needs the holder made in getView. Image views get an empty click listener, so
     * tapping them does nothing extra here.
     */
    public void UpdateFeatureView() {
        DevicesActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                holder.layout.removeAllViews();
                ArrayList<View> views = OldFeatureViewsFactory.Create(widgetData, true, false, context, false);
                for (View view : views) {
                    if(view instanceof MyImageView)
                    {
                        ((MyImageView)view).addOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    }
                    holder.layout.addView(view);
                }
            }
        });
    }

    /**
     * Rows are built only through getView; this returns null.
     */
    @Override
    public View updateView(View view) {
        return null;
    }

    static class RecordHolder {
        //for each component
        LinearLayout layout;
        ImageView icon;
        RelativeLayout rl;
    }

}
