/*
 * Builds and drives a bar widget that controls a motorised shutter whose position is an integer
 * within a range. setWidgetData checks the data type and calls init. When the logical device
 * reports it is calibrated, init lays out the full controller: a shutter picture, up, stop and
 * down buttons, and a position seek bar. Otherwise it shows instruction text and a calibrate
 * action. Button clicks and seek-bar releases go through activateUp and activateDown, which share
 * the currentDirection state, send Up, Down or Stop to the mechanical feature, and start a
 * CropAnimation that resizes the shutter picture over a time taken from the device's calibration
 * length.
 */
package com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.home.Utils.Utils.ResponseCallback;
import com.home.entities.Features.MechanicalFeature;
import com.home.entities.Features.MechanicalIntRangeFeature;
import com.home.entities.States.ShutterState.MechanicalStatus;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.MindoLifeWidget.WidgetParameterException;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.MechanicalIntRangeFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.services.DeviceManager;
import com.home.smarthome.R;

import static com.home.Utils.Utils.convertDpToPx;
import static com.home.Utils.Utils.emptyCallback;
import static com.home.smarthome.R.color.md_black;
import static com.home.smarthome.R.color.md_white;

/**
 * init creates its views anew on every setWidgetData call. The fields below keep them so the click
 * handlers, activateUp, activateDown and the animation all work on the same instances.
 */
public class MechanicalIntRangeFeatureBarWidget extends FeatureBarWidget
{

    /**
     * Children of the content area in the calibrated layout: topLayout holds the picture and the
     * controller, bottomLayout holds the seek bar, and horizontalSeparator sits between them. The
     * uncalibrated layout reuses horizontalSeparator as its divider.
     */
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private ImageView horizontalSeparator;
    
    /**
     * The two halves of topLayout, split by verticalSeparator; the left half holds the shutter
     * card and the right half holds the controller column.
     */
    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;
    private ImageView verticalSeparator;
    
    /**
     * shutterImage lies under shutterFrame inside shutterLayout. Only its height changes, through
     * scaleShutter, to show how far the shutter is lowered.
     */
    private CardView shutterCardView;
    private RelativeLayout shutterLayout;
    private ImageView shutterFrame;
    private ImageView shutterImage;
    
    /**
     * Static up and down icons on either side of the seek bar. The seek bar's positions are
     * feature values directly.
     */
    private ImageView shutterUp;
    private ImageView shutterDown;
    private SeekBar precentageSeekbar;
    
    /**
     * Vertical column holding arrowUp, stopButton and arrowDown in that order.
     */
    private LinearLayout controllerLayout;
    private ImageView arrowUp;
    private ImageView arrowDown;
    private ImageView stopButton;
    /**
     * Movement the UI currently shows: UP or DOWN while that arrow is highlighted and the picture
     * animates, NONE while the stop button is highlighted. The click handlers, activateUp,
     * activateDown and the seek-bar listener all read and write it.
     */
    private Direction currentDirection;
    
    /**
     * At most one listener, set through registerInProgressCallback; while it is null, progress is
     * not reported.
     */
    private ResponseCallback<Boolean> setInProcess;
    /**
     * Passed as the first callback of setFeature for Up and Down commands. On success it forwards
     * true to the listener, if one is set; failures are dropped.
     */
    private ResponseCallback setInProcessTrue = new ResponseCallback()
    {
        @Override
        public void onSuccess(Object response)
        {
            if (setInProcess != null)
            {
                setInProcess.onSuccess(true);
            }
        }
        
        @Override
        public void onFailure(Object response)
        {
        
        }
    };
    
    /**
     * Passed as the second callback of setFeature for Up and Down commands. On success it forwards
     * false to the listener, if one is set; its onFailure does nothing.
     */
    private ResponseCallback setInProcessFalse = new ResponseCallback()
    {
        @Override
        public void onSuccess(Object response)
        {
            if (setInProcess != null)
            {
                setInProcess.onSuccess(false);
            }
        }
        
        @Override
        public void onFailure(Object response)
        {
        
        }
    };
    
    /**
     * Created only in the uncalibrated layout.
     */
    private TextView instructionsTextView;
    private TextView calibrateTextView;
    
    /**
     * Passed to setWidgetHeight as is, while the dp sizes below are converted to pixels once per
     * instance.
     */
    private final int WIDGET_HEIGHT = 330;
    private final int TOP_AREA_HEIGHT = convertDpToPx(230);
    private final int BOTTOM_AREA_HEIGHT = convertDpToPx(100);
    private final int VERTICAL_SEPARATOR_HEIGHT = convertDpToPx(165);
    private final int HORIZONTAL_SEPARATOR_WIDTH = LinearLayout.LayoutParams.MATCH_PARENT;
    /**
     * The controller column's height is the sum of its three slots: 70 dp for each arrow
     * (ARROW_IMAGE_HEIGHT) and 55 dp for the stop button (STOP_IMAGE_HEIGHT), so 70 + 55 + 70 =
     * 195.
     */
    private final int CONTROLLER_WIDTH = convertDpToPx(85);
    private final int CONTROLLER_HEIGHT = convertDpToPx(195);
    private final int CONTROLLER_HORIZONTAL_INSET = convertDpToPx(7);
    /**
     * Inset of the innermost controller outline from top and bottom. 195 - 70 - 70 leaves a 55 dp
     * box, which lines up with the stop button's slot.
     */
    private final int CONTROLLER_VERTICAL_INSET = convertDpToPx(70);
    private final int CORNER_RADIUS = convertDpToPx(60);
    /**
     * Drawn size of each button icon. setupArrowDrawable adds vertical margins around it so it
     * fills its taller slot.
     */
    private final int ARROW_HEIGHT = convertDpToPx(33);
    private final int ARROW_WIDTH = convertDpToPx(33);
    private final int ARROW_IMAGE_HEIGHT = convertDpToPx(70);
    private final int STOP_IMAGE_HEIGHT = convertDpToPx(55);
    /**
     * Size of the shutter picture. The shutter image's height is scaled within
     * 0..SHUTTER_FRAME_HEIGHT.
     */
    private final int SHUTTER_FRAME_WIDTH = convertDpToPx(115);
    private final int SHUTTER_FRAME_HEIGHT = convertDpToPx(142);
    private final int SHUTTER_IMAGE_VIEW_DIMENSION = convertDpToPx(40);
    private final int SEEKBAR_WIDTH = convertDpToPx(200);
    private final int SEEKBAR_HEIGHT  = convertDpToPx(40);
    
    public MechanicalIntRangeFeatureBarWidget(Context context)
    {
        super(context);
    }
    
    public MechanicalIntRangeFeatureBarWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public MechanicalIntRangeFeatureBarWidget(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * Rejects any data that is not MechanicalIntRangeFeatureWidgetData, because init and the other
     * methods cast this.widgetData to that type. init runs after super.setWidgetData so that it
     * reads the new data.
     */
    @Override
    public void setWidgetData(WidgetData data) throws WidgetParameterException
    {
        if (!(data instanceof MechanicalIntRangeFeatureWidgetData))
        {
            throw new WidgetParameterException("Wrong WidgetData type - should be MechanicalIntRangeFeatureWidgetData");
        }
        
        super.setWidgetData(data);
    
        init();
    }
    
    /**
     * Takes the feature from the current widget data and builds one of two layouts, chosen by the
     * logical device's calibration flag. Each branch creates all its views anew and ends by
     * filling the content area.
     */
    private void init()
    {
        final MechanicalIntRangeFeatureWidgetData widgetData = (MechanicalIntRangeFeatureWidgetData) this.widgetData;
        final MechanicalIntRangeFeature mechanicalIntRangeFeature = (MechanicalIntRangeFeature) widgetData.getFeature();
        final MechanicalFeature mechanicalFeature = mechanicalIntRangeFeature.getMechanicalFeature();
    
        // Calibrated device: full controller with picture, buttons and seek bar.
        if (widgetData.getLogicalDeviceWidgetData().isCalibrated())
        {
            setWidgetHeight(WIDGET_HEIGHT);
        
            arrowUp = new ImageView(context);
            arrowUp.setLayoutParams(new LinearLayout.LayoutParams(ARROW_WIDTH, ARROW_HEIGHT));
            arrowUp.setScaleType(ImageView.ScaleType.FIT_XY);
            arrowDown = new ImageView(context);
            arrowDown.setLayoutParams(new LinearLayout.LayoutParams(ARROW_WIDTH, ARROW_HEIGHT));
            arrowDown.setScaleType(ImageView.ScaleType.FIT_XY);
        
            stopButton = new ImageView(context);
            stopButton.setLayoutParams(new LinearLayout.LayoutParams(ARROW_WIDTH, ARROW_HEIGHT));
            stopButton.setScaleType(ImageView.ScaleType.FIT_XY);
        
            // Direction starts as NONE, so the stop button is drawn highlighted at half alpha and
            // both arrows are fully opaque.
            currentDirection = Direction.NONE;
            setupArrowDrawable(arrowUp, false);
            setupArrowDrawable(arrowDown, false);
            setupArrowDrawable(stopButton, true);
        
            // Button clicks pass no from or to values. The animation therefore runs from the
            // current value to the end of the range in that direction.
            arrowUp.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    activateUp(false, null, null);
                }
            });
        
            arrowDown.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    activateDown(false, null, null);
                }
            });
        
            // Stop always sends a Stop command, even when nothing is moving. It first clears
            // whichever arrow was highlighted, then highlights the stop button and cancels the
            // animation.
            stopButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (currentDirection == Direction.UP)
                    {
                        setupArrowDrawable(arrowUp, false);
                    }
                    if (currentDirection == Direction.DOWN)
                    {
                        setupArrowDrawable(arrowDown, false);
                    }
                    currentDirection = Direction.NONE;
                    mechanicalFeature.setFeature(MechanicalStatus.Stop, emptyCallback, emptyCallback);
                    setupArrowDrawable(stopButton, true);
                    stopAnimation(false);
                }
            });
        
            // Buttons are stacked up, stop, down inside an 85 x 195 dp outlined column, centred
            // horizontally.
            controllerLayout = new LinearLayout(context);
            controllerLayout.setLayoutParams(new LinearLayout.LayoutParams(CONTROLLER_WIDTH, CONTROLLER_HEIGHT));
            setupControllerDrawable(controllerLayout);
            controllerLayout.setOrientation(LinearLayout.VERTICAL);
            controllerLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            controllerLayout.addView(arrowUp);
            controllerLayout.addView(stopButton);
            controllerLayout.addView(arrowDown);
        
            shutterLayout = new RelativeLayout(context);
            shutterLayout.setLayoutParams(new LinearLayout.LayoutParams(SHUTTER_FRAME_WIDTH, SHUTTER_FRAME_HEIGHT));
            // Children are anchored at the top, so a taller shutter image reads as the shutter
            // coming further down.
            shutterLayout.setGravity(Gravity.TOP);
        
            shutterFrame = new ImageView(context);
            shutterFrame.setImageDrawable(getResources().getDrawable(R.drawable.shutter_calibrated_frame));
            shutterFrame.setLayoutParams(new RelativeLayout.LayoutParams(SHUTTER_FRAME_WIDTH, SHUTTER_FRAME_HEIGHT));
        
            shutterImage = new ImageView(context);
            // The drawable is mutated so its state is not shared with other drawables loaded from
            // the same resource; stopAnimation loads it the same way.
            shutterImage.setImageDrawable(getResources().getDrawable(R.drawable.shutter_calibrated_shutter).mutate());
            shutterImage.setLayoutParams(new RelativeLayout.LayoutParams(SHUTTER_FRAME_WIDTH, SHUTTER_FRAME_HEIGHT));
            // CENTER_CROP keeps the picture unstretched while scaleShutter changes the view's
            // height.
            shutterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Sizes the shutter from the feature's current value. This must come after
            // setLayoutParams above, because scaleShutter edits the existing layout params.
            // Example: value 30 with range end 100 gives 30% of SHUTTER_FRAME_HEIGHT.
            scaleShutter(true);
    
            // The image is added before the frame so that the frame is drawn on top of it.
            shutterLayout.addView(shutterImage);
            shutterLayout.addView(shutterFrame);
    
            // Raised card, 4 dp high, holding the picture, with the widget's own background
            // colour.
            shutterCardView = new CardView(context);
            shutterCardView.setLayoutParams(new LinearLayout.LayoutParams(SHUTTER_FRAME_WIDTH, SHUTTER_FRAME_HEIGHT));
            shutterCardView.setCardElevation(convertDpToPx(4));
            shutterCardView.removeAllViews();
            shutterCardView.setBackgroundResource(this.bgColorResId);
            shutterCardView.addView(shutterLayout);

            verticalSeparator = new ImageView(context);
            verticalSeparator.setImageDrawable(new ColorDrawable(getResources().getColor(md_white)));
            verticalSeparator.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPx(1), VERTICAL_SEPARATOR_HEIGHT));

            // w is the display width less 16 dp. Each half gets w/2 less 0.5 dp, so the two halves
            // plus the 1 dp separator add up to w.
            int w = context.getResources().getDisplayMetrics().widthPixels - convertDpToPx(16);
            leftLayout = new RelativeLayout(context);
            leftLayout.setLayoutParams(new LinearLayout.LayoutParams((w / 2) - convertDpToPx((float) 0.5), convertDpToPx( 330)));
            leftLayout.setGravity(Gravity.CENTER);

            rightLayout = new RelativeLayout(context);
            rightLayout.setLayoutParams(new LinearLayout.LayoutParams((w / 2) - convertDpToPx((float) 0.5), convertDpToPx( 330)));
            rightLayout.setGravity(Gravity.CENTER);

            leftLayout.addView(shutterCardView);
            rightLayout.addView(controllerLayout);
        
            topLayout = new LinearLayout(context);
            topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TOP_AREA_HEIGHT));
            topLayout.setOrientation(LinearLayout.HORIZONTAL);
            topLayout.setGravity(Gravity.CENTER);
            topLayout.addView(leftLayout);
            topLayout.addView(verticalSeparator);
            topLayout.addView(rightLayout);
        
        
            shutterUp = new ImageView(context);
            shutterUp.setImageDrawable(getResources().getDrawable(R.drawable.shutter_up));
            shutterUp.setLayoutParams(new RelativeLayout.LayoutParams(SHUTTER_IMAGE_VIEW_DIMENSION, SHUTTER_IMAGE_VIEW_DIMENSION));
        
            shutterDown = new ImageView(context);
            shutterDown.setImageDrawable(getResources().getDrawable(R.drawable.shutter_down));
            shutterDown.setLayoutParams(new RelativeLayout.LayoutParams(SHUTTER_IMAGE_VIEW_DIMENSION, SHUTTER_IMAGE_VIEW_DIMENSION));
        
            // Position slider. Its green tint matches the thumb, and its indeterminate drawable is
            // a plain ColorDrawable filtered white.
            precentageSeekbar = new SeekBar(context);
            precentageSeekbar.setLayoutParams(new LinearLayout.LayoutParams(SEEKBAR_WIDTH, SEEKBAR_HEIGHT));
            Drawable progressDrawable = precentageSeekbar.getProgressDrawable();
            progressDrawable.setColorFilter(getResources().getColor(R.color.md_green_900), PorterDuff.Mode.SRC_IN);
            precentageSeekbar.setProgressDrawable(progressDrawable);
            ColorDrawable indeterminateDrawable = new ColorDrawable();
            indeterminateDrawable.setColorFilter(getResources().getColor(R.color.md_white), PorterDuff.Mode.SRC_IN);
            precentageSeekbar.setIndeterminateDrawable(indeterminateDrawable);
            precentageSeekbar.getThumb().setColorFilter(getResources().getColor(R.color.md_green_900), PorterDuff.Mode.SRC_IN);
            // The seek bar runs from 0 to the range end and starts at the feature value, so its
            // positions map to feature values with no conversion.
            precentageSeekbar.setMax(mechanicalIntRangeFeature.getRange().getEndRange());
            precentageSeekbar.setProgress(mechanicalIntRangeFeature.getValue());
            precentageSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                // Last reported position. It starts at the feature value, so a touch released
                // without movement compares equal.
                int progress = mechanicalIntRangeFeature.getValue();
            
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean changed)
                {
                    // Every change is stored, whether it comes from the user or from code. Nothing
                    // is sent or animated until the touch ends.
                    this.progress = progress;
                }
            
                @Override
                public void onStartTrackingTouch(SeekBar bar)
                {
                
                }
            
                // On release, the stored position is compared with the feature value to choose a
                // direction. activateDown and activateUp run with fromSeekbar true: they send no
                // Up or Down command and never toggle a running move into a stop. They only change
                // the highlight and animate from the old value to the new one.
                @Override
                public void onStopTrackingTouch(SeekBar bar)
                {
                    // A higher value moves the shutter down, a lower one moves it up
                    if (progress > mechanicalIntRangeFeature.getValue())
                    {
                        // The old value is passed as fromVal before setValue stores the new one.
                        // In the other order the animation would run from the new value to itself.
                        // Example: value 20 released at 70, with range end 100, animates from 20%
                        // to 70%.
                        activateDown(true, mechanicalIntRangeFeature.getValue(), progress);
                        mechanicalIntRangeFeature.setValue(progress);
                    }
                    else if (progress < mechanicalIntRangeFeature.getValue())
                    {
                        activateUp(true, mechanicalIntRangeFeature.getValue(), progress);
                        mechanicalIntRangeFeature.setValue(progress);
                    }
                    else if (progress == mechanicalIntRangeFeature.getValue())
                    {
                        currentDirection = Direction.NONE;
                    }
                }
            });
        
            // Bottom row: up icon, seek bar, down icon, centred.
            bottomLayout = new LinearLayout(context);
            bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BOTTOM_AREA_HEIGHT));
            bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            bottomLayout.setGravity(Gravity.CENTER);
            bottomLayout.addView(shutterUp);
            bottomLayout.addView(precentageSeekbar);
            bottomLayout.addView(shutterDown);
        
            // Half-transparent white line between the top and bottom areas.
            horizontalSeparator = new ImageView(context);
            horizontalSeparator.setImageDrawable(new ColorDrawable(getResources().getColor(md_white)));
            horizontalSeparator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, convertDpToPx(1)));
            horizontalSeparator.setAlpha(0.5f);
        
            // The content area becomes a centred vertical stack of topLayout, the separator and
            // bottomLayout.
            switchContentAreaToLinear();
            setContentAreaGravity(Gravity.CENTER);
            setContentAreaOrientation(LinearLayout.VERTICAL);
            clearContentArea();
            addViewToContentArea(topLayout);
            addViewToContentArea(horizontalSeparator);
            addViewToContentArea(bottomLayout);

            // Cancels any animation and reloads the shutter drawable. The height scaleShutter set
            // above is kept.
            stopAnimation(true);
        }
        else
        {
            // Uncalibrated device: a white card, 120 high, with instruction text, a faint black
            // divider and a bold green calibrate action.
            setWidgetBackgroundColor(md_white);
            setWidgetHeight(120);
        
            instructionsTextView = new TextView(context);
            instructionsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            instructionsTextView.setTextColor(getResources().getColor(md_black));
            instructionsTextView.setGravity(Gravity.CENTER);
            instructionsTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, convertDpToPx(65)));
            // The instruction and dialog strings are formatted with the shutter device-type
            // string.
            instructionsTextView.setText(getResources().getString(R.string.calibration_instrcutions, getResources().getString(R.string.device_type_shutter)));
            instructionsTextView.setAlpha(0.5f);
        
            horizontalSeparator = new ImageView(context);
            horizontalSeparator.setImageDrawable(new ColorDrawable(getResources().getColor(md_black)));
            horizontalSeparator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, convertDpToPx(1)));
            horizontalSeparator.setAlpha(0.2f);
        
            calibrateTextView = new TextView(context);
            calibrateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            calibrateTextView.setTextColor(getResources().getColor(R.color.md_green_500));
            calibrateTextView.setGravity(Gravity.CENTER);
            calibrateTextView.setTypeface(calibrateTextView.getTypeface(), Typeface.BOLD);
            calibrateTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, convertDpToPx(50)));
            calibrateTextView.setMaxLines(1);
            // The label comes from StringHolder by key, not from Android string resources.
            calibrateTextView.setText(StringHolder.getInstance().getString("calibrate"));
            calibrateTextView.setAllCaps(true);
            calibrateTextView.setOnClickListener(new OnClickListener()
            {
                // Holds the dialog so that the cancel path and the third callback of the start
                // request can dismiss it. It is assigned only when the start request succeeds and
                // the dialog is built.
                AlertDialog calibrationDialog;
            
                @Override
                public void onClick(View view)
                {
                    // Sends a start calibration request for this logical device. Its first
                    // callback opens the progress dialog, the second does nothing, and the third
                    // dismisses the dialog on either outcome. A failed start shows nothing to the
                    // user.
                    DeviceManager.getInstance().doCalibration(widgetData.getLogicalDeviceWidgetData().getId(), "start",
                                                              new ResponseCallback<String>()
                                                              {
                                                                  @Override
                                                                  public void onSuccess(String response)
                                                                  {
                                                                      ((Activity) context).runOnUiThread(new Runnable()
                                                                      {
                                                                          @Override
                                                                          public void run()
                                                                          {
                                                                              // Runs through the Activity's runOnUiThread, so
                                                                              // context must be an Activity or the cast above
                                                                              // fails.
                                                                              AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                                                                              dialogBuilder.setTitle(getResources().getString(R.string.device_type_calibration,
                                                                                                                              getResources().getString(R.string.device_type_shutter)));
                                                                              dialogBuilder.setMessage(getResources().getString(R.string.device_type_is_calibrating,
                                                                                                                                getResources().getString(R.string.device_type_shutter)));
                                                                              // Cancel sends a stop calibration request and closes
                                                                              // the dialog whether that request succeeds or fails.
                                                                              dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                                                                              {
                                                                                  @Override
                                                                                  public void onClick(DialogInterface dialog, int which)
                                                                                  {
                                                                                      DeviceManager.getInstance()
                                                                                                   .doCalibration(widgetData.getLogicalDeviceWidgetData().getId(),
                                                                                                                  "stop", new ResponseCallback<String>()
                                                                                                                  {
                                                                                                                      @Override
                                                                                                                      public void onSuccess(String response)
                                                                                                                      {
                                                                                                                          calibrationDialog.dismiss();
                                                                                                                      }
                                                                            
                                                                                                                      @Override
                                                                                                                      public void onFailure(String error)
                                                                                                                      {
                                                                                                                          calibrationDialog.dismiss();
                                                                                                                      }
                                                                                                                  },
                                                                                                                  emptyCallback, emptyCallback);
                                                                                  }
                                                                              });
                                          
                                                                              calibrationDialog = dialogBuilder.create();
                                          
                                                                              calibrationDialog.show();
                                                                          }
                                                                      });
                                                                  }
                                                              
                                                                  @Override
                                                                  public void onFailure(String error)
                                                                  {
                                                                  }
                                                              },
                                                              emptyCallback,
                                                              new ResponseCallback<String>()
                                                              {
                                                                  @Override
                                                                  public void onSuccess(String response)
                                                                  {
                                                                      calibrationDialog.dismiss();
                                                                  }
      
                                                                  @Override
                                                                  public void onFailure(String error)
                                                                  {
                                                                      calibrationDialog.dismiss();
                                                                  }
                                                              });
                }
            });
        
            // Top-aligned vertical stack: instructions, divider, calibrate action.
            switchContentAreaToLinear();
            setContentAreaOrientation(LinearLayout.VERTICAL);
            setContentAreaGravity(Gravity.TOP, Gravity.CENTER_HORIZONTAL);
            clearContentArea();
            addViewToContentArea(instructionsTextView);
            addViewToContentArea(horizontalSeparator);
            addViewToContentArea(calibrateTextView);
        }
    }
    
    /**
     * Moves the shutter up, or stops it when an upward move is already running and the call comes
     * from the up button. fromVal and toVal are feature values; null means the current value and
     * the range start respectively. With fromSeekbar true no command is sent, and only the
     * highlight and the animation change.
     */
    private void activateUp(boolean fromSeekbar, Integer fromVal, Integer toVal)
    {
        final MechanicalIntRangeFeatureWidgetData widgetData = (MechanicalIntRangeFeatureWidgetData) this.widgetData;
        final MechanicalIntRangeFeature mechanicalIntRangeFeature = (MechanicalIntRangeFeature) widgetData.getFeature();
        MechanicalFeature mechanicalFeature = mechanicalIntRangeFeature.getMechanicalFeature();
        // A second tap on the up button while moving up acts as stop: it sends Stop, clears the
        // arrow's highlight and highlights the stop button.
        if (currentDirection == Direction.UP && !fromSeekbar)
        {
            currentDirection = Direction.NONE;
            if (!fromSeekbar)
            {
                mechanicalFeature.setFeature(MechanicalStatus.Stop, emptyCallback, emptyCallback);
            }
            setupArrowDrawable(arrowUp, false);
            setupArrowDrawable(stopButton, true);
            stopAnimation(false);
        }
        else if (currentDirection == Direction.NONE || currentDirection == Direction.DOWN || currentDirection == Direction.UP)
        {
            // Only the previously highlighted control is reset: the down arrow when reversing, the
            // stop button when starting from rest.
            if (currentDirection == Direction.DOWN)
            {
                setupArrowDrawable(arrowDown, false);
            }
            if (currentDirection == Direction.NONE)
            {
                setupArrowDrawable(stopButton, false);
            }
            currentDirection = Direction.UP;
            if (!fromSeekbar)
            {
                // The command's outcome reaches the registered listener through setInProcessTrue
                // and setInProcessFalse.
                mechanicalFeature.setFeature(MechanicalStatus.Up, setInProcessTrue, setInProcessFalse);
            }
            setupArrowDrawable(arrowUp, true);
            // Any running animation is cancelled first. The new one starts at the given fromVal,
            // not at wherever the picture was last drawn.
            stopAnimation(true);
            // Example: value 80 in a 0..100 range with calibration length 20 animates from 80% to
            // 0% over 0.2 * 80 * 1000 = 16000 ms.
            animateShutter(mechanicalIntRangeFeature, fromVal != null ? fromVal : mechanicalIntRangeFeature.getValue(),
                           toVal != null ? toVal : mechanicalIntRangeFeature.getRange().getStartRange(),
                           widgetData.getLogicalDeviceWidgetData().getCalibrationLength());
        }
    }

    /**
     * Mirror of activateUp for downward movement. A repeat tap on the down button stops the
     * shutter; otherwise the default target is the range end and the command sent is Down.
     */
    private void activateDown(boolean fromSeekbar, Integer fromVal, Integer toVal)
    {
        final MechanicalIntRangeFeatureWidgetData widgetData = (MechanicalIntRangeFeatureWidgetData) this.widgetData;
        final MechanicalIntRangeFeature mechanicalIntRangeFeature = (MechanicalIntRangeFeature) widgetData.getFeature();
        MechanicalFeature mechanicalFeature = mechanicalIntRangeFeature.getMechanicalFeature();
        if (currentDirection == Direction.DOWN && !fromSeekbar)
        {
            currentDirection = Direction.NONE;
            if (!fromSeekbar)
            {
                mechanicalFeature.setFeature(MechanicalStatus.Stop, emptyCallback, emptyCallback);
            }
            setupArrowDrawable(arrowDown, false);
            setupArrowDrawable(stopButton, true);
            stopAnimation(false);
        }
        else if (currentDirection == Direction.NONE || currentDirection == Direction.UP || currentDirection == Direction.DOWN)
        {
            if (currentDirection == Direction.UP)
            {
                setupArrowDrawable(arrowUp, false);
            }
            if (currentDirection == Direction.NONE)
            {
                setupArrowDrawable(stopButton, false);
            }
            currentDirection = Direction.DOWN;
            if (!fromSeekbar)
            {
                mechanicalFeature.setFeature(MechanicalStatus.Down, setInProcessTrue, setInProcessFalse);
            }
            setupArrowDrawable(arrowDown, true);
            stopAnimation(true);
            // Example: value 25 with range end 100 and calibration length 40 animates from 25% to
            // 100% over 0.4 * 75 * 1000 = 30000 ms.
            animateShutter(mechanicalIntRangeFeature, fromVal != null ? fromVal : mechanicalIntRangeFeature.getValue(),
                           toVal != null ? toVal : mechanicalIntRangeFeature.getRange().getEndRange(),
                           widgetData.getLogicalDeviceWidgetData().getCalibrationLength());
        }
    }
    
    /**
     * Keeps a single listener. A later call replaces it, and passing null turns reporting off.
     */
    public void registerInProgressCallback(ResponseCallback<Boolean> callback)
    {
        this.setInProcess = callback;
    }
    
    /**
     * Starts a new CropAnimation on shutterImage. The animation resizes the view on each frame
     * instead of applying a transformation.
     */
    private void animateShutter(MechanicalIntRangeFeature mechanicalIntRangeFeature, int fromLevel, final int toLevel,
                                double calibrationLength)
    {
        Animation animation = new CropAnimation(mechanicalIntRangeFeature, fromLevel, toLevel, calibrationLength);
        shutterImage.startAnimation(animation);
    }
    
    /**
     * Cancels the current animation if there is one, detaches it and loads a fresh mutated shutter
     * drawable. The image height stays at whatever scaleShutter last set, so a stopped picture
     * remains where it stopped.
     */
    private void stopAnimation(boolean playGifAnimation)
    {
        if (shutterImage.getAnimation() != null)
        {
            shutterImage.getAnimation().cancel();
        }
        shutterImage.clearAnimation();
        shutterImage.setImageDrawable(getResources().getDrawable(R.drawable.shutter_calibrated_shutter).mutate());
    }
    
    /**
     * Sets shutterImage's height to a share of SHUTTER_FRAME_HEIGHT. With fromFeatureLevel true
     * the share is the feature value over the range end; otherwise it is precentage[0] over 100,
     * so the first vararg is required in that case.
     */
    private void scaleShutter(boolean fromFeatureLevel, int... precentage)
    {
        double current;
        double total;
        MechanicalIntRangeFeatureWidgetData widgetData = (MechanicalIntRangeFeatureWidgetData) this.widgetData;
        MechanicalIntRangeFeature feature = (MechanicalIntRangeFeature) widgetData.getFeature();
        if (fromFeatureLevel)
        {
             current = feature.getValue();
             total = feature.getRange().getEndRange();
        }
        else
        {
            current = precentage[0];
            total = 100;
        }
        // The ratio is computed in double and the int cast truncates. Example: value 7 of range
        // end 20 with a 142 px frame gives 0.35 * 142, about 49.7, stored as 49.
        int calculatedHeight = (int) ((current / total) * SHUTTER_FRAME_HEIGHT);
        shutterImage.getLayoutParams().height = calculatedHeight;
        shutterImage.getLayoutParams().width = SHUTTER_FRAME_WIDTH;
        // Setting the same params object back requests a new layout; changing its fields alone
        // does not.
        shutterImage.setLayoutParams(shutterImage.getLayoutParams());
    }
    
    /**
     * Loads a fresh icon for one of the three controller buttons and adds vertical margins that
     * centre it in its slot: (70 - 33) / 2 dp for each arrow and (55 - 33) / 2 dp for stop, with
     * integer division on pixel values. isActive draws the icon at alpha 127, about half, to mark
     * the current state; otherwise it is opaque at 255. target must be arrowUp, arrowDown or
     * stopButton and must have LinearLayout params, because no drawable is chosen for any other
     * view.
     */
    private void setupArrowDrawable(ImageView target, boolean isActive)
    {
        Drawable drawable = null;
        if (target == arrowUp || target == arrowDown)
        {
            if (target == arrowUp)
            {
                drawable = getResources().getDrawable(R.drawable.control_up_white);
            }
            else if (target == arrowDown)
            {
                drawable = getResources().getDrawable(R.drawable.control_down_white);
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) target.getLayoutParams();
            int margins = (ARROW_IMAGE_HEIGHT - ARROW_HEIGHT) / 2;
            layoutParams.setMargins(0,margins,0,margins);
            target.setLayoutParams(layoutParams);
        }
        else if (target == stopButton)
        {
            drawable = getResources().getDrawable(R.drawable.delete_circled_white_material);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) target.getLayoutParams();
            int margins = (STOP_IMAGE_HEIGHT - ARROW_HEIGHT) / 2;
            layoutParams.setMargins(0,margins,0,margins);
            target.setLayoutParams(layoutParams);

        }
        if (isActive)
        {
            drawable.setAlpha(127);
        }
        else
        {
            drawable.setAlpha(255);
        }
        target.setImageDrawable(drawable);
    }
    
    /**
     * Builds the controller background from three transparent outlined rectangles in a
     * LayerDrawable. The first is a 3 dp outer outline, the second a 1 dp outline inset 7 dp on
     * every side, and the third a square-cornered 1 dp box inset 7 dp at the sides and 70 dp at
     * top and bottom, which frames the stop button's slot.
     */
    private void setupControllerDrawable(LinearLayout target)
    {
        // Eight values give the x and y radii of the four corners in turn. Each x radius is 95% of
        // the y radius, so the corners are slightly elliptical.
        float[] radii = new float[] {CORNER_RADIUS * 0.95f, CORNER_RADIUS, CORNER_RADIUS * 0.95f, CORNER_RADIUS, CORNER_RADIUS * 0.95f, CORNER_RADIUS, CORNER_RADIUS * 0.95f, CORNER_RADIUS};
        
        GradientDrawable gdOut = new GradientDrawable();
        gdOut.setShape(GradientDrawable.RECTANGLE);
        gdOut.setColor(getResources().getColor(R.color.zxing_transparent));
        gdOut.setStroke(convertDpToPx(3), getResources().getColor(R.color.md_white));
        gdOut.setCornerRadii(radii);
        
        GradientDrawable gdIn = new GradientDrawable();
        gdIn.setShape(GradientDrawable.RECTANGLE);
        gdIn.setColor(getResources().getColor(R.color.zxing_transparent));
        gdIn.setStroke(convertDpToPx(1), getResources().getColor(R.color.md_white));
        gdIn.setBounds(CONTROLLER_HORIZONTAL_INSET, CONTROLLER_HORIZONTAL_INSET,
                       CONTROLLER_HORIZONTAL_INSET, 0);
        gdIn.setCornerRadii(radii);
        
        GradientDrawable gdInner = new GradientDrawable();
        gdInner.setShape(GradientDrawable.RECTANGLE);
        gdInner.setColor(getResources().getColor(R.color.zxing_transparent));
        gdInner.setStroke(convertDpToPx(1), getResources().getColor(R.color.md_white));

        // The array order sets both the drawing order and the indices used by setLayerInset below:
        // 0 is the outer outline, 1 the middle and 2 the inner box.
        LayerDrawable layers = new LayerDrawable(new Drawable[] {gdOut, gdIn, gdInner});
        
        layers.setLayerInset(1, CONTROLLER_HORIZONTAL_INSET, CONTROLLER_HORIZONTAL_INSET, CONTROLLER_HORIZONTAL_INSET, CONTROLLER_HORIZONTAL_INSET);
        layers.setLayerInset(2, CONTROLLER_HORIZONTAL_INSET, CONTROLLER_VERTICAL_INSET, CONTROLLER_HORIZONTAL_INSET, CONTROLLER_VERTICAL_INSET);
        
        target.setBackgroundDrawable(layers);
    }
    
    /**
     * States of the shared currentDirection field.
     */
    private enum Direction
    {
        UP,
        NONE,
        DOWN
    }
    
    /**
     * Linear animation that turns the from and to levels into whole percents of the range end. On
     * each frame it passes the interpolated percent to scaleShutter. The duration is
     * calibrationTime / 100 for each percent moved, multiplied by 1000 because setDuration takes
     * milliseconds.
     */
    private class CropAnimation extends Animation
    {
        private int currentPrecent;
        private int targetPrecent;
        private long animationDuration;
        private double timeForPrecent;
        
        public CropAnimation(MechanicalIntRangeFeature feature, int fromLevel, int toLevel, double calibrationTime)
        {
            this.setInterpolator(new LinearInterpolator());
            // Percents are truncated to int and measured against the range end only. Example:
            // level 33 with range end 200 gives 16.
            currentPrecent = (int) (((double) fromLevel / (double) feature.getRange().getEndRange()) * 100);
            targetPrecent = (int) (((double) toLevel / (double) feature.getRange().getEndRange()) * 100);
            timeForPrecent = calibrationTime * 0.01;
            // Equal from and to percents give a zero duration.
            animationDuration = (long) (timeForPrecent * Math.abs(targetPrecent - currentPrecent) * 1000);
            setDuration(animationDuration);
        }
        
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            // interpolatedTime runs linearly from 0 to 1. From 20 to 80 percent, the level at 0.5
            // is 20 + 0.5 * 60 = 50.
            int currentLevel = (int) ((currentPrecent) + (interpolatedTime * (targetPrecent - currentPrecent)));
            scaleShutter(false, currentLevel);
            // Requests a redraw of the resized image; postInvalidate may be called from any
            // thread.
            shutterImage.postInvalidate();
        }
    }
}
