/*
 * Renders a shutter device as a tile with down, stop and up controls and sends Up, Down and Stop
 * commands through the device's mechanical feature. For calibrated shutters it also animates a
 * cropped shutter image between positions. setWidgetData checks and unpacks the data, then init
 * rebuilds every view, and redraw and redrawFromNew rebuild the same way. currentDirection is the
 * shared state that the arrow, stop and seek bar handlers read and change, while
 * setupArrowDrawable maps each control and a selected flag to its drawable. Calibratable shutters
 * also get a settings button that opens either a calibration dialog or a seek bar dialog.
 */
package com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.home.Factories.FeatureWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.Utils.enums.FeatureType;
import com.home.entities.Features.MechanicalFeature;
import com.home.entities.Features.MechanicalIntRangeFeature;
import com.home.entities.States.ShutterState;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.FeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalShutterWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.services.DeviceManager;
import com.home.smarthome.R;

public class LogicalShutterTileWidget extends LogicalDeviceTileWidget {

    /**
     * Drawable ids: the up arrow uses the right-arrow art and the down arrow the left-arrow art,
     * each with an operated variant shown while that direction is active.
     */
    public final int ARROW_UP = R.drawable.shutter_right_arrow;
    public final int ARROW_UP_SELECTED = R.drawable.shutter_right_arrow_operated;
    public final int ARROW_DOWN = R.drawable.shutter_left_arrow;
    public final int ARROW_DOWN_SELECTED = R.drawable.shutter_left_arrow_operated;
    public final int SHUTTER_DOWN = R.drawable.shutter_down_black;
    public final int SHUTTER_UP = R.drawable.shutter_up_black;
    public final int SCALED_SHUTTER = R.drawable.shutter_calibrated_shutter;
    public final int SHUTTER_FRAME = R.drawable.shutter_calibrated_frame;
    public final int SHUTTER_FRAME_STOP = R.drawable.shutter_calibrated_frame_stop;
    public final int STOP_BUTTON = R.drawable.shutter_stop_white;
    public final int STOP_BUTTON_SELECTED = R.drawable.shutter_stop_operated;
    public final int ADVANCED_DEVICE = R.drawable.settings_horizontal_material;
    public final int ARROW_DIMENSION = Utils.convertDpToPx(50);
    /**
     * The dp size is converted to pixels first, then scaled by 0.8 and truncated, so the frame is
     * about 80 percent of 57 by 71 dp.
     */
    private final int SHUTTER_FRAME_WIDTH = (int)(Utils.convertDpToPx(57) * 0.8);
    private final int SHUTTER_FRAME_HEIGHT = (int)(Utils.convertDpToPx(71) * 0.8);
    private final int SEEKBAR_WIDTH = Utils.convertDpToPx(200);
    private final int SEEKBAR_HEIGHT = Utils.convertDpToPx(40);
    private final int PRECENTAGE_LAYOUT_HEIGHT = Utils.convertDpToPx(180);

    /**
     * Takes the Up, Down and Stop commands; setWidgetData sets it either directly or from the
     * range feature.
     */
    protected MechanicalFeature mechanicalFeature;
    protected ImageView arrowUp;
    protected ImageView arrowDown;
    protected ImageView stopButton;
    protected ImageView shutterFrame;
    protected ImageView shutterImage;
    protected RelativeLayout shutterLayout;

    /**
     * Position feature whose value lies on a range from start to end. It is null when the main
     * feature is a plain mechanical one, and the code that reads it is reached only when
     * isCalibrated is set.
     */
    protected MechanicalIntRangeFeature mechanicalIntRangeFeature;
    protected boolean isCalibrated;

    private boolean isCalibratable;
    /**
     * Direction the widget currently shows as moving, with NONE meaning stopped; it drives the
     * toggle logic of the arrows and the stop button.
     */
    private Direction currentDirection;

    /**
     * Optional listener set by registerInProgressCallback; it receives true or false from the two
     * relay callbacks below.
     */
    private Utils.ResponseCallback<Boolean> setInProcess;

    /**
     * Passed as the first callback of Up and Down commands; on success it relays true to the
     * registered listener, if there is one, and failures are ignored.
     */
    private Utils.ResponseCallback setInProcessTrue = new Utils.ResponseCallback() {
        @Override
        public void onSuccess(Object object) {
            if(setInProcess != null) {
                setInProcess.onSuccess(true);
            }
        }

        @Override
        public void onFailure(Object object) {

        }
    };

    /**
     * Passed as the second callback of Up and Down commands; on success it relays false to the
     * registered listener, if there is one.
     */
    private Utils.ResponseCallback setInProcessFalse = new Utils.ResponseCallback() {
        @Override
        public void onSuccess(Object object) {
            if(setInProcess != null) {
                setInProcess.onSuccess(false);
            }
        }

        @Override
        public void onFailure(Object object) {

        }
    };

    /**
     * Only one direction is active at a time, and pressing the arrow of the active direction
     * returns the state to NONE.
     */
    private enum Direction{
        UP,
        NONE,
        DOWN
    }

    public LogicalShutterTileWidget(Context context) {
        super(context);
    }

    public LogicalShutterTileWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogicalShutterTileWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rejects any other data type before touching state, so a failed call leaves the feature
     * fields and views from the previous data in place.
     */
    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
        if (!(widgetData instanceof LogicalShutterWidgetData)) {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be LogicalShutterWidgetData.");
        }
        super.setWidgetData(widgetData);
        LogicalShutterWidgetData logicalShutterWidgetData = (LogicalShutterWidgetData) widgetData;
        // The calibration flags are read before init, which uses them to choose between the plain
        // stop button and the animated frame.
        isCalibrated = logicalShutterWidgetData.isCalibrated();
        isCalibratable = logicalShutterWidgetData.isCalibratable();
        // The main feature decides which feature fields are set. Any type other than the two
        // mechanical ones throws before init runs.
        FeatureWidgetData featureWidgetData = FeatureWidgetDataFactory.Create(logicalShutterWidgetData.getMainFeature());
        if (featureWidgetData.getType() == FeatureType.mechanicalFeature) {
            mechanicalIntRangeFeature = null;
            mechanicalFeature = (MechanicalFeature) featureWidgetData.getFeature();
        } else if (featureWidgetData.getType() == FeatureType.mechanicalIntRangeFeature) {
            mechanicalIntRangeFeature = (MechanicalIntRangeFeature) featureWidgetData.getFeature();
            mechanicalFeature = mechanicalIntRangeFeature.getMechanicalFeature();
        } else {
            throw new MindoLifeWidget.WidgetParameterException("Corrupted LogicalShutterWidgetData instance.");
        }
        // init rebuilds all views, so it must run after both feature fields and both flags are
        // assigned.
        init();
    }

    private void init() {

        LogicalShutterWidgetData logicalShutterWidgetData = (LogicalShutterWidgetData) widgetData;

        // New views are created on every call, so a repeated init replaces the old controls
        // instead of reusing them. The direction starts at NONE and is then derived from the
        // device state.
        arrowUp = new ImageView(context);
        arrowUp.setLayoutParams(new LinearLayout.LayoutParams(ARROW_DIMENSION,ARROW_DIMENSION));
        arrowDown = new ImageView(context);
        arrowDown.setLayoutParams(new LinearLayout.LayoutParams(ARROW_DIMENSION,ARROW_DIMENSION));
        stopButton = new ImageView(context);
        stopButton.setLayoutParams(new LinearLayout.LayoutParams(ARROW_DIMENSION,ARROW_DIMENSION));
        currentDirection = Direction.NONE;

        // Mirrors the reported state without sending a command, since isSeekbar is true. For a
        // calibrated shutter the target passed is the range start for Up and the range end for
        // Down. For any other state the stop button is shown selected.
        if (mechanicalFeature.getState() == ShutterState.MechanicalStatus.Up) {
            activateUp(true, isCalibrated ? mechanicalIntRangeFeature.getValue() : null, isCalibrated ? mechanicalIntRangeFeature.getRange().getStartRange() : null);
            setupArrowDrawable(stopButton, false);
            setupArrowDrawable(arrowDown, false);
        } else if (mechanicalFeature.getState() == ShutterState.MechanicalStatus.Down) {
            activateDown(true, isCalibrated ? mechanicalIntRangeFeature.getValue() : null, isCalibrated ? mechanicalIntRangeFeature.getRange().getEndRange() : null);
            setupArrowDrawable(stopButton, false);
            setupArrowDrawable(arrowUp, false);
        } else {
            setupArrowDrawable(stopButton, true);
            setupArrowDrawable(arrowUp, false);
            setupArrowDrawable(arrowDown, false);
        }

        // Arrow clicks send real commands because isSeekbar is false. They toggle, so a second
        // click on the active arrow stops the shutter.
        arrowUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activateUp(false, null, null);
            }
        });

        arrowDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activateDown(false, null, null);
            }
        });
        // One handler is shared by the stop button and the calibrated frame. It clears the
        // highlighted arrow, resets the direction and sends Stop with callbacks that do nothing.
        OnClickListener stopButtonOnClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentDirection == Direction.UP) {
                    setupArrowDrawable(arrowUp, false);
                }
                if (currentDirection == Direction.DOWN) {
                    setupArrowDrawable(arrowDown, false);
                }
                currentDirection = Direction.NONE;
                mechanicalFeature.setFeature(ShutterState.MechanicalStatus.Stop, Utils.emptyCallback, Utils.emptyCallback);
                // Uncalibrated tiles highlight the stop button. Calibrated tiles show the plain
                // frame and drop the running animation.
                setupArrowDrawable(isCalibrated ? shutterFrame : stopButton, !isCalibrated);
                if (isCalibrated) {
                    stopAnimation(false);
                }
            }
        };
        stopButton.setOnClickListener(stopButtonOnClick);

        // Calibrated tiles replace the stop button with a frame over a shutter image. The frame is
        // built after the direction is known, so it starts with the stop drawable while the
        // shutter moves. The image is added first, so the frame is drawn over it, and the frame
        // also acts as the stop control.
        if (isCalibrated) {
            shutterLayout = new RelativeLayout(context);
            shutterLayout.setLayoutParams(new LinearLayout.LayoutParams(SHUTTER_FRAME_WIDTH, SHUTTER_FRAME_HEIGHT));
            shutterLayout.setGravity(Gravity.TOP);
            shutterFrame = new ImageView(context);
            setupArrowDrawable(shutterFrame, currentDirection != Direction.NONE);
            shutterFrame.setLayoutParams(new RelativeLayout.LayoutParams(SHUTTER_FRAME_WIDTH, SHUTTER_FRAME_HEIGHT));
            shutterFrame.setOnClickListener(stopButtonOnClick);
            shutterImage = new ImageView(context);
            // mutate gives this view its own drawable state, so changes to it do not reach other
            // users of the same resource.
            shutterImage.setImageDrawable(getResources().getDrawable(SCALED_SHUTTER).mutate());
            shutterImage.setLayoutParams(new RelativeLayout.LayoutParams(SHUTTER_FRAME_WIDTH, SHUTTER_FRAME_HEIGHT));
            shutterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The starting height comes from the feature value over the range end; for example, a
            // value of 30 out of 60 gives half the frame height.
            scaleShutter(true);
            shutterLayout.addView(shutterImage);
            shutterLayout.addView(shutterFrame);
        }

        // Uncalibrated shutters open the calibration flow from the settings button, and calibrated
        // ones open the position seek bar.
        if (isCalibratable) {
            setSpecialButton(ADVANCED_DEVICE);
            setSpecialButtonVisibility(true);
            if (!isCalibrated) {
                setSpecialButtonOnClick(calibrationDialogListener);
            } else {
                setSpecialButtonOnClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupSeekBar();
                    }
                });
            }
        }

        // The main area shows the down arrow, the center control and the up arrow in that order in
        // a centered horizontal row. It is cleared first so a rebuild does not stack old views.
        switchMainAreaToLinear();
        setMainAreaGravity(Gravity.CENTER);
        setMainAreaOrientation(LinearLayout.HORIZONTAL);
        clearMainArea();
        addViewToMainArea(arrowDown);
        addViewToMainArea(isCalibrated ? shutterLayout : stopButton);
        addViewToMainArea(arrowUp);
    }

    /**
     * Opens a dialog whose seek bar starts at the current value. Releasing the thumb animates
     * toward the chosen value through the activate methods with isSeekbar true, so those calls
     * send no command, and the new value is stored with setValue.
     */
    public void setupSeekBar() {

        AlertDialog.Builder percentageBuilder;
        // These local arrows hide the fields of the same name and are plain icons with no
        // handlers, so setupArrowDrawable never matches them.
        ImageView arrowUp = new ImageView(context);
        arrowUp.setImageDrawable(getResources().getDrawable(R.drawable.shutter_up_black));
        arrowUp.setLayoutParams(new RelativeLayout.LayoutParams(ARROW_DIMENSION,ARROW_DIMENSION));
        ImageView arrowDown = new ImageView(context);
        arrowDown.setImageDrawable(getResources().getDrawable(R.drawable.shutter_down_black));
        arrowDown.setLayoutParams(new RelativeLayout.LayoutParams(ARROW_DIMENSION,ARROW_DIMENSION));
        final SeekBar percentageSeekBar = new SeekBar(context);
        percentageSeekBar.setLayoutParams(new LinearLayout.LayoutParams(SEEKBAR_WIDTH,SEEKBAR_HEIGHT));
        LinearLayout percentageLayout = new LinearLayout(context);
        percentageLayout.setMinimumHeight(PRECENTAGE_LAYOUT_HEIGHT);
        percentageLayout.setOrientation(LinearLayout.HORIZONTAL);
        percentageLayout.setGravity(Gravity.CENTER);
        percentageLayout.addView(arrowUp);
        percentageLayout.addView(percentageSeekBar);
        percentageLayout.addView(arrowDown);
        percentageBuilder = new AlertDialog.Builder(context);
        percentageBuilder.setView(percentageLayout);
        percentageBuilder.setTitle(StringHolder.getInstance().getString("advanced_control"));
        final AlertDialog percentageDialog = percentageBuilder.create();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(percentageDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = PRECENTAGE_LAYOUT_HEIGHT;
        // SeekBar's minimum is zero, so the bar spans from 0 to the range end whatever the range
        // start is.
        percentageSeekBar.setMax(mechanicalIntRangeFeature.getRange().getEndRange());
        percentageSeekBar.setProgress(mechanicalIntRangeFeature.getValue());
        percentageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at the value captured when the dialog opens and follows every change of the
            // thumb.
            int progress = mechanicalIntRangeFeature.getValue();

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                progress = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // A larger value moves the shutter down and a smaller one moves it up; for
                // example, a value of 20 released at 50 animates down from 20 to 50. The old value
                // is read as the animation start before setValue overwrites it.
                if (progress > mechanicalIntRangeFeature.getValue()) {
                    activateDown(true, mechanicalIntRangeFeature.getValue(), progress);
                    mechanicalIntRangeFeature.setValue(progress);
                    percentageDialog.dismiss();
                } else if (progress < mechanicalIntRangeFeature.getValue()) {
                    activateUp(true, mechanicalIntRangeFeature.getValue(), progress);
                    mechanicalIntRangeFeature.setValue(progress);
                    percentageDialog.dismiss();
                } else if (progress == mechanicalIntRangeFeature.getValue()) {
                    currentDirection = Direction.NONE;
                    percentageDialog.dismiss();
                }
            }
        });
        percentageDialog.show();
    }

    /**
     * There is one listener instance, so hasStarted and calibrationDialog persist across clicks
     * of the settings button; isCanceled is cleared when a calibration starts.
     */
    private View.OnClickListener calibrationDialogListener = new OnClickListener() {

        AlertDialog calibrationDialog;
        boolean hasStarted = false;
        boolean isCanceled = false;

        @Override
        public void onClick(View v) {
            // A fresh builder is made on each click. The first dialog shows the instructions with
            // Cancel and Calibrate buttons.
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(getResources().getString(R.string.advanced_control));
            dialogBuilder.setMessage(getResources().getString(R.string.calibration_instrcutions, getResources().getString(R.string.device_type_shutter)));

            dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // After a calibration has started, Cancel sends end and sets isCanceled, so
                    // the later start result does not dismiss the dialog. hasStarted is only ever
                    // set to true, so later openings also take this branch.
                    if (hasStarted) {
                        isCanceled = true;
                        DeviceManager.getInstance().doCalibration(widgetData.getId(), "end", Utils.emptyCallback, Utils.emptyCallback, Utils.emptyCallback);
                    } else {
                        calibrationDialog.dismiss();
                    }
                }
            });

            dialogBuilder.setPositiveButton(getResources().getString(R.string.calibrate), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reuses the builder with an empty positive label and a calibrating message to
                    // show a second dialog, then asks the device manager to start. Either result
                    // of the start call closes that dialog unless Cancel was pressed.
                    hasStarted = true;
                    isCanceled = false;
                    dialogBuilder.setPositiveButton("", this);
                    dialogBuilder.setMessage(getResources().getString(R.string.device_type_is_calibrating, getResources().getString(R.string.device_type_shutter)));
                    calibrationDialog = dialogBuilder.create();
                    calibrationDialog.show();
                    DeviceManager.getInstance().doCalibration(widgetData.getId(), "start", Utils.emptyCallback, Utils.emptyCallback, new Utils.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String msg) {
                            if (!isCanceled)
                                calibrationDialog.dismiss();
                        }

                        @Override
                        public void onFailure(String msg) {
                            if (!isCanceled)
                                calibrationDialog.dismiss();
                        }
                    });
                }
            });
            // Assigned before show so the Cancel handler can dismiss it when no calibration has
            // started.
            calibrationDialog = dialogBuilder.create();
            calibrationDialog.show();
        }
    };

    // With isSeekbar set only the UI is updated; no command is sent to the device.
    private void activateUp(boolean isSeekbar,Integer animationCurrentValue,Integer animationTargetValue ) {
        // A second press while moving up stops the shutter. A real press sends Stop, and in both
        // cases the up arrow is cleared, the stop control is selected and the animation is
        // dropped.
        if (currentDirection == Direction.UP) {
            currentDirection = Direction.NONE;
            if(!isSeekbar){
                mechanicalFeature.setFeature(ShutterState.MechanicalStatus.Stop, Utils.emptyCallback, Utils.emptyCallback);
            }
            setupArrowDrawable(arrowUp, false);
            setupArrowDrawable(stopButton, true);
            if (isCalibrated) {
                setupArrowDrawable(shutterFrame, false);
                stopAnimation(false);
            }
        } else if (currentDirection == Direction.NONE || currentDirection == Direction.DOWN) {
            if (currentDirection == Direction.DOWN) {
                setupArrowDrawable(arrowDown, false);
            }
            if(currentDirection == Direction.NONE){
                setupArrowDrawable(stopButton, false);
            }
            currentDirection = Direction.UP;
            if(!isSeekbar) {
                mechanicalFeature.setFeature(ShutterState.MechanicalStatus.Up, setInProcessTrue, setInProcessFalse);
            }
            setupArrowDrawable(arrowUp, true);
            if (isCalibrated) {
                setupArrowDrawable(shutterFrame, true);
                stopAnimation(true);
                // Missing bounds fall back to the current value and the range start. For example,
                // a value of 40 with a start of 0 animates from 40 to 0 over a time that scales
                // with the distance.
                animateShutter(mechanicalIntRangeFeature,animationCurrentValue != null ? (int)animationCurrentValue : mechanicalIntRangeFeature.getValue(),animationTargetValue != null ? (int)animationTargetValue : mechanicalIntRangeFeature.getRange().getStartRange(),((LogicalShutterWidgetData) widgetData).getCalibrationLength());
            }
        }
    }

    /**
     * Mirrors activateUp for the down direction; its default animation target is the range end
     * instead of the range start.
     */
    private void activateDown(boolean isSeekbar,Integer animationCurrentValue,Integer animationTargetValue ) {
        if (currentDirection == Direction.DOWN) {
            currentDirection = Direction.NONE;
            if(!isSeekbar){
                mechanicalFeature.setFeature(ShutterState.MechanicalStatus.Stop, Utils.emptyCallback, Utils.emptyCallback);
            }
            setupArrowDrawable(arrowDown, false);
            setupArrowDrawable(stopButton, true);
            if (isCalibrated) {
                setupArrowDrawable(shutterFrame, false);
                stopAnimation(false);
            }
        } else if (currentDirection == Direction.NONE || currentDirection == Direction.UP) {
            if (currentDirection == Direction.UP) {
                setupArrowDrawable(arrowUp, false);
            }
            if(currentDirection == Direction.NONE){
                setupArrowDrawable(stopButton, false);
            }
            currentDirection = Direction.DOWN;
            if(!isSeekbar) {
                mechanicalFeature.setFeature(ShutterState.MechanicalStatus.Down, setInProcessTrue, setInProcessFalse);
            }
            setupArrowDrawable(arrowDown, true);
            if (isCalibrated) {
                setupArrowDrawable(shutterFrame, true);
                stopAnimation(true);
                animateShutter(mechanicalIntRangeFeature,animationCurrentValue != null ? (int)animationCurrentValue : mechanicalIntRangeFeature.getValue(),animationTargetValue != null ? (int)animationTargetValue : mechanicalIntRangeFeature.getRange().getEndRange(),((LogicalShutterWidgetData) widgetData).getCalibrationLength());
            }
        }
    }

    /**
     * Only one listener is kept, and a later registration replaces the earlier one.
     */
    public void registerInProgressCallback(Utils.ResponseCallback<Boolean> setInProcess) {
        this.setInProcess = setInProcess;
    }

    /**
     * Applies no transform of its own; on each frame it resizes the shutter image to a percentage
     * between the start and the target.
     */
    private class CropAnimation extends Animation {
        private long animationDuration;
        private int currentPrecent;
        private int targetPrecent;
        private double timeForPrecent;

        public CropAnimation(MechanicalIntRangeFeature mechanicalIntRangeFeature, int animationCurrentValue, int animationTargetValue, double calibrationLength) {
            setInterpolator(new LinearInterpolator());
            // Both positions become whole percentages of the range end and the duration is seconds
            // per percent times the distance. For example, a current value of 30, a target of 60
            // and an end of 60 give 50 and 100 percent; a calibration length of 20 gives 0.2 s per
            // percent, so the duration is 10000 ms.
            currentPrecent = (int)((double)animationCurrentValue / (double)mechanicalIntRangeFeature.getRange().getEndRange() * 100);
            targetPrecent = (int)((double)animationTargetValue / (double)mechanicalIntRangeFeature.getRange().getEndRange() * 100);
            timeForPrecent = 0.01 * calibrationLength;
            animationDuration = (long)((double)(timeForPrecent * (Math.abs(targetPrecent - currentPrecent))) * 1000);
            setDuration(animationDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation a) {
            // Linear interpolation between the two percentages; with 50 to 100 percent, halfway
            // through gives 75 percent.
            int currentPrecent = (int)(interpolatedTime * (targetPrecent - this.currentPrecent) + this.currentPrecent);
            scaleShutter(false, currentPrecent);
            shutterImage.postInvalidate();

        }
    }

    /**
     * Does not start when the shutter image is not built yet, as on the first init, whose state
     * sync runs before the image is created.
     */
    private void animateShutter(MechanicalIntRangeFeature mechanicalIntRangeFeature,int animationCurrentValue,int animationTargetValue, double calibrationLength) {
        final CropAnimation animation = new CropAnimation(mechanicalIntRangeFeature,animationCurrentValue,animationTargetValue,calibrationLength);
        if(shutterImage != null){
            shutterImage.startAnimation(animation);
        }
    }

    /**
     * Cancels any running animation and resets the image to a fresh mutable copy of the shutter
     * drawable; the layout height keeps its last value.
     */
    private void stopAnimation(boolean isUp) {

        if (shutterImage == null) {
            return;
        }
        if (shutterImage.getAnimation() != null) {
            shutterImage.getAnimation().cancel();
        }
        shutterImage.clearAnimation();
        shutterImage.setImageDrawable(getResources().getDrawable(SCALED_SHUTTER).mutate());
    }

    // Sets the shutter image height either from the feature's value or from a percentage.
    private void scaleShutter(boolean isCompleteFrame, int... currentPrecent) {

        // With isCompleteFrame the ratio is the value over the range end; otherwise the first
        // vararg is a percentage out of 100, so callers must pass one. For example, 75 percent of
        // a 200 px frame gives 150 px.
        double top;
        double bottom;
        if (isCompleteFrame) {
            top = mechanicalIntRangeFeature.getValue();
            bottom = mechanicalIntRangeFeature.getRange().getEndRange();
        }else{
            top = currentPrecent[0];
            bottom = 100;
        }

        int shutterScaleHeight = (int) ((top / bottom) * SHUTTER_FRAME_HEIGHT);
        ViewGroup.LayoutParams shutterImageLayoutParams = shutterImage.getLayoutParams();
        shutterImageLayoutParams.height = shutterScaleHeight;
        shutterImage.getLayoutParams().width = SHUTTER_FRAME_WIDTH;
        shutterImage.setLayoutParams(shutterImageLayoutParams);
    }

    /**
     * Identity comparisons pick the drawable, and a view that matches none of the controls keeps
     * id 0. Any exception from loading or setting the drawable is swallowed, which leaves the
     * image unchanged.
     */
    private void setupArrowDrawable(ImageView imageView, boolean isSelected) {
        int drawable = 0;
        if (imageView == arrowUp) {
            drawable = isSelected ? ARROW_UP_SELECTED : ARROW_UP;
        } else if (imageView == arrowDown) {
            drawable = isSelected ? ARROW_DOWN_SELECTED : ARROW_DOWN;
        } else if (imageView == stopButton && imageView != shutterFrame) {
            drawable = isSelected ? STOP_BUTTON_SELECTED : STOP_BUTTON;
        } else if (imageView == shutterFrame) {
            drawable = isSelected ? SHUTTER_FRAME_STOP : SHUTTER_FRAME;
        }
        try {
            imageView.setImageDrawable(getResources().getDrawable(drawable));
        } catch (Exception ignored) {
        }
    }

    /**
     * After the parent redraws, init rebuilds the controls from the current feature fields and
     * re-derives the direction.
     */
    @Override
    public void redraw() throws MindoLifeWidget.WidgetParameterException {
        super.redraw();
        init();
    }

    /**
     * After the parent takes the new data, init rebuilds the controls, reading the feature fields
     * and flags set by the last setWidgetData.
     */
    @Override
    public void redrawFromNew(WidgetData newData) throws MindoLifeWidget.WidgetParameterException {
        super.redrawFromNew(newData);
        init();
    }

    /**
     * The shutter views exist only after a calibrated init, hence the null checks; every init
     * creates the arrows and the stop button.
     */
    @Override
    public void invalidateView() {
        super.invalidateView();
        arrowUp.invalidate();
        arrowDown.invalidate();
        stopButton.invalidate();
        if (shutterImage != null) {
            shutterImage.invalidate();
        }
        if (shutterLayout != null) {
            shutterLayout.invalidate();
        }
    }
}
