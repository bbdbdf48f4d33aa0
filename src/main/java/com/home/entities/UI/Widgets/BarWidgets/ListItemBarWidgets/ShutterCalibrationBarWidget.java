/*
 * Shows one shutter as a list bar whose action button starts and stops calibration through
 * DeviceManager. setWidgetData accepts only LogicalShutterWidgetData, and init builds a name label
 * and a hidden "calibrating" label stacked vertically. In edit mode, setEditMode installs a
 * checkbox whose listener does nothing. Outside edit mode it installs a calibration button, and
 * checking or unchecking it sends "start" or "stop" with the shutter's id. Device callbacks post
 * their view changes through runOnUiThread. Failures and the calibration-finished callback uncheck
 * the button without sending another request.
 */
package com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.home.Utils.Utils;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalShutterWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.services.DeviceManager;
import com.home.smarthome.R;

/**
 * Widget for Shutter Calibration Data
 */

public class ShutterCalibrationBarWidget extends ListItemBarWidget {

    private TextView shutterNameTextView;
    private TextView shutterCalibrationTextView;
    private boolean isInProcess = false;

    public ShutterCalibrationBarWidget(Context context) {
        super(context);
    }

    public ShutterCalibrationBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShutterCalibrationBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {

        if (widgetData instanceof LogicalShutterWidgetData) {
            super.setWidgetData(widgetData);

            init();

        } else {
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be LogicalShutterWidgetData");
        }
    }


    private void init() {

        LogicalShutterWidgetData widgetData = (LogicalShutterWidgetData) this.widgetData;

        setWidgetNameTextVisibility(false);
        // A 15/85 split gives most of the width to the supplemental area that holds the two
        // labels.
        changeSidesSizeRatio(15, 85);

        shutterNameTextView = new TextView(context);
        shutterNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        shutterNameTextView.setTextColor(Color.WHITE);
        shutterNameTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        shutterNameTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        shutterNameTextView.setMaxLines(1);
        shutterNameTextView.setText(widgetData.getName());

        shutterCalibrationTextView = new TextView(context);
        shutterCalibrationTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        shutterCalibrationTextView.setTextColor(Color.WHITE);
        shutterCalibrationTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        shutterCalibrationTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        shutterCalibrationTextView.setMaxLines(1);
        shutterCalibrationTextView.setText(getResources().getString(R.string.device_is_calibrating));
        // The status label stays hidden until a "start" request succeeds.
        shutterCalibrationTextView.setVisibility(GONE);

        try {
            setActionButtonChecked(false);
        } catch (MindoLifeWidget.WidgetParameterException e) {
            e.printStackTrace();
        }

        // The area is cleared so that calling setWidgetData again does not add a second pair of
        // labels.
        switchSupplementalAreaToLinear();
        clearSupplementalArea();
        setSupplementalAreaOrientation(LinearLayout.VERTICAL);

        addViewToSupplementalArea(shutterNameTextView);
        addViewToSupplementalArea(shutterCalibrationTextView);

        // Must come after the labels are built, because setEditMode shows or hides
        // shutterCalibrationTextView.
        setEditMode(editMode);

    }

    @Override
    public void setEditMode(boolean editMode) {
        super.setEditMode(editMode);

        if (this.editMode){
            // Entering edit mode hides any calibration status, and the no-op listener makes
            // toggling the checkbox do nothing.
            isInProcess = false;
            shutterCalibrationTextView.setVisibility(GONE);
            setActionButton(R.drawable.checkbox_selector_);
            setActionButtonOnCheckedChanged(new CheckBox.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(CompoundButton compoundButton, boolean calibrating) {
                                                }
                                            });

        } else {
            setActionButton(R.drawable.shutter_calibration_button);
            // used to reset the button without triggering a calibration request
            final CompoundButton.OnCheckedChangeListener emptyListener = new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean calibrating) {

                }
            };
            setActionButtonOnCheckedChanged(new CheckBox.OnCheckedChangeListener() {
                // Keeps a reference to this listener so resetSilently can put it back; inside the
                // Runnable, this would refer to the Runnable.
                private CheckBox.OnCheckedChangeListener thisListener = this;

                /**
                 * On the UI thread, hides the status and unchecks the button. The empty listener is
                 * swapped in before unchecking, so the reset does not send a "stop" request; the
                 * real listener is restored right after. In edit mode the button is left as it is.
                 */
                private void resetSilently() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shutterCalibrationTextView.setVisibility(GONE);
                            // Edit mode is checked when the Runnable runs, not when the request
                            // was sent. If the widget switched to edit mode in between, the
                            // checkbox is left alone.
                            if (!ShutterCalibrationBarWidget.this.editMode) {
                                setActionButtonOnCheckedChanged(emptyListener);
                                try {
                                    setActionButtonChecked(false);
                                } catch (MindoLifeWidget.WidgetParameterException e) {

                                }
                                setActionButtonOnCheckedChanged(thisListener);
                            }
                        }
                    });
                }

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, final boolean startedCalibration) {
                    isInProcess = true;
                    // Takes three callbacks. The first handles the response to this request, the
                    // second is Utils.emptyCallback, and the third resets the button on both its
                    // success and its failure.
                    DeviceManager.getInstance().doCalibration(widgetData.getId(), startedCalibration ? "start" : "stop", new Utils.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A successful "start" shows the calibrating label, and a
                                    // successful "stop" hides it.
                                    shutterCalibrationTextView.setVisibility(startedCalibration ? VISIBLE : GONE);
                                }
                            });
                        }

                        @Override
                        public void onFailure(String response) {
                            // A failed request returns the button to unchecked and hides the
                            // status.
                            isInProcess = false;
                            resetSilently();
                        }
                    }, Utils.emptyCallback, new Utils.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            isInProcess = false;
                            // The finished calibration leaves the button unchecked without
                            // sending a new request.
                            resetSilently();
                        }

                        @Override
                        public void onFailure(String s) {
                            isInProcess = false;
                            resetSilently();
                        }
                    });
                }
            });
        }
    }
}
