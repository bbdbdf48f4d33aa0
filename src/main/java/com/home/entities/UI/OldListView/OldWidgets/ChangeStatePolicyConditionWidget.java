/*
 * Draws one device condition as a cell in the policy editor. getView inflates condition_cell,
 * caches its views in an LDRecordHolder kept as the cell's tag, and rebuilds two rows of feature
 * views, each followed by a white status label. A long press on the cell offers to delete the
 * condition, which nulls every feature and makes EditPolicy refresh. Tapping the side image stores
 * the widget data in LogicalDWidgetHolder and opens EditFeatures with the action flag set to
 * false. updateView rebuilds the rows on an existing cell and relies on the holder that getView
 * left in the field.
 */
package com.home.entities.UI.OldListView.OldWidgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.Factories.FeatureWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.entities.Features.Feature;
import com.home.entities.Features.MechanicalIntRangeFeature;
import com.home.entities.States.ShutterState;
import com.home.entities.UI.Factories.OldFeatureViewsFactory;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.FeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.IntRangeFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.MechanicalIntRangeFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.holders.IsActionBooleanHolder;
import com.home.entities.holders.LogicalDWidgetHolder;
import com.home.smarthome.DevicesActivity;
import com.home.smarthome.EditFeatures;
import com.home.smarthome.EditPolicy;
import com.home.smarthome.R;

import java.util.ArrayList;

public class ChangeStatePolicyConditionWidget extends Widget {
    /**
     * Field initializers run after the superclass constructor returns; the cast needs an Activity
     * context, and the width is only used for padding in updateView.
     */
    int width =   ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
    protected LogicalDeviceWidgetData widgetData;
    /**
     * Each getView call overwrites this with the holder of the cell it just bound, and updateView
     * later adds its views to that holder's layouts.
     */
    protected Utils.LDRecordHolder holder;


    public ChangeStatePolicyConditionWidget(LogicalDeviceWidgetData widgetData , Context context) {
        super(context );
        this.widgetData = widgetData;
    }

    @Override
    public View getView(View _convertView, ViewGroup group, boolean showImage) {
        View convertView = _convertView;

        String LinesArray[] = new String[4];

        // A new cell is inflated and its views cached once; a recycled cell gets its cached holder
        // back from the tag.
        if (convertView == null) {
            convertView = DevicesActivity.getInstance().getLayoutInflater().

                inflate(R.layout.condition_cell, group, false);

            holder =  new Utils.LDRecordHolder();
            holder.rl = (RelativeLayout) convertView.findViewById(R.id.ld_rlayout);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.item_text);
            holder.imageItem = (ImageView) convertView.findViewById(R.id.item_image);
            holder.layout =   (LinearLayout) convertView.findViewById(R.id.generic_layout);
            holder.text_ = (TextView) convertView.findViewById(R.id.text_);
            holder.imageIntent = (ImageView) convertView.findViewById(R.id.imageView2);
            holder.first_layout = (LinearLayout) convertView.findViewById(R.id.first_layout);
            holder.sec_layout = (LinearLayout) convertView.findViewById(R.id.sec_layout);
            holder.clock = (ImageView) convertView.findViewById(R.id.imageClock);
            convertView.setTag(holder);
        } else {

            holder = (Utils.LDRecordHolder) convertView.getTag();
        }

        holder.clock.setVisibility(View.GONE);

        holder.rl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setDeleteBox();
                // Returning false leaves the long click unconsumed, so the view's normal click
                // handling can still run.
                return false;
            }
        });

        holder.imageIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only devices with at least one writable feature open the editor; the widget data
                // is saved under its id, and the flag is stored before startActivity.
                if (widgetData.NumOfWritableFeatures() != 0) {
                    LogicalDWidgetHolder.getInstance().save(widgetData, widgetData.getId());
                    Intent intent = new Intent(EditPolicy.getInstance(), EditFeatures.class);
                    IsActionBooleanHolder.getInstance().save(false);
                    DevicesActivity.getInstance().startActivity(intent);
                }

            }
        });
        // A recycled cell still holds feature views from its last bind, so both rows are cleared
        // before rebuilding.
        holder.first_layout.removeAllViews();
        holder.sec_layout.removeAllViews();
        try {
            Boolean isStaus = false;
             boolean IsRtl=context.getResources().getConfiguration().getLayoutDirection()==View.LAYOUT_DIRECTION_RTL;
            ArrayList<FeatureWidgetData> widgets = new ArrayList<>();
            for (Feature iFeature : widgetData.getFeatures()) {
                widgets.add(FeatureWidgetDataFactory.Create(iFeature));
            }
            // i counts labelled views placed in the first row; plain IntRange views go to that row
            // without raising it. Once i reaches 2, every later view goes to the second row. For
            // example, with three on/off features, A and B fill the first row and C goes to the
            // second.
            int i = 0;
            for (FeatureWidgetData Item : widgets) {
                if(Item.getFeature().isNull())
                    continue;
                // Every view this factory returns gets its own status label, so a feature with two
                // views adds two labels.
                ArrayList<View> list = OldFeatureViewsFactory.Create(Item, isStaus, false, context, false);
                for (View view : list) {
                    if (i == 2) {
                        TextView status = new TextView(context);
                        // The RTL and LTR calls differ only in swapping the third and fifth
                        // arguments.
                        if (IsRtl)
                            OldFeatureViewsFactory.setParams(context, status, 30, 80, 25, 10, 10, 10);
                        else
                            OldFeatureViewsFactory.setParams(context, status, 30, 80, 10, 10, 25, 10);
                        status.setText(Item.getStrStatus());
                        status.setTextColor(Color.WHITE);
                        holder.sec_layout.addView(view);
                        holder.sec_layout.addView(status);
                    }
                    else {
                        // IntRange features that are not mechanical are added to the first row
                        // with no status label and do not advance i.
                        if (Item instanceof  IntRangeFeatureWidgetData  && !( Item instanceof MechanicalIntRangeFeatureWidgetData))
                            holder.first_layout.addView(view);
                        else {
                            TextView status = new TextView(context);
                            if (i == 0) {
                                if (IsRtl)
                                    OldFeatureViewsFactory.setParams(context, status, 30, 80, 25, 10, 10, 10);

                                else
                                    OldFeatureViewsFactory.setParams(context, status, 30, 80, 10, 10, 25, 10);

                            }
                            else {
                                if (IsRtl)
                                    OldFeatureViewsFactory.setParams(context, status, 30, 80, 25, 10, 10, 10);
                                else
                                    OldFeatureViewsFactory.setParams(context, status, 30, 80, 10, 10, 25, 10);
                            }
                            // Shutters in percentage mode show no status text
                            if (Item instanceof MechanicalIntRangeFeatureWidgetData) {
                                if (((MechanicalIntRangeFeature)Item.getFeature()).getMechanicalFeature().getState() != ShutterState.MechanicalStatus.Percentage)
                                    status.setText(Item.getStrStatus());
                            }
                            else
                                status.setText(Item.getStrStatus());
                            status.setTextColor(Color.WHITE);
                            holder.first_layout.addView(view);
                            holder.first_layout.addView(status);

                            i++;
                        }
                    }
                }
            }
        }catch (Exception e){
            // Any failure while building the rows is logged, and the rows keep whatever was added
            // before the exception.
            Log.w("ChangeStatePolicyConditionWidget" , e);
        }

        holder.rl.setBackgroundDrawable(widgetData.selectedTapLayout());
        float scale = context.getResources().getDisplayMetrics().density;
        // 150 dp is converted to pixels by the display density; at density 2 the row is 300 px
        // high.
        holder.rl.getLayoutParams().height = (int) (scale * 150);
        LinesArray[0] = StringHolder.getInstance().getString("whenit");
        LinesArray[1] = widgetData.getShortName() ;
        LinesArray[2] = StringHolder.getInstance().getString("be");
        // The title joins the localized "whenit" string, the device's short name and the "be"
        // string with single spaces.
        holder.txtTitle.setText(LinesArray[0] + " " + LinesArray[1] + " " + LinesArray[2]);

        holder.imageItem.setImageResource(widgetData.getIconResId());

        return convertView;
    }

    @Override
    public View updateView(View _convertView) {

        View convertView = _convertView;

        // Without a holder, meaning getView never ran, the cell is returned untouched.
        if (holder == null)
            return _convertView;
        // The layouts are cleared through convertView, while new views go into the holder's
        // layouts; these match only when convertView is the cell getView last bound.
        LinearLayout secLayout = (LinearLayout) convertView.findViewById(R.id.sec_layout);
        LinearLayout firstLayout = (LinearLayout) convertView.findViewById(R.id.first_layout);
        secLayout.removeAllViews();
        firstLayout.removeAllViews();
        try {

            ArrayList<FeatureWidgetData> widgets = new ArrayList<>();
            for (Feature iFeature : widgetData.getFeatures()) {
                widgets.add(FeatureWidgetDataFactory.Create(iFeature));
            }
            // Unlike getView, every view here raises i until it reaches 2, with no IntRange case
            // and fixed pixel padding; at a 1080 px width, the first label's right padding is
            // 1080/2 - 100 = 440.
            int i = 0;
            for (FeatureWidgetData Item : widgets) {
                if(Item.getFeature().isNull())
                    continue;
                ArrayList<View> list = OldFeatureViewsFactory.Create(Item, false, false, context, false);
                for (View view : list) {
                    TextView text1 = new TextView(context);
                    text1.setTextColor(Color.WHITE);
                    if (i == 2) {
                        text1.setPadding(10, 0, 120, 10);
                        text1.setText(Item.getStrStatus());
                        holder.sec_layout.addView(view);
                        holder.sec_layout.addView(text1);
                    }
                    else {
                        if (i == 0)
                            text1.setPadding(10, 0, width / 2 - 100, 10);
                        else
                            text1.setPadding(10, 0, 0, 10);
                        text1.setText(Item.getStrStatus());
                        holder.first_layout.addView(view);
                        holder.first_layout.addView(text1);

                        i++;
                    }
                }
            }
        }catch (Exception e){
            Log.w("ChangeStatePolicyConditionWidget" , e);
        }
        return convertView;
    }

    /**
     * Shows a cancelable dialog with a single delete button. On confirm, each feature is nulled
     * with empty callbacks, and EditPolicy is marked changed and refreshed once per feature, so
     * three features cause three refreshes.
     */
    public void setDeleteBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(StringHolder.getInstance().getString("delete"));
        builder.setCancelable(true);
        builder.setPositiveButton(StringHolder.getInstance().getString("delete_condition"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                for (Feature feature:widgetData.getFeatures()) {
                    feature.setToNull(Utils.emptyCallback, Utils.emptyCallback);
                    EditPolicy.getInstance().setHasChanges(true);
                    EditPolicy.getInstance().updatePolicyUi(widgetData.getLogicalDevice() , false);
                }
            }
        });

        builder.show();
    }
}
