/*
 * Builds the Android views that show and control one smart-home feature, choosing the widgets by
 * the feature's runtime type (boolean, mechanical int range, int range or mechanical) and by the
 * editable, small-item and slider flags. The caller gets back an ordered list of views to place.
 * User input is written back through the feature's setters with empty callbacks. The helpers size
 * views in density-scaled units and swap button backgrounds to show shutter state. The static
 * isStop flag links the popup slider to the percentage frame taps, and the instanceof checks run
 * in a fixed order, so the first matching type wins.
 */
package com.home.entities.UI.Factories;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.home.entities.BitType;
import com.home.entities.Features.BooleanFeature;
import com.home.entities.Features.Feature;
import com.home.entities.Features.IntRangeFeature;
import com.home.entities.Features.MechanicalFeature;
import com.home.entities.Features.MechanicalIntRangeFeature;
import com.home.entities.States.ShutterState;
import com.home.entities.UI.OldListView.OldWidgets.MyImageView;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.FeatureWidgetData;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.home.Utils.Utils.emptyCallback;

/**
 * All members are static, so no instance is created; the only shared mutable state is the two
 * static fields.
 */
public class OldFeatureViewsFactory {

    public static int diff = 40;
    /**
     * Shared by every percentage frame this class builds, not kept per shutter. Releasing the
     * popup slider sets it to true. The next tap on any frame then resets it to false and sends
     * Stop instead of opening the popup again.
     */
    public static boolean isStop = false;

    /**
     * Returns the views in the order the caller should lay them out, or an empty list when the
     * feature matches no branch or a read-only state has no icon. useSlider is unboxed in the
     * mechanical int range branch, so passing null there throws a NullPointerException.
     */
    public static ArrayList<View> Create(FeatureWidgetData feature, boolean editable, boolean isSmallItem, Context context, Boolean useSlider) {

        Feature f = feature.getFeature();

        ArrayList<View> views = new ArrayList<>();

        if (f instanceof BooleanFeature) {
            ToggleButton toggleButton = new ToggleButton(context);
            final BooleanFeature booleanFeature = (BooleanFeature) f;
            // All three texts are blanked so that only the background resource marks the on and
            // off states.
            toggleButton.setText("");
            toggleButton.setTextOff("");
            toggleButton.setTextOn("");
            views.add(toggleButton);
            toggleButton.setBackgroundResource(feature.getBackgroundResource());
            // Editable size is 55 by 55 dp, with raw-pixel margins of zero and left gravity.
            setParams(context, toggleButton, 55, 55, 0, 0, 0, 0, Gravity.LEFT);
            // A feature with no value gets a disabled, unchecked toggle, and no listener is
            // attached.
            if (f.isNull()) {
                toggleButton.setChecked(false);
                toggleButton.setEnabled(false);
            } else {
                // The checked state is set before the listener is attached, so the initial value
                // does not echo back through setValue.
                toggleButton.setChecked(booleanFeature.getValue().getBoolean());
                if (editable) {
                    toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Maps the toggle state straight to the feature's bit: checked sends
                            // trueBit, unchecked sends falseBit.
                            if (isChecked) {
                                booleanFeature.setValue(BitType.trueBit);

                            } else {
                                booleanFeature.setValue(BitType.falseBit);
                            }
                        }
                    });
                } else {
                    // Read-only toggles are disabled and shrunk to 25 by 25 dp, replacing the 55
                    // by 55 size set above.
                    toggleButton.setEnabled(false);
                    toggleButton.setBackgroundResource(feature.getBackgroundResource());
                    setParams(context, toggleButton, 25, 25, 0, 0, 0, 0, Gravity.LEFT);
                }

            }
        } else if (f instanceof MechanicalIntRangeFeature) {
            // Every shutter control is created here even though each branch below uses only some
            // of them. Plus is the up button and Mines the down button throughout.
            final MyImageView shutter_ImagePlus = new MyImageView(context);
            final MyImageView shutter_ImageStop = new MyImageView(context);
            ImageView shutter_ImageMove = new ImageView(context);
            final ImageView shutter_PlustImageMove = new ImageView(context);
            final ImageView shutter_MinesImageMove = new ImageView(context);
            shutter_PlustImageMove.setBackgroundResource(R.drawable.shutter_up);
            shutter_MinesImageMove.setBackgroundResource(R.drawable.shutter_down);
            final MyImageView shutter_MinesImage = new MyImageView(context);

            final LinearLayout linerLayout = new LinearLayout(context);
            final LinearLayout single = new LinearLayout(context);
            final SeekBar seekBar = new SeekBar(context);
            final TextView textView = new TextView(context);
            final MechanicalIntRangeFeature mechanicalIntRangeFeature = (MechanicalIntRangeFeature) f;
            final MechanicalFeature mechanicalFeature = mechanicalIntRangeFeature.getMechanicalFeature();

            // Slider layout: a horizontal row of down, stop and up sits above the percentage label
            // and the seek bar, all inside one vertical layout that becomes the first entry of the
            // result.
            if (useSlider) {

                linerLayout.addView(shutter_MinesImage);
                linerLayout.addView(shutter_ImageStop);
                linerLayout.addView(shutter_ImagePlus);
                linerLayout.setOrientation(LinearLayout.HORIZONTAL);


                single.addView(linerLayout);
                single.setOrientation(LinearLayout.VERTICAL);
                single.addView(textView);
                single.addView(seekBar);


                views.add(single);

                // With no value, the vertical layout is still returned with its controls unstyled
                // and unwired, and a disabled shutter icon is appended as a second entry.
                if (f.isNull()) {
                    ImageView imageView = new ImageView(context);
                    imageView.setImageResource(R.drawable.shutter);
                    imageView.setEnabled(false);
                    setParams(context, imageView, 28, 28, 0, 0, 5, 0, Gravity.CENTER);
                    views.add(imageView);
                } else {

                    //Design
                    mechanicalIntRangeFeature.setInPolicy(true);
                    setParams(context, shutter_MinesImage, 40, 40, 5, 0, 5, 0, Gravity.LEFT);
                    shutter_MinesImage.setBackgroundResource(R.drawable.shutter_down);

                    setParams(context, shutter_ImageStop, 35, 35, 0, 0, 5, 0, Gravity.LEFT);
                    shutter_ImageStop.setBackgroundResource(R.drawable.shutter_stop);

                    setParams(context, shutter_ImagePlus, 40, 40, 0, 0, 5, 0, Gravity.LEFT);
                    shutter_ImagePlus.setBackgroundResource(R.drawable.shutter_up);

                    // Height 30 dp and width 120 dp. With only four extras, the margins are left
                    // 10, top 5, right 10 and bottom 40 in raw pixels, and no gravity is set.
                    setParams(context, seekBar, 30, 120, 10, 5, 10, 40);

                    //Logic
                    seekBar.setMax(mechanicalIntRangeFeature.getRange().getEndRange());
                    // If reading or formatting the value throws, the bar falls back to zero and
                    // the label shows "0%".
                    try {
                        seekBar.setProgress(mechanicalIntRangeFeature.getValue());
                        textView.setText(Html.fromHtml("<b>" + mechanicalIntRangeFeature.textFormator(true, mechanicalIntRangeFeature.getValue()) + "</b>"));
                    } catch (Exception e) {
                        seekBar.setProgress(0);
                        textView.setText("0%");
                    }
                    textView.setTextSize(22);
                    textView.setTextColor(Color.WHITE);
                    // Highlights the arrow or stop button that matches the current state. A null
                    // state is treated as Percentage inside the helper, so no arrow is selected.
                    setUpdateImageBack(mechanicalIntRangeFeature.getMechanicalFeature().getState(), shutter_ImagePlus, shutter_ImageStop, shutter_MinesImage);

                    // Each button updates its highlight first and then sends the command. The
                    // highlight does not wait for a result, because both callbacks are
                    // emptyCallback.
                    shutter_ImageStop.addOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setUpdateImageBack(ShutterState.MechanicalStatus.Stop, shutter_ImagePlus, shutter_ImageStop, shutter_MinesImage);
                            mechanicalIntRangeFeature.setValues(ShutterState.MechanicalStatus.Stop, emptyCallback, emptyCallback);
                        }
                    });
                    shutter_MinesImage.addOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setUpdateImageBack(ShutterState.MechanicalStatus.Down, shutter_ImagePlus, shutter_ImageStop, shutter_MinesImage);
                            mechanicalIntRangeFeature.setValues(ShutterState.MechanicalStatus.Down, emptyCallback, emptyCallback);
                        }
                    });
                    shutter_ImagePlus.addOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setUpdateImageBack(ShutterState.MechanicalStatus.Up, shutter_ImagePlus, shutter_ImageStop, shutter_MinesImage);
                            mechanicalIntRangeFeature.setValues(ShutterState.MechanicalStatus.Up, emptyCallback, emptyCallback);
                        }
                    });

                    // While dragging, only the label follows the thumb. The feature is written
                    // once, on release, so a drag sends a single value.
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        int progress = 0;

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int Progress, boolean isTouch) {
                            this.progress = Progress;
                            // The live label is plain text, unlike the bold HTML set at creation.
                            textView.setText(mechanicalIntRangeFeature.textFormator(true, progress));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Percentage clears both arrow highlights and leaves stop unpressed.
                            setUpdateImageBack(ShutterState.MechanicalStatus.Percentage, shutter_ImagePlus, shutter_ImageStop, shutter_MinesImage);
                            mechanicalIntRangeFeature.setValue(seekBar.getProgress(), emptyCallback, emptyCallback);
                        }
                    });
                }
            } else if (editable) {
                List<View> view1 = new ArrayList<>();
                final RelativeLayout relativeLayout = new RelativeLayout(context);
                final ImageView imageView = new ImageView(context);
                setRelativeLayoutParams(context, relativeLayout, 45, 45);


                // This transparent framed view sits over the fill image and receives the taps that
                // open the popup.
                final ImageView shutterPercentageImage = new ImageView(context);
                setParams(context, shutterPercentageImage, 45, 45);


                GradientDrawable shape = new GradientDrawable();
                // The frame has a 5-pixel corner radius and, below, a 3-pixel white stroke, with
                // no fill color.
                shape.setCornerRadius(5);

                // The fill height is value * 45 / 31 dp, multiplied before the integer division.
                // For example, value 20 gives 900 / 31 = 29 dp and value 31 gives the full 45 dp.
                setParams(context, imageView, mechanicalIntRangeFeature.getValue() * 45 / 31, 45);
                shape.setStroke(3, Color.WHITE);
                shutterPercentageImage.setBackgroundDrawable(shape);


                imageView.setBackgroundResource(R.drawable.shutterfull);

                // The fill image is added first, so the frame is drawn on top of it.
                relativeLayout.addView(imageView);
                relativeLayout.addView(shutterPercentageImage);


                // Small and large items wire the same three handlers and differ only in the order
                // the views are returned.
                if (isSmallItem) {
                    // Sets the initial arrow highlight. The helper also resizes both arrows to 32
                    // dp with 5-pixel margins and centered gravity.
                    setDiffImageBack(context, mechanicalFeature.getState(), shutter_ImagePlus, shutter_MinesImage);
                    shutter_MinesImage.addOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggle rule: tapping the direction that the feature already reports
                            // (read live from the feature, not from the image) sends Stop;
                            // otherwise it sends that direction.
                            if (mechanicalFeature.getState() == ShutterState.MechanicalStatus.Down) {
                                setDiffImageBack(context, ShutterState.MechanicalStatus.Stop, shutter_ImagePlus, shutter_MinesImage);
                                mechanicalIntRangeFeature.setValues(ShutterState.MechanicalStatus.Stop, emptyCallback, emptyCallback);

                            } else {
                                setDiffImageBack(context, ShutterState.MechanicalStatus.Down, shutter_ImagePlus, shutter_MinesImage);
                                mechanicalIntRangeFeature.setValues(ShutterState.MechanicalStatus.Down, emptyCallback, emptyCallback);
                            }
                        }
                    });

                    shutterPercentageImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // After a popup release has set isStop, this tap restores the normal
                            // fill image and sends Stop through the mechanical feature directly,
                            // instead of reopening the popup.
                            if (isStop) {
                                isStop = false;
                                imageView.setBackgroundResource(R.drawable.shutterfull);
                                mechanicalFeature.setFeature(ShutterState.MechanicalStatus.Stop, emptyCallback, emptyCallback);


                            } else
                               setPopupWithSeekBar(isSmallItem, context, mechanicalIntRangeFeature, imageView, shutter_ImagePlus, shutter_MinesImage);


                        }
                    });

                    shutter_ImagePlus.addOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mechanicalFeature.getState() == ShutterState.MechanicalStatus.Up) {
                                setDiffImageBack(context, ShutterState.MechanicalStatus.Stop, shutter_ImagePlus, shutter_MinesImage);
                                mechanicalIntRangeFeature.setValues(ShutterState.MechanicalStatus.Stop, emptyCallback, emptyCallback);
                            } else {
                                setDiffImageBack(context, ShutterState.MechanicalStatus.Up, shutter_ImagePlus, shutter_MinesImage);
                                mechanicalIntRangeFeature.setValues(ShutterState.MechanicalStatus.Up, emptyCallback, emptyCallback);
                            }
                        }
                    });

                    // Small items are ordered down, box, up.
                    view1.add(shutter_MinesImage);
                    view1.add(relativeLayout);
                    view1.add(shutter_ImagePlus);
                } else {
                    // Same initial highlight and sizing as the small-item path.
                    setDiffImageBack(context, mechanicalFeature.getState(), shutter_ImagePlus, shutter_MinesImage);
                    shutter_ImagePlus.addOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mechanicalFeature.getState() == ShutterState.MechanicalStatus.Up) {
                                setDiffImageBack(context, ShutterState.MechanicalStatus.Stop, shutter_ImagePlus, shutter_MinesImage);
                                mechanicalIntRangeFeature.setValues(ShutterState.MechanicalStatus.Stop, emptyCallback, emptyCallback);
                            } else {
                                setDiffImageBack(context, ShutterState.MechanicalStatus.Up, shutter_ImagePlus, shutter_MinesImage);
                                mechanicalIntRangeFeature.setValues(ShutterState.MechanicalStatus.Up, emptyCallback, emptyCallback);
                            }
                        }
                    });
                    shutterPercentageImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isStop) {
                                isStop = false;
                                imageView.setBackgroundResource(R.drawable.shutterfull);
                                mechanicalFeature.setFeature(ShutterState.MechanicalStatus.Stop, emptyCallback, emptyCallback);

                            } else
                                setPopupWithSeekBar(isSmallItem, context, mechanicalIntRangeFeature, imageView, shutter_ImagePlus, shutter_MinesImage);
                        }
                    });

                    shutter_MinesImage.addOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mechanicalFeature.getState() == ShutterState.MechanicalStatus.Down) {
                                setDiffImageBack(context, ShutterState.MechanicalStatus.Stop, shutter_ImagePlus, shutter_MinesImage);
                                mechanicalIntRangeFeature.setValues(ShutterState.MechanicalStatus.Stop, emptyCallback, emptyCallback);
                            } else {
                                setDiffImageBack(context, ShutterState.MechanicalStatus.Down, shutter_ImagePlus, shutter_MinesImage);
                                mechanicalIntRangeFeature.setValues(ShutterState.MechanicalStatus.Down, emptyCallback, emptyCallback);
                            }
                        }
                    });

                    // Large items are ordered up, box, down, which reverses the small-item order.
                    view1.add(shutter_ImagePlus);
                    view1.add(relativeLayout);
                    view1.add(shutter_MinesImage);
                }

                // All three views are returned as separate entries rather than wrapped in a
                // layout.
                views.addAll(view1);
            } else if (mechanicalFeature.getState() == ShutterState.MechanicalStatus.Down) {
                setParams(context, shutter_MinesImage, 28, 28, 0, 0, 5, 0, Gravity.LEFT);
                shutter_MinesImage.setBackgroundResource(R.drawable.shutter_down_press);
                views.add(shutter_MinesImage);
            } else if (mechanicalFeature.getState() == ShutterState.MechanicalStatus.Stop) {
                setParams(context, shutter_ImageStop, 28, 28, 0, 0, 5, 0, Gravity.LEFT);
                shutter_ImageStop.setBackgroundResource(R.drawable.shutter_stop_press);
                views.add(shutter_ImageStop);

            } else if (mechanicalFeature.getState() == ShutterState.MechanicalStatus.Percentage) {

                // Height 50 dp and width 70 dp for the bold percentage label.
                setParams(context, textView, 50, 70, 0, 0, 5, 0, Gravity.LEFT);
                textView.setText(Html.fromHtml("<b>" + mechanicalIntRangeFeature.textFormator(true, mechanicalIntRangeFeature.getValue()) + "</b>"));
                textView.setTextSize(22);
                textView.setTextColor(Color.WHITE);
                views.add(textView);
            } else if (mechanicalFeature.getState() == ShutterState.MechanicalStatus.Up) {
                // The up icon gets an 11-pixel right margin, where the other icons get 5.
                setParams(context, shutter_ImagePlus, 28, 28, 0, 0, 11, 0, Gravity.LEFT);
                shutter_ImagePlus.setBackgroundResource(R.drawable.shutter_up_press);
                views.add(shutter_ImagePlus);
            }
        } else if (f instanceof IntRangeFeature) {
            // The label is always the first entry. In the editable case, the seek bar follows it
            // as the second entry.
            TextView textView1 = new TextView(context);
            final SeekBar fillBar = new SeekBar(context);

            final IntRangeFeature intRangeFeature = (IntRangeFeature) f;
            textView1.setTextSize(22);
            textView1.setTextColor(Color.WHITE);
            views.add(textView1);
            if (f.isNull()) {
                // With no value, the label shows the feature's status string instead of a number.
                setParams(context, textView1, 35, 90, 0, WRAP_CONTENT, 6, 0, Gravity.LEFT);
                textView1.setText(intRangeFeature.getStrStatus());
            } else if (editable) {
                setParams(context, textView1, 30, 60, 0, 3, 0, 0, Gravity.LEFT);
                // As in the shutter slider, the maximum is set before the progress so that values
                // above 100 are kept.
                fillBar.setMax(intRangeFeature.getRange().getEndRange());
                fillBar.setVisibility(View.VISIBLE);
                setParams(context, fillBar, 30, 200);
                fillBar.setProgress(intRangeFeature.getValue());
                textView1.setText(Html.fromHtml("<b>" + intRangeFeature.textFormator(true, intRangeFeature.getValue()) + "</b>"));
                textView1.setTextSize(20);
                textView1.setTextColor(Color.WHITE);

                // The label tracks the drag, and the value is written only when the touch ends.
                fillBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int progress = 0;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int Progress, boolean isTouch) {
                        this.progress = Progress;
                        textView1.setText(intRangeFeature.textFormator(true, progress));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        intRangeFeature.setValue(seekBar.getProgress(), emptyCallback, emptyCallback);
                    }


                });
                views.add(fillBar);
            } else {
                // The read-only text comes from the no-argument-value formatter and is bold both
                // through HTML and through the typeface.
                textView1.setText(Html.fromHtml("<b>" + intRangeFeature.textFormator(false) + "</b>"));
                textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        } else if (f instanceof MechanicalFeature) {
            // A mechanical feature with no value shows only a disabled shutter icon.
            if (f.isNull()) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.shutter);
                imageView.setEnabled(false);
                setParams(context, imageView, 28, 28, 0, 0, 5, 0, Gravity.CENTER);
                views.add(imageView);
            } else {
                MyImageView shutter_ImagePlus = new MyImageView(context);
                MyImageView shutter_ImageStop = new MyImageView(context);
                MyImageView shutter_ImageMinus = new MyImageView(context);
                final MechanicalFeature mechanicalFeature = (MechanicalFeature) f;

                // Editable views are added as down, stop, up. updateView and the small-item
                // handlers address them by index 0, 1 and 2, so this order must not change.
                if (editable) {
                    //Design
                    setParams(context, shutter_ImageMinus, 40, 40, 5, 0, 5, 0, Gravity.LEFT);
                    shutter_ImageMinus.setBackgroundResource(R.drawable.shutter_down);

                    setParams(context, shutter_ImageStop, 35, 35, 0, 0, 5, 0, Gravity.LEFT);
                    shutter_ImageStop.setBackgroundResource(R.drawable.shutter_stop);

                    setParams(context, shutter_ImagePlus, 40, 40, 0, 0, 5, 0, Gravity.LEFT);
                    shutter_ImagePlus.setBackgroundResource(R.drawable.shutter_up);

                    //CLicks
                    views.add(shutter_ImageMinus);
                    views.add(shutter_ImageStop);
                    views.add(shutter_ImagePlus);

                    shutter_ImageStop.addOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The highlight updates first, then the command is sent through
                            // setFeature.
                            updateView(ShutterState.MechanicalStatus.Stop, true, views, context);
                            mechanicalFeature.setFeature(ShutterState.MechanicalStatus.Stop, emptyCallback, emptyCallback);
                        }
                    });

                    // Large items send Down or Up on every tap. updateView receives false here, so
                    // the stop background is reset to its normal image.
                    if (!isSmallItem) {
                        shutter_ImageMinus.addOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateView(ShutterState.MechanicalStatus.Down, false, views, context);
                                mechanicalFeature.setFeature(ShutterState.MechanicalStatus.Down, emptyCallback, emptyCallback);

                            }
                        });


                        shutter_ImagePlus.addOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateView(ShutterState.MechanicalStatus.Up, false, views, context);
                                mechanicalFeature.setFeature(ShutterState.MechanicalStatus.Up, emptyCallback, emptyCallback);
                            }
                        });
                        shutter_ImageStop.setVisibility(View.VISIBLE);
                    } else {
                        shutter_ImageMinus.addOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A second tap on a down button that is already pressed clears its
                                // flag and clicks the stop view at index 1, instead of sending
                                // Down again.
                                if (((MyImageView) views.get(0)).isClicked()) {
                                    ((MyImageView) views.get(0)).unClick();
                                    views.get(1).performClick();
                                } else {
                                    ((MyImageView) views.get(0)).Click();
                                    updateView(ShutterState.MechanicalStatus.Down, isSmallItem, views, context);
                                    mechanicalFeature.setFeature(ShutterState.MechanicalStatus.Down, emptyCallback, emptyCallback);
                                }
                            }
                        });


                        shutter_ImagePlus.addOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Mirrors the down handler for the up button at index 2.
                                if (((MyImageView) views.get(2)).isClicked()) {
                                    ((MyImageView) views.get(2)).unClick();
                                    views.get(1).performClick();
                                } else {
                                    ((MyImageView) views.get(2)).Click();
                                    updateView(ShutterState.MechanicalStatus.Up, isSmallItem, views, context);
                                    mechanicalFeature.setFeature(ShutterState.MechanicalStatus.Up, emptyCallback, emptyCallback);
                                }
                            }
                        });

                        // On small items updateView never changes the background at index 1, so
                        // this line_to image stays in place of the stop icon.
                        shutter_ImageStop.setBackgroundResource(R.drawable.line_to);
                    }
                    // Brings the initial highlight and clicked flags in line with the feature's
                    // current state, after all the listeners are attached.
                    updateView(mechanicalFeature.getState(), isSmallItem, views, context);

                } else if (mechanicalFeature.getState() == ShutterState.MechanicalStatus.Down) {
                    setParams(context, shutter_ImageMinus, 28, 28, 0, 0, 5, 0, Gravity.LEFT);
                    shutter_ImageMinus.setBackgroundResource(R.drawable.shutter_down_press);
                    views.add(shutter_ImageMinus);
                } else if (mechanicalFeature.getState() == ShutterState.MechanicalStatus.Stop) {
                    setParams(context, shutter_ImageStop, 28, 28, 0, 0, 5, 0, Gravity.LEFT);
                    shutter_ImageStop.setBackgroundResource(R.drawable.shutter_stop_press);
                    views.add(shutter_ImageStop);
                } else {
                    setParams(context, shutter_ImagePlus, 28, 28, 0, 0, 11, 0, Gravity.LEFT);
                    shutter_ImagePlus.setBackgroundResource(R.drawable.shutter_up_press);
                    views.add(shutter_ImagePlus);
                }
            }
        }
        return views;
    }

    /**
     * The work is posted through runOnUiThread, so the context must be an Activity, or the cast
     * throws. The list must hold MyImageView instances at indices 0 to 2, in the order down, stop,
     * up.
     */
    private static void updateView(ShutterState.MechanicalStatus state, boolean isSmallItem, List<View> views, Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A null state leaves every background and flag unchanged.
                if (state != null)
                    switch (state) {
                        case Down:
                            views.get(0).setBackgroundResource(R.drawable.shutter_down_press);
                            views.get(2).setBackgroundResource(R.drawable.shutter_up);
                            if (!isSmallItem)
                                views.get(1).setBackgroundResource(R.drawable.shutter_stop);
                            ((MyImageView) views.get(0)).Click();
                            ((MyImageView) views.get(2)).unClick();
                            ((MyImageView) views.get(1)).unClick();
                            break;
                        // Percentage and Stop produce the same result: both arrows unpressed and
                        // the stop view marked clicked.
                        case Percentage:
                            views.get(0).setBackgroundResource(R.drawable.shutter_down);
                            views.get(2).setBackgroundResource(R.drawable.shutter_up);
                            if (!isSmallItem)
                                views.get(1).setBackgroundResource(R.drawable.shutter_stop);
                            ((MyImageView) views.get(0)).unClick();
                            ((MyImageView) views.get(2)).unClick();
                            ((MyImageView) views.get(1)).Click();
                            break;
                        case Up:
                            views.get(0).setBackgroundResource(R.drawable.shutter_down);
                            views.get(2).setBackgroundResource(R.drawable.shutter_up_press);
                            if (!isSmallItem)
                                views.get(1).setBackgroundResource(R.drawable.shutter_stop);
                            ((MyImageView) views.get(0)).unClick();
                            ((MyImageView) views.get(2)).Click();
                            ((MyImageView) views.get(1)).unClick();
                            break;

                        case Stop:
                            views.get(0).setBackgroundResource(R.drawable.shutter_down);
                            views.get(2).setBackgroundResource(R.drawable.shutter_up);
                            if (!isSmallItem)
                                views.get(1).setBackgroundResource(R.drawable.shutter_stop);
                            ((MyImageView) views.get(0)).unClick();
                            ((MyImageView) views.get(2)).unClick();
                            ((MyImageView) views.get(1)).Click();
                            break;
                    }
            }
        });
    }

    /**
     * height and width are in dp and scaled by screen density. The optional extras are left, top,
     * right and bottom margins in raw pixels, followed by a gravity.
     */
    public static void setParams(Context context, View view, int height, int width, int... array) {
        // The 50 passed here is replaced, because both dimensions are overwritten below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, 50));
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates. For example, 55 dp at density 2.0 gives 110 pixels, and 25 dp at
        // density 1.5 gives 37 pixels.
        layoutParams.height = (int) (height * density);
        layoutParams.width = (int) (width * density);
        // Fewer than four extras sets no margins. Gravity is applied only when exactly five extras
        // are given.
        if (array != null && array.length >= 4) {
            layoutParams.setMargins(array[0], array[1], array[2], array[3]);
            if (array.length == 5)
                layoutParams.gravity = array[4];
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Same sizing as setParams, but it produces RelativeLayout parameters for views inside a
     * RelativeLayout, and it takes no gravity.
     */
    public static void setRelativeLayoutParams(Context context, View view, int height, int width, int... array) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(WRAP_CONTENT, 50));
        float density = context.getResources().getDisplayMetrics().density;
        layoutParams.height = (int) (height * density);
        layoutParams.width = (int) (width * density);
        if (array != null && array.length >= 4)
            layoutParams.setMargins(array[0], array[1], array[2], array[3]);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Sets the slider layout's three backgrounds. Only the selected direction shows its selected
     * arrow, and only Stop presses the stop icon.
     */
    public static void setUpdateImageBack(ShutterState.MechanicalStatus state, MyImageView shutterImagePlus, MyImageView shutterImageStop, MyImageView shutterImageMines) {

        if (state == null)
            state = ShutterState.MechanicalStatus.Percentage;

        switch (state) {
            case Up:
                shutterImagePlus.setBackgroundResource(R.drawable.arrow_up_selected);
                shutterImageMines.setBackgroundResource(R.drawable.arrow_down_not_selected);
                shutterImageStop.setBackgroundResource(R.drawable.shutter_stop);
                break;
            case Down:
                shutterImagePlus.setBackgroundResource(R.drawable.arrow_up_not_selected);
                shutterImageMines.setBackgroundResource(R.drawable.arrow_down_selected);
                shutterImageStop.setBackgroundResource(R.drawable.shutter_stop);
                break;
            case Stop:
                shutterImagePlus.setBackgroundResource(R.drawable.arrow_up_not_selected);
                shutterImageMines.setBackgroundResource(R.drawable.arrow_down_not_selected);
                shutterImageStop.setBackgroundResource(R.drawable.shutter_stop_press);

                break;
            case Percentage:
                shutterImagePlus.setBackgroundResource(R.drawable.arrow_up_not_selected);
                shutterImageMines.setBackgroundResource(R.drawable.arrow_down_not_selected);
                shutterImageStop.setBackgroundResource(R.drawable.shutter_stop);
                break;
        }
    }

    /**
     * Two-arrow variant used by the compact layout. It also resizes both arrows, so calling it
     * again keeps them at 32 dp.
     */
    public static void setDiffImageBack(Context c, ShutterState.MechanicalStatus state, ImageView shutterImagePlus, ImageView shutterMinusImage) {
        if (state == null)
            state = ShutterState.MechanicalStatus.Percentage;

        setParams(c, shutterImagePlus, 32, 32, 5, 5, 5, 5, Gravity.CENTER);
        setParams(c, shutterMinusImage, 32, 32, 5, 5, 5, 5, Gravity.CENTER);


        // Stop and Percentage look the same here, because both arrows are unselected and no stop
        // view is managed.
        switch (state) {
            case Up:
                shutterImagePlus.setBackgroundResource(R.drawable.arrow_up_selected);
                shutterMinusImage.setBackgroundResource(R.drawable.arrow_down_not_selected);
                break;
            case Down:
                shutterImagePlus.setBackgroundResource(R.drawable.arrow_up_not_selected);
                shutterMinusImage.setBackgroundResource(R.drawable.arrow_down_selected);
                break;
            case Stop:
                shutterImagePlus.setBackgroundResource(R.drawable.arrow_up_not_selected);
                shutterMinusImage.setBackgroundResource(R.drawable.arrow_down_not_selected);
                break;
            case Percentage:
                shutterImagePlus.setBackgroundResource(R.drawable.arrow_up_not_selected);
                shutterMinusImage.setBackgroundResource(R.drawable.arrow_down_not_selected);
                break;
        }
    }

    /**
     * Shows a dialog holding up and down icons, a seek bar and a label. Releasing the bar resizes
     * and greys the fill image of the calling box, marks isStop, and sends the new value.
     */
    public static void setPopupWithSeekBar(Boolean isSmallItem, Context context, final MechanicalIntRangeFeature mechanicalIntRangeFeature, final ImageView imageView, ImageView shutter_ImagePlus, ImageView shutter_MinesImage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LinearLayout linearLayout = new LinearLayout(context);
        TextView textView = new TextView(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundResource(R.drawable.selected_shutter_cell_shape);
        final SeekBar seekBar = new SeekBar(context);
        final ImageView sub = new ImageView(context);
        final ImageView plus = new ImageView(context);

        // Seek bar 30 by 170 dp. Every view gets the same raw-pixel margins of 5, 30, 5 and 20,
        // with no gravity.
        setParams(context, seekBar, 30, 170, 5, 30, 5, 20);
        setParams(context, textView, 60, 60, 5, 30, 5, 20);
        setParams(context, plus, 30, 30, 5, 30, 5, 20);
        setParams(context, sub, 30, 30, 5, 30, 5, 20);
        // Falls back to zero and "0%" if reading or formatting the current value throws.
        try {
            seekBar.setProgress(mechanicalIntRangeFeature.getValue());
            textView.setText(Html.fromHtml("<b>" + mechanicalIntRangeFeature.textFormator(true, mechanicalIntRangeFeature.getValue()) + "</b>"));
        } catch (Exception e) {
            seekBar.setProgress(0);
            textView.setText("0%");
        }

        textView.setTextSize(22);
        textView.setTextColor(Color.WHITE);

        seekBar.setMax(mechanicalIntRangeFeature.getRange().getEndRange());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int Progress, boolean isTouch) {
                // Every progress change clears both arrow highlights in the compact layout, since
                // a position is a Percentage command.
                setDiffImageBack(context, ShutterState.MechanicalStatus.Percentage, shutter_ImagePlus, shutter_MinesImage);
                this.progress = Progress;

                textView.setText(mechanicalIntRangeFeature.textFormator(true, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Uses the same formula as the initial fill. For example, progress 62 gives 2790 /
                // 31 = 90 dp.
                setRelativeLayoutParams(context, imageView, seekBar.getProgress() * 45 / 31, 45);
                // Arms the shared flag so that the next tap on any percentage frame sends Stop and
                // restores the normal fill image.
                isStop = true;
                imageView.setBackgroundResource(R.drawable.shutterfullgray);
                mechanicalIntRangeFeature.setValue(seekBar.getProgress(), emptyCallback, emptyCallback);
            }
        });

        plus.setBackgroundResource(R.drawable.shutter_up);
        sub.setBackgroundResource(R.drawable.shutter_down);


        // The dialog row runs up icon, seek bar, label, down icon.
        linearLayout.addView(plus);
        linearLayout.addView(seekBar);
        linearLayout.addView(textView);
        linearLayout.addView(sub);
        builder.setView(linearLayout);
        builder.show();
    }

}
