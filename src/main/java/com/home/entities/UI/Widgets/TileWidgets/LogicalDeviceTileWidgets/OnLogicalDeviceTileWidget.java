/*
 * Base tile for logical devices whose main feature is an on/off feature, drawn as a switch that
 * both mirrors and sets that feature. setWidgetData rejects any data that is not logical device
 * data with an OnFeature main feature, and then calls init. init builds the switch with a
 * white-tinted track and a state-list thumb: solid white when checked, background-coloured with a
 * white rim when not. The switch starts from the feature's current value, and its listener writes
 * trueBit or falseBit back on a new thread. redraw and redrawFromNew rerun init after the
 * superclass, so switchToggle follows the newest view.
 */
package com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.home.Factories.FeatureWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.entities.BitType;
import com.home.entities.Features.OnFeature;
import com.home.entities.UI.Utils.MindoLifeSwitch;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.OnFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.smarthome.R;

/**
 * Abstract OnLogicalDeviceTileWidget. All OnLogicalDeviceTileWidgets should extend this class.
 */
public abstract class OnLogicalDeviceTileWidget extends LogicalDeviceTileWidget {
    protected ToggleButton toggle;
    /**
     * Rebuilt by each init; invalidateView and the main area use its real switch view.
     */
    protected MindoLifeSwitch switchToggle;

    public OnLogicalDeviceTileWidget(Context context) {
        super(context);
    }

    public OnLogicalDeviceTileWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnLogicalDeviceTileWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        // Both conditions are needed because init casts the main feature straight to OnFeature.
        if (!(widgetData instanceof LogicalDeviceWidgetData) || !(((LogicalDeviceWidgetData) widgetData).getMainFeature() instanceof OnFeature)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be LogicalDeviceWidgetData with OnFeature for main feature.");
        }
        super.setWidgetData(widgetData);
        init();
    }

    private void init(){
        final OnFeature onFeature = (OnFeature)((LogicalDeviceWidgetData)widgetData).getMainFeature();
        final OnFeatureWidgetData onFeatureWidgetData = (OnFeatureWidgetData)FeatureWidgetDataFactory.Create(onFeature);

        // Switch with a white track and round thumbs
        switchToggle=new MindoLifeSwitch(context);
        // Single-space labels in every state keep the switch from drawing any on/off caption.
        switchToggle.setText(" ");
        switchToggle.setTextOn(" ");
        switchToggle.setTextOff(" ");
        // mutate gives this switch its own drawable state, so the white multiply filter and the
        // alpha of 191/255 (about 75% opacity) don't spread to other switches sharing the same
        // track.
        Drawable trackDrawable = switchToggle.getTrackDrawable().mutate();
        trackDrawable.setColorFilter(getResources().getColor(R.color.md_white), PorterDuff.Mode.MULTIPLY);
        trackDrawable.setAlpha(191);
        switchToggle.setTrackDrawable(trackDrawable);

        // StateListDrawable picks the first state that matches. The empty state set matches every
        // state, so the checked thumb has to be added before it.
        StateListDrawable states=new StateListDrawable();
        GradientDrawable thumbFalse=new GradientDrawable();
        thumbFalse.setColor(getResources().getColor(bgColorResId));
        // Thumbs are 30 dp before Lollipop and 24 dp from Lollipop on.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            thumbFalse.setSize(Utils.convertDpToPx(30),Utils.convertDpToPx(30));
        }
        else{
            thumbFalse.setSize(Utils.convertDpToPx(24),Utils.convertDpToPx(24));
        }
        thumbFalse.setShape(GradientDrawable.OVAL);
        thumbFalse.setStroke(Utils.convertDpToPx(1),getResources().getColor(R.color.md_white));

        GradientDrawable thumbTrue=new GradientDrawable();
        thumbTrue.setColor(getResources().getColor(R.color.md_white));
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            thumbTrue.setSize(Utils.convertDpToPx(30),Utils.convertDpToPx(30));
        }
        else{
            thumbTrue.setSize(Utils.convertDpToPx(24),Utils.convertDpToPx(24));
        }
        thumbTrue.setShape(GradientDrawable.OVAL);
        // The checked thumb gets its 1 dp white rim only before Lollipop; on newer releases its
        // white fill is left without a stroke.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
            thumbTrue.setStroke(Utils.convertDpToPx(1), getResources().getColor(R.color.md_white));
        }

        states.addState(new int[]{android.R.attr.state_checked},thumbTrue);
        states.addState(new int[]{},thumbFalse);
        switchToggle.setThumbDrawable(states);

        // A null feature gives a switch that is unchecked, disabled and has no listener, so it
        // cannot write a value.
        if(onFeature.isNull()){
            switchToggle.setChecked(false);
            switchToggle.setEnabled(false);
        }
        else{
            // Removing any listener before setChecked keeps the initial value from firing
            // onCheckedChanged and writing it straight back to the feature.
            switchToggle.setOnCheckedChangeListener(null);
            switchToggle.setChecked(onFeature.getValue().getRealBoolean());
            switchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // Execute call for changing value in thread
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("OnDeviceTileWidget", "Received click");
                            if (isChecked) {
                                onFeature.setValue(BitType.trueBit);
                            } else {
                                onFeature.setValue(BitType.falseBit);
                            }
                        }
                    });
                    t.start();
                }
            });

        }
        setMainAreaGravity(Gravity.CENTER);
        // The wrapper's real switch view is the one placed in the tile, not the wrapper itself.
        addViewToMainArea(switchToggle.getRealSwitch());
    }

    @Override
    public void redraw() throws MindoLifeWidget.WidgetParameterException {
        super.redraw();
        init();
    }

    @Override
    public void redrawFromNew(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        super.redrawFromNew(widgetData);
        init();
    }

    @Override
    public void invalidateView() {
        super.invalidateView();
        switchToggle.getRealSwitch().invalidate();
    }
}
