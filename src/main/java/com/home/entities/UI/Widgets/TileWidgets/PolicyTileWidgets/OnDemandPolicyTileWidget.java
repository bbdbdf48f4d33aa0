/*
 * A tile that runs an on-demand policy from a round play button, and that lets permitted users
 * open the policy in the editor. setWidgetData checks the data type, looks up three colours from
 * the widget id, applies them as the tile background and calls init. init sets up the name text,
 * the extend button, the stop callback and the play button. Pressing play swaps in a spinner
 * resource, disables the button, spins it without end and calls doPolicy, which runs the policy on
 * a new thread. Success and failure both reach stopRotating, which restores the play drawable on
 * the UI thread.
 */
package com.home.entities.UI.Widgets.TileWidgets.PolicyTileWidgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.home.Factories.PolicyFactory;
import com.home.Utils.Utils;
import com.home.entities.MindoLifeColors.MaterialDesignColorHelper;
import com.home.entities.MindoLifeColors.MindoLifeColorPalette;
import com.home.entities.UI.Utils.Interfaces.FavoritableWidget;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.TileWidgets.MindoLifeTileWidget;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.OnDemandPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.holders.PolicyHolder;
import com.home.services.PermissionVerifyer;
import com.home.smarthome.DevicesActivity;
import com.home.smarthome.EditPolicy;

/**
 * Tile widget that runs an on-demand policy when its play button is pressed.
 */
public class OnDemandPolicyTileWidget extends MindoLifeTileWidget implements FavoritableWidget {

    /**
     * Index 0 holds the 300 shade used for the play circle; indexes 1 and 2 hold the 800 shade.
     * The array is filled in setWidgetData before init reads it.
     */
    protected int[] ON_DEMAND_POLICY_DRAWABLE_COLORS = new int[3];           // Array of colors for on demand policy drawable

    /**
     * Built in init. Success and failure both stop the spinner, so the play button becomes usable
     * again whichever way the policy ends.
     */
    protected Utils.ResponseCallback<String> stopRotatingCallback;
    protected ImageView play;

    /**
     * Both sizes are 35 dp, so the inset computed in setupPlayDrawable is (35 - 35) / 2 = 0 and
     * the icon layer fills the whole circle.
     */
    protected final int PLAY_DRAWABLE_DIMENSION = Utils.convertDpToPx(35);
    protected final int INNER_PLAY_DRAWABLE_DIMENSION = Utils.convertDpToPx(35);

    public OnDemandPolicyTileWidget(Context context) {
        super(context);
    }

    public OnDemandPolicyTileWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnDemandPolicyTileWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        if (!(widgetData instanceof OnDemandPolicyWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be OnDemandPolicyWidgetData");
        }
        super.setWidgetData(widgetData);

        MaterialDesignColorHelper colorHelper = MindoLifeColorPalette.getRandom300ColorHelperForId(widgetData.getId()); // Get color helper for id
        ON_DEMAND_POLICY_DRAWABLE_COLORS[0] = colorHelper.getColor300();
        ON_DEMAND_POLICY_DRAWABLE_COLORS[1] = colorHelper.getColor800();
        ON_DEMAND_POLICY_DRAWABLE_COLORS[2] = colorHelper.getColor800();
        // The colours must be set before init, because setupPlayDrawable reads index 0 of this
        // array.
        setWidgetLayerBackgroundColors(ON_DEMAND_POLICY_DRAWABLE_COLORS);

        init(); // Initialize widget

    }

    private void init(){
        final OnDemandPolicyWidgetData onDemandPolicyWidgetData = (OnDemandPolicyWidgetData)widgetData;

        // Top area
        setTopAreaMargins(4, 4, 4, 0);
        setWidgetNameTextMaxLines(2);
        setWidgetNameTextLineSpacing(0.7f, 0.7f);
        setWidgetNameTextSizeSP(15);
        setWidgetNameTextGravity(Gravity.START);
        setWidgetNameTextMaxLines(2);
        setWidgetNameTextLineSpacing(0.7f, 0.7f);
        setWidgetNameTextSizeSP(15);
        setWidgetNameTextGravity(Gravity.CENTER_HORIZONTAL);

        // Before the edit screen starts, a policy built from this tile's data is saved into the
        // shared PolicyHolder instance.
        setExtendButtonOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PolicyHolder.getInstance().save(PolicyFactory.Create(onDemandPolicyWidgetData.getPolicy()));
                Intent i = new Intent(DevicesActivity.getInstance(), EditPolicy.class);
                context.startActivity(i);
            }
        });
        // Edit mode is reapplied so the select and extend buttons match the current mode and
        // permission after each rebuild.
        setEditMode(editMode);

        stopRotatingCallback = new Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                stopRotating();
            }
            @Override
            public void onFailure(String result) {
                stopRotating();
            }
        };

        play = new ImageView(context);
        LinearLayout.LayoutParams play_layout_params = new LinearLayout.LayoutParams(PLAY_DRAWABLE_DIMENSION,PLAY_DRAWABLE_DIMENSION);
        play.setLayoutParams(play_layout_params);
        play.setBackgroundDrawable(setupPlayDrawable());
        // The play button is disabled while the tile is in edit mode.
        play.setEnabled(!editMode);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops a second run from starting while one is spinning;
                // playView turns it back on.
                play.setBackgroundResource(onDemandPolicyWidgetData.getSpinResId());
                play.setEnabled(false);
                // The animation turns around the view's centre (0.5, 0.5 relative to itself), one
                // full turn every 700 ms, and repeats until playView clears it.
                RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setDuration(700);
                play.startAnimation(anim);
                doPolicy();
            }
        });

        // The main area is cleared first, so running init again replaces the play button instead
        // of adding a second one.
        clearMainArea();
        setMainAreaGravity(Gravity.CENTER);
        addViewToMainArea(play);
    }

    @Override
    public void setEditMode(boolean editMode) {
        super.setEditMode(editMode);
        setSelectButtonVisibility(editMode);
        // The extend button shows only outside edit mode, and only when the permission check
        // passes.
        setExtendButtonVisibility(!editMode && PermissionVerifyer.getInstance().verifyPermissions());
        // This guard is needed because init calls setEditMode before play is created, as can the
        // superclass.
        if (play != null) {
            play.setEnabled(!editMode);
        }
    }

    private LayerDrawable setupPlayDrawable(){
        GradientDrawable circleDraw = new GradientDrawable();
        circleDraw.setShape(GradientDrawable.OVAL);
        circleDraw.setSize(PLAY_DRAWABLE_DIMENSION, PLAY_DRAWABLE_DIMENSION);
        circleDraw.setColor(getResources().getColor(ON_DEMAND_POLICY_DRAWABLE_COLORS[0]));

        Drawable[] layers = new Drawable[]{circleDraw, getResources().getDrawable(((OnDemandPolicyWidgetData)widgetData).getPlayResId())};

        LayerDrawable layerList = new LayerDrawable(layers);

        int inset = (PLAY_DRAWABLE_DIMENSION - INNER_PLAY_DRAWABLE_DIMENSION) / 2;
        layerList.setLayerInset(1, inset, inset, inset, inset);
        return layerList;
    }

    /**
     * Touches views, so it must run on the UI thread; stopRotating arranges that when an activity
     * is available.
     */
    public void playView(){
        play.animate().cancel();
        play.clearAnimation();
        play.setEnabled(true);
        play.setBackgroundDrawable(setupPlayDrawable());
    }

    /**
     * Uses the widget's own context if it is an Activity, and otherwise the DevicesActivity
     * instance. With neither, playView runs directly on the calling thread.
     */
    public void stopRotating() {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (DevicesActivity.getInstance() != null) {
            activity = DevicesActivity.getInstance();
        }
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    playView();
                }
            });
        } else{
            playView();
        }
    }

    /**
     * The policy runs on a new thread so the click handler doesn't wait for it. The callback may
     * then fire on any thread, which is why stopRotating hops to the UI thread.
     */
    public void doPolicy(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ((OnDemandPolicyWidgetData)widgetData).doPolicy(stopRotatingCallback);
            }
        }).start();
    }

    @Override
    public void redraw() throws MindoLifeWidget.WidgetParameterException {
        super.redraw();
        // init runs after the superclass redraw and rebuilds the callback and the play button.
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
        // Requires init to have run, since play is null before that.
        play.invalidate();
    }
}
