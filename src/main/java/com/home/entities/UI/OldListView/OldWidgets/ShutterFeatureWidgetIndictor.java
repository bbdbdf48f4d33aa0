/*
 * Shows a shutter-style mechanical feature as an up arrow, a divider and a down arrow, and sends
 * movement commands when the arrows are tapped. getView binds a row and triggers
 * UpdateFeatureView, which rebuilds the arrows on the UI thread of the DevicesActivity singleton,
 * so the content appears after getView returns. Tapping the arrow for the direction already in
 * effect sends Stop, and any other tap sends that direction. setStatusChange issues the command
 * and setImageBack updates the highlights at once, without waiting for a result.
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

import com.home.Utils.Utils;
import com.home.entities.Features.MechanicalFeature;
import com.home.entities.States.ShutterState;
import com.home.entities.UI.Factories.OldFeatureViewsFactory;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.FeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.smarthome.DevicesActivity;
import com.home.smarthome.R;

public class ShutterFeatureWidgetIndictor extends Widget{
    protected Drawable layoutBg;
    FragmentManager fragmentManager;
    protected FeatureWidgetData widgetData;
    protected LogicalDeviceWidgetData logicalDeviceWidgetData;
    ImageView up,down;
    /**
     * A view whose tag is this exact holder is treated as already bound to this widget.
     */
    protected  RecordHolder holder;

    public ShutterFeatureWidgetIndictor(FeatureWidgetData widgetData,Drawable layoutBg,Context context,LogicalDeviceWidgetData logicalDeviceWidgetData,FragmentManager fragmentManager) {
        super(context);
        this.fragmentManager=fragmentManager;
        this.logicalDeviceWidgetData= logicalDeviceWidgetData;
        this.widgetData=widgetData;
        this.layoutBg=layoutBg;
    }

    /**
     * Runs later on the UI thread and reads the holder field only then, so getView must have set
     * it first. The layout is emptied before the three views are added, so repeated calls do not
     * stack arrows.
     */
    public void UpdateFeatureView() {
        DevicesActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                holder.layout.removeAllViews();
                final MechanicalFeature mechanicalFeature = (MechanicalFeature)widgetData.getFeature();
                up = new ImageView(context);
                up.setBackgroundResource((R.drawable.arrow_up_not_selected ));
                OldFeatureViewsFactory.setParams(context,up,30,30,0,10,0,10);
                up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example: while the feature reports Up, tapping up sends Stop and clears
                        // both highlights. While it reports Down or Stop, the same tap sends Up
                        // and highlights only the up arrow.
                        if(mechanicalFeature.getState() == ShutterState.MechanicalStatus.Up) {
                            setStatusChange(ShutterState.MechanicalStatus.Stop);
                            setImageBack(ShutterState.MechanicalStatus.Stop);
                        }
                        else {
                            setStatusChange(ShutterState.MechanicalStatus.Up);
                            setImageBack(ShutterState.MechanicalStatus.Up);
                        }
                    }
                });
                ImageView line = new ImageView(context);
                line.setBackgroundResource(R.drawable.lineee);
                OldFeatureViewsFactory.setParams(context,line,6,250,0,10,0,10);

                down = new ImageView(context);
                OldFeatureViewsFactory.setParams(context,down,30,30,0,10,0,10);
                down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mechanicalFeature.getState() == ShutterState.MechanicalStatus.Down) {
                            setStatusChange(ShutterState.MechanicalStatus.Stop);
                            setImageBack(ShutterState.MechanicalStatus.Stop);
                        }
                        else {
                            setStatusChange(ShutterState.MechanicalStatus.Down);
                            setImageBack(ShutterState.MechanicalStatus.Down);
                        }
                    }
                });
                down.setBackgroundResource(R.drawable.arrow_down_not_selected );
                // Highlights the arrow that matches the feature's current state, so the row opens
                // showing it.
                setImageBack(mechanicalFeature.getState());
                holder.layout.addView(up);
                holder.layout.addView(line);
                holder.layout.addView(down);
            }
        });
    }


    /**
     * Sets both arrow images for the given status. Up and Down select only their own arrow, Stop
     * selects neither, and any other value leaves the images as they are. The up and down fields
     * must already exist, so this works only after UpdateFeatureView has run.
     */
    public void setImageBack(ShutterState.MechanicalStatus status){
        switch(status) {
            case Up:
                up.setBackgroundResource(R.drawable.arrow_up_selected);
                down.setBackgroundResource(R.drawable.arrow_down_not_selected);
                break;
            case Down:
                up.setBackgroundResource(R.drawable.arrow_up_not_selected);
                down.setBackgroundResource(R.drawable.arrow_down_selected);
                break;
            case Stop:
                up.setBackgroundResource(R.drawable.arrow_up_not_selected);
                down.setBackgroundResource(R.drawable.arrow_down_not_selected);
                break;
        }
    }

    /**
     * Casts the feature to MechanicalFeature and passes Utils.emptyCallback for both callbacks, so
     * the outcome of the request never reaches this widget.
     */
    public void setStatusChange(ShutterState.MechanicalStatus status){
        ((MechanicalFeature)widgetData.getFeature()).setFeature(status, Utils.emptyCallback, Utils.emptyCallback);
    }

    /**
     * Inflates feature_indictor_cell only when no view is given. Binding is redone when the holder
     * is missing or the view's tag is some other object, which covers a row recycled from another
     * widget. A view already tagged with this holder is returned without being rebuilt.
     */
    @Override
    public View getView(final View convertView, ViewGroup parent, boolean littleTrue)
    {
        View view = convertView;
        if (view == null)
        {
            LayoutInflater li = ((Activity)context).getLayoutInflater();
            view = li.inflate(R.layout.feature_indictor_cell, parent, false);
        }
        // Views are bound whenever the view is not yet tagged with this widget's holder.
        if (holder == null || view.getTag() != holder) {
            holder = new RecordHolder();
            holder.rl = (RelativeLayout) view.findViewById(R.id.ld_rlayout);
            holder.rl.setBackgroundDrawable(layoutBg);
            holder.layout = (LinearLayout) view.findViewById(R.id.generic_layout);
            view.setTag(holder);
            UpdateFeatureView();

        }
        return view;

    }

    @Override
    public View updateView(View view){

        return null;
    }

    static class RecordHolder
    {
        RelativeLayout rl;
        LinearLayout layout;
    }



}
