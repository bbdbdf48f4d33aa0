/*
 * Shows the detail screen for one logical device taken from LogicalDWidgetHolder. The screen has a
 * collapsing app bar with a colored header, the device image, an editable name, a favorite toggle,
 * a connectivity indicator and a last-activity label, above a recycler of feature bars. onCreate
 * wires the views, then setColorsForWidgetData picks a three-shade palette from the device type;
 * that palette later colors the status bar, toolbar, header, edit button and the feature rows
 * built in getDataSet. startEditMode and cancelEditMode share editMode and oldTitle, and a changed
 * name is sent to DeviceManager. A DeviceManager callback, registered under one key and removed in
 * onDestroy, rebuilds the list unless a mechanical range widget reports work in progress.
 */
package com.home.smarthome;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.Factories.FeatureTimeLabelFactory;
import com.home.Factories.FeatureWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.entities.ActionData;
import com.home.entities.ConnectivityRate;
import com.home.entities.Features.BooleanFeature;
import com.home.entities.Features.Feature;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorBrown;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorGreen;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorIndigo;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorOrange;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorPink;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorPurple;
import com.home.entities.MindoLifeColors.MaterialDesignColors.MaterialDesignColorRed;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.ContentBarListRecyclerViewWrapper;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets.FeatureBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets.MechanicalIntRangeFeatureBarWidget;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.FeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.GraphChartFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.MechanicalIntRangeFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalBoilerWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalContactSensorWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalMultiSwitchWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalOnOffSwitchWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalPlugWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalSensorWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalShutterWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalThermostatWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.holders.LogicalDWidgetHolder;
import com.home.entities.interfaces.SCCallback;
import com.home.services.DeviceManager;
import com.home.services.FavoritesManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.steamcrafted.loadtoast.LoadToast;

/**
 * Acts as the delegate of the feature list's adapter, supplying rows, view type indices and
 * binding. It also listens to app bar offsets so it can show the small device icon only when the
 * header is collapsed.
 */
public class BaseLogicalDeviceDetailActivity extends MindolifeActivity
        implements MindoLifeWidgetAdapter.WidgetAdapterDelegate, AppBarLayout.OnOffsetChangedListener {
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbarLayout;
    ContentBarListRecyclerViewWrapper recycler;
    ActionBar actionBar;

    Menu menu;

    RelativeLayout deviceColorArea;
    ImageView deviceImage;
    ImageView deviceIcon;
    ImageView indicator;
    EditText titleEditText;
    Button editButton;
    TextView lastTimeTextView;
    InputMethodManager imm;
    Button backButton;
    Button favoriteButton;
    /**
     * Progress toast shown while a favorite change runs; its progress color comes from the
     * device's background color in setColorsForWidgetData.
     */
    LoadToast toast;

    /**
     * The device shown on this screen, set in onCreate from the shared holder and read by the
     * layout, color, edit, label and data-set code.
     */
    private LogicalDeviceWidgetData widgetData;

    /**
     * Last app bar state, so onStateChanged runs only on a transition; because it starts as IDLE,
     * a first offset of 0 counts as a change to EXPANDED.
     */
    private State currentState = State.IDLE;

    /**
     * Three color resource IDs, in the order of the 200, 500 and 900 shades. Index 0 fills the
     * device image, 1 the header area and feature rows, 2 the status bar, toolbar and edit button.
     * setupEditDrawable and getDataSet read it, so it must be filled first.
     */
    private int[] colors;

    /**
     * Set from the in-progress callback of mechanical int range bar widgets in onBind; while true,
     * DeviceManager notifications do not rebuild the list.
     */
    private boolean inProcess = false;

    /**
     * Pixel sizes converted once from dp: the device image is a 100dp circle with a 4dp ring
     * around a 50dp icon, and the edit button is a 45dp circle around a 24dp icon.
     */
    private final int DEVICE_IMAGE_STROKE_WIDTH = Utils.convertDpToPx(4);
    private final int DEVICE_IMAGE_DIMENSION = Utils.convertDpToPx(100);
    private final int INNER_DEVICE_IMAGE_DIMENSION = Utils.convertDpToPx(50);
    private final int EDIT_DRAWABLE_DIMENSION = Utils.convertDpToPx(45);
    private final int INNER_EDIT_DRAWABLE_DIMENSION = Utils.convertDpToPx(24);

    /**
     * Key under which the refresh callback is registered with DeviceManager in onCreate and
     * removed in onDestroy.
     */
    private final String LOGICAL_DEVICE = "Logical Device";

    /**
     * True while the title EditText is showing; the edit button and onBackPressed use it to choose
     * between ending edit mode and their normal action.
     */
    private boolean editMode;
    /**
     * Title captured when edit mode starts; cancelEditMode saves a rename only when the edited
     * text differs from it.
     */
    private String oldTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abstract_logical_device_detail);

        editMode = false;

        // Takes the device from the shared holder; onBackPressed calls retrieve on the same holder
        // when the screen is left.
        if (widgetData == null)
            widgetData = LogicalDWidgetHolder.getInstance().retrieveAndKeep();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The toast is given the configuration's layout direction.
        toast = new LoadToast(this, getResources().getConfiguration().getLayoutDirection());

        appBarLayout = (AppBarLayout)findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(this);

        collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(widgetData.getName());

        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.md_white));

        Toolbar toolbar = (Toolbar)findViewById(R.id.collapsed_tooolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        // Elevation is applied only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            actionBar.setElevation(Utils.convertDpToPx(4));

        deviceIcon = (ImageView)findViewById(R.id.device_icon);

        deviceImage = (ImageView)findViewById(R.id.device_image);
        deviceColorArea = (RelativeLayout)findViewById(R.id.device_color_area);

        titleEditText = (EditText)findViewById(R.id.title_edit_text);
        titleEditText.setMaxLines(1);
        titleEditText.setSingleLine();
        // Names are kept to one line of at most 18 characters.
        titleEditText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(18) });
        // The delete icon is given fixed 50x50 px bounds at the end of the field; the touch
        // listener below uses those bounds for its hit test.
        Drawable x = getResources().getDrawable(R.drawable.delete_black);
        x.setBounds(0, 0, 50, 50);
        titleEditText.setCompoundDrawables(null, null, x, null);
        titleEditText.setCompoundDrawablePadding(10);
        titleEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        titleEditText.setBackgroundResource(R.color.zxing_transparent);

        // Tapping the delete icon at the right end of the field clears the title
        titleEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The test compares the raw X of the release with the field's right edge,
                    // minus the icon width, plus three times the 10 px drawable padding. For
                    // example, with right = 1000 and a 50 px icon, a release at x >= 980 clears
                    // the text and consumes the event. Any other touch returns false and gets
                    // normal handling.
                    if (event.getRawX() >= (titleEditText.getRight() - titleEditText.getCompoundDrawables()[2].getBounds().width()) + titleEditText.getCompoundDrawablePadding() * 3) {
                        titleEditText.setText("");
                        return true;
                    }
                }

                return false;
            }
        });
        // Any focus loss, including the one dispatchTouchEvent causes, ends edit mode and may save
        // the name.
        titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    cancelEditMode();
            }
        });

        editButton = (Button)findViewById(R.id.edit_button);
        // The same button toggles edit mode; while editing, its icon is the confirm drawable set
        // by setupEditDrawable(true).
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editMode) {
                    startEditMode();
                } else {
                    cancelEditMode();
                }
            }
        });

        lastTimeTextView = (TextView)findViewById(R.id.last_time_text_view);
        // The label is computed once at creation from the device's features and action log.
        changeLastTimeText();

        indicator = (ImageView)findViewById(R.id.indicator);

        // With status Ok the indicator keeps its layout image. Error and Warning swap in the
        // no-connectivity and low-connectivity icons.
        ConnectivityRate.Status status = widgetData.getStatus();
        if (status != ConnectivityRate.Status.Ok)
        if (status == ConnectivityRate.Status.Error) {
            indicator.setImageResource(R.drawable.no_connectivity_material);
        } else if (status == ConnectivityRate.Status.Warning) {
            indicator.setImageResource(R.drawable.low_connectivity_material);
        }

        backButton = (Button)findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        favoriteButton = (Button)findViewById(R.id.favorite_button);
        // The starting icon reflects FavoritesManager's current answer for this device.
        if (FavoritesManager.getInstance().isDeviceFavorite(widgetData))
            favoriteButton.setBackgroundResource(R.drawable.favorite_icon_white);
        else
            favoriteButton.setBackgroundResource(R.drawable.favorites_icon);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change runs on a worker thread. The thread shows the toast on the UI thread,
                // adds or removes the favorite depending on the current state, then blocks on the
                // latch until one of the callbacks counts it down.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final CountDownLatch latch = new CountDownLatch( 1 );

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast.show();
                            }
                        });

                        // Whether to add or remove is decided from FavoritesManager at tap time,
                        // not from the button's icon.
                        if (FavoritesManager.getInstance().isDeviceFavorite(widgetData)) {
                            FavoritesManager.getInstance().removeFavoriteDevice(widgetData, new Utils.ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            favoriteButton.setBackgroundResource(R.drawable.favorites_icon);
                                            toast.success();
                                        }
                                    });
                                    // The latch is released right after posting the icon update,
                                    // so the worker thread may end before that update has run on
                                    // the UI thread.
                                    latch.countDown();
                                }

                                @Override
                                public void onFailure(String result) {
                                    latch.countDown();
                                    toast.error();
                                }
                            });
                        } else {
                            FavoritesManager.getInstance().addFavoriteDevice(widgetData, new Utils.ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            favoriteButton.setBackgroundResource(R.drawable.favorite_icon_white);
                                            toast.success();
                                        }
                                    });
                                    latch.countDown();
                                }

                                @Override
                                public void onFailure(String result) {
                                    latch.countDown();
                                    toast.error();
                                }
                            });
                        }

                        try {
                            latch.await();
                        } catch (InterruptedException ex) {
                        }
                    }
                }).start();
            }
        });

        // Must come after actionBar, deviceColorArea, deviceImage, deviceIcon, editButton and
        // toast are assigned, because it paints all of them. It must also come before the recycler
        // wrapper is built, because getDataSet reads colors.
        setColorsForWidgetData();

        // The wrapper receives this activity as its WidgetAdapterDelegate, which is implemented by
        // getDataSet, getWidgetClassIndex, onBind and the drag methods below.
        recycler = new ContentBarListRecyclerViewWrapper(this, (RecyclerView) findViewById(R.id.features_recycler), this);
        // Each DeviceManager notification rebuilds the list through updateDataSet, except while
        // inProcess is true.
        DeviceManager.getInstance().registerCallback(LOGICAL_DEVICE, new SCCallback() {
            @Override
            public void doJob(boolean fromBackgroundThread) {
                if (inProcess)
                    return;

                recycler.updateDataSet();
            }
        });
    }

    /**
     * Replaces the collapsing title with the EditText. The title is read into oldTitle before it
     * is disabled, so cancelEditMode can tell whether anything changed. The cursor is placed after
     * setText has filled the field, so it lands at the end of the old name. The layout then
     * scrolls down 75dp.
     */
    public void startEditMode() {
        editMode = true;
        titleEditText.setVisibility(View.VISIBLE);
        oldTitle = collapsingToolbarLayout.getTitle().toString();
        collapsingToolbarLayout.setTitleEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        setupEditDrawable(true);
        titleEditText.setText(oldTitle);
        titleEditText.requestFocus();
        imm.showSoftInput(titleEditText, 0);
        titleEditText.setSelection(titleEditText.getText().length());
        findViewById(R.id.overall_device_detail_layout).scrollTo(0, Utils.convertDpToPx(75));
    }

    /**
     * Ends edit mode whether it is reached from the button, from back, or from focus loss. The
     * keyboard is hidden and the scroll reset every time, but the name is saved only when the text
     * differs from oldTitle.
     */
    public void cancelEditMode() {
        editMode = false;
        titleEditText.setVisibility(View.INVISIBLE);
        String editedTitle = titleEditText.getText().toString();
        // An empty field becomes one space. For example, clearing "Lamp" gives " ", which differs
        // from "Lamp", so " " is stored as the device name and sent through updateDeviceName.
        if (editedTitle.equals(""))
            editedTitle += " ";
        collapsingToolbarLayout.setTitle(editedTitle);
        collapsingToolbarLayout.setTitleEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        setupEditDrawable(false);
        imm.hideSoftInputFromWindow(findViewById(R.id.overall_device_detail_layout).getWindowToken(), 0);
        findViewById(R.id.overall_device_detail_layout).scrollTo(0, 0);

        if (!editedTitle.equals(oldTitle)) {
            // The logical device is renamed in place before DeviceManager is told which id
            // changed.
            widgetData.getLogicalDevice().setName(editedTitle);
            DeviceManager.getInstance().updateDeviceName(widgetData.getId());
        }
    }

    // Shows when the device's "last time" feature last changed, falling back to the action log
    public void changeLastTimeText() {
        // Records whether a label was written; each later stage runs only while it is still false.
        boolean isSetUp = false;

        // First stage: only the first device feature whose type equals lastTimeFeature is
        // examined, because of the break after its block.
        for (Feature feature : widgetData.getFeatures()) {
            if (feature.getType() == widgetData.lastTimeFeature) {
                if (feature instanceof BooleanFeature) {
                    // This stage labels only a boolean feature whose current value is true; in
                    // every other case the label is left to the action-log stages below.
                    if (((BooleanFeature)feature).getValue().getRealBoolean()) {
                        ArrayList<ActionData> actions;

                        if (widgetData.getActionLog() != null) {
                            actions = widgetData.getActionLog().getAction();

                            // Searches the log in list order for the first action where the same
                            // feature id changed to true, and labels the text with that action's
                            // time.
                            for (ActionData action : actions) {
                                for (Feature actionFeature : action.getState().getFeatures()) {
                                    if (feature.getId() == actionFeature.getId())
                                        if (actionFeature.isChanged)
                                        if (actionFeature instanceof BooleanFeature)
                                        if (((BooleanFeature) actionFeature).getValue().getRealBoolean()) {
                                            lastTimeTextView.setText(FeatureTimeLabelFactory.Create(actionFeature, action.getTime(), false, true));
                                            isSetUp = true;
                                            break;
                                    }
                                }

                                if (isSetUp)
                                    break;
                            }
                        }

                        // Without such an action, the label uses the time of the last log entry,
                        // or the current time when the log is missing or empty.
                        if (!isSetUp) {
                            Date lastTime = new Date();

                            if (widgetData.getActionLog() != null) {
                                if (!widgetData.getActionLog().getAction().isEmpty()) {
                                    lastTime = widgetData.getActionLog().getAction().get(widgetData.getActionLog().getAction().size() - 1).getTime();
                                }
                            }

                            lastTimeTextView.setText(FeatureTimeLabelFactory.Create(feature, lastTime, true, true));
                            isSetUp = true;
                        }
                    }
                }

                break;
            }
        }

        // Second stage, reached when the first did not label: find the first action whose first
        // lastTimeFeature-type feature changed and is not a boolean with value true.
        if (!isSetUp) {
            if (widgetData.getActionLog() != null) {
                ArrayList<ActionData> actions;
                actions = widgetData.getActionLog().getAction();

                for (ActionData action : actions) {
                    for (Feature actionFeature : action.getState().getFeatures()) {
                        if (actionFeature.getType() == widgetData.lastTimeFeature) {
                            if (actionFeature.isChanged) {
                                if (!(actionFeature instanceof BooleanFeature)
                                        || !((BooleanFeature) actionFeature).getValue().getRealBoolean()) {
                                    lastTimeTextView.setText(FeatureTimeLabelFactory.Create(actionFeature, action.getTime(), false, false));
                                    isSetUp = true;
                                }
                            }

                            // Within one action, only the first feature of that type is checked,
                            // whether or not it qualifies.
                            break;
                        }
                    }

                    if (isSetUp)
                        break;
                }

                // Third stage: fall back to the last log entry, using its first feature of that
                // type if that feature is not a true boolean, labeled with that entry's time.
                if (!isSetUp) {
                    if (!actions.isEmpty()) {
                        ActionData lastActionData = actions.get(actions.size() - 1);

                        for (Feature feature : lastActionData.getState().getFeatures()) {
                            if (feature.getType() == widgetData.lastTimeFeature) {
                                if (!(feature instanceof BooleanFeature)
                                        || !((BooleanFeature) feature).getValue().getRealBoolean()) {
                                    lastTimeTextView.setText(FeatureTimeLabelFactory.Create(feature, lastActionData.getTime(), true, false));
                                    isSetUp = true;
                                }
                                break;
                            }
                        }
                    }
                }

                // When a log exists but nothing matched, the no-history string is shown. When
                // there is no log at all, the text view keeps its previous text.
                if (!isSetUp)
                    lastTimeTextView.setText(StringHolder.getInstance().getString("device_has_no_history"));
            }
        }
    }

    /**
     * While editing, back only ends edit mode, so a second press is needed to leave. On leaving,
     * retrieve is called on the holder that onCreate read the device from.
     */
    @Override
    public void onBackPressed() {
        if (!editMode) {
            super.onBackPressed();

            LogicalDWidgetHolder.getInstance().retrieve();
        } else {
            cancelEditMode();
        }
    }

    /**
     * Maps the vertical offset to a State: 0 is EXPANDED, an absolute offset at or beyond the
     * total scroll range is COLLAPSED, and anything between is IDLE. For example, with a 300 px
     * range, offsets 0, -150 and -300 give EXPANDED, IDLE and COLLAPSED. onStateChanged fires only
     * when the new state differs from currentState.
     */
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0) {
            if (currentState != State.EXPANDED)
                onStateChanged(appBarLayout, State.EXPANDED);
            currentState = State.EXPANDED;
        }
        else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != State.COLLAPSED)
                onStateChanged(appBarLayout, State.COLLAPSED);
            currentState = State.COLLAPSED;
        }
        else {
            if (currentState != State.IDLE)
                onStateChanged(appBarLayout, State.IDLE);
            currentState = State.IDLE;
        }
    }

    /**
     * The small device icon is visible only in COLLAPSED; EXPANDED and IDLE hide it.
     */
    private void onStateChanged(AppBarLayout appBarLayout, State newState) {
        if (newState == State.COLLAPSED) {
            deviceIcon.setVisibility(View.VISIBLE);
        } else if (newState == State.EXPANDED) {
            deviceIcon.setVisibility(View.INVISIBLE);
        } else if (newState == State.IDLE) {
            deviceIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the shade trio from the concrete widget data type, then paints the status bar,
     * toolbar, header area, edit button, device image and icon, and the toast's progress color. A
     * multi-switch takes the palette of its main widget data through a recursive call, which
     * paints once. The outer call then paints again with the same colors and uses the
     * multi-switch's own background color for the toast. A null argument paints nothing.
     */
    private void setColorsForWidgetData(WidgetData data) {
        colors = new int[3];

        if (data != null) {
            if (data instanceof LogicalBoilerWidgetData) {
                colors = new int[] {
                        MaterialDesignColorOrange.Shade.ORANGE_200.getColor(),
                        MaterialDesignColorOrange.Shade.ORANGE_500.getColor(),
                        MaterialDesignColorOrange.Shade.ORANGE_900.getColor()
                };
            } else if (data instanceof LogicalPlugWidgetData) {
                colors = new int[] {
                        MaterialDesignColorIndigo.Shade.INDIGO_200.getColor(),
                        MaterialDesignColorIndigo.Shade.INDIGO_500.getColor(),
                        MaterialDesignColorIndigo.Shade.INDIGO_900.getColor()
                };
            } else if (data instanceof LogicalOnOffSwitchWidgetData) {
                colors = new int[] {
                        MaterialDesignColorPurple.Shade.PURPLE_200.getColor(),
                        MaterialDesignColorPurple.Shade.PURPLE_500.getColor(),
                        MaterialDesignColorPurple.Shade.PURPLE_900.getColor()
                };
            } else if (data instanceof LogicalSensorWidgetData) {
                colors = new int[] {
                        MaterialDesignColorPink.Shade.PINK_200.getColor(),
                        MaterialDesignColorPink.Shade.PINK_500.getColor(),
                        MaterialDesignColorPink.Shade.PINK_900.getColor()
                };
            } else if (data instanceof LogicalContactSensorWidgetData) {
                colors = new int[] {
                        MaterialDesignColorBrown.Shade.BROWN_200.getColor(),
                        MaterialDesignColorBrown.Shade.BROWN_500.getColor(),
                        MaterialDesignColorBrown.Shade.BROWN_900.getColor()
                };
            } else if (data instanceof LogicalShutterWidgetData) {
                colors = new int[] {
                        MaterialDesignColorGreen.Shade.GREEN_200.getColor(),
                        MaterialDesignColorGreen.Shade.GREEN_500.getColor(),
                        MaterialDesignColorGreen.Shade.GREEN_900.getColor()
                };
            } else if (data instanceof LogicalThermostatWidgetData) {
                colors = new int[] {
                        MaterialDesignColorRed.Shade.RED_200.getColor(),
                        MaterialDesignColorRed.Shade.RED_500.getColor(),
                        MaterialDesignColorRed.Shade.RED_900.getColor()
                };
            } else if (data instanceof LogicalMultiSwitchWidgetData) {
                setColorsForWidgetData(((LogicalMultiSwitchWidgetData)data).getMainWidgetData());
            }

            // The status bar color can be set only on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(colors[2]));
            }

            // The dark shade goes on the toolbar and the mid shade behind the device image area.
            ColorDrawable toolbarDrawable = new ColorDrawable();
            toolbarDrawable.setColor(getResources().getColor(colors[2]));
            actionBar.setBackgroundDrawable(toolbarDrawable);

            ColorDrawable areaColorDrawable = new ColorDrawable();
            areaColorDrawable.setColor(getResources().getColor(colors[1]));
            deviceColorArea.setBackgroundDrawable(areaColorDrawable);

            setupEditDrawable(false);

            // The large image and the collapsed-bar icon get separate drawables built from the
            // light shade. setupDeviceDrawable takes the icon from the activity's widgetData, not
            // from the data argument, so a multi-switch keeps its own icon.
            deviceImage.setImageDrawable(setupDeviceDrawable(colors[0]));
            deviceIcon.setImageDrawable(setupDeviceDrawable(colors[0]));

            toast.setProgressColor(getResources().getColor(data.getBgColorResId()));
        }
    }

    private void setColorsForWidgetData() {
        setColorsForWidgetData(widgetData);
    }

    /**
     * Builds three layers: a white 100dp circle, a circle in the given color inset by the 4dp
     * stroke on every side so a white ring shows, and the device icon inset by (100 - 50) / 2 =
     * 25dp per side so it fills the central 50dp. The parameter is a color resource ID and is
     * resolved with getColor.
     */
    private LayerDrawable setupDeviceDrawable(int backgroundColorId) {
        Drawable[] layerDrawables = new Drawable[3];
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(DEVICE_IMAGE_DIMENSION, DEVICE_IMAGE_DIMENSION);
        drawable.setColor(getResources().getColor(R.color.md_white));

        GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setShape(GradientDrawable.OVAL);
        drawable2.setSize(DEVICE_IMAGE_DIMENSION - DEVICE_IMAGE_STROKE_WIDTH, DEVICE_IMAGE_DIMENSION - DEVICE_IMAGE_STROKE_WIDTH);
        drawable2.setColor(getResources().getColor(backgroundColorId));
        layerDrawables[0] = drawable;
        layerDrawables[1] = drawable2;
        layerDrawables[2] = getResources().getDrawable(widgetData.getIconResId());

        LayerDrawable layerDrawable = new LayerDrawable(layerDrawables);
        int inset = (DEVICE_IMAGE_DIMENSION - INNER_DEVICE_IMAGE_DIMENSION) / 2;
        layerDrawable.setLayerInset(2, inset, inset, inset, inset);
        layerDrawable.setLayerInset(1, DEVICE_IMAGE_STROKE_WIDTH, DEVICE_IMAGE_STROKE_WIDTH, DEVICE_IMAGE_STROKE_WIDTH, DEVICE_IMAGE_STROKE_WIDTH);
        return layerDrawable;
    }

    /**
     * Paints the edit button as a circle in the dark shade at alpha 178 of 255, about 70% opaque.
     * Its icon is inset by half of the 21dp difference on each side, with integer division of the
     * pixel values. forTitle chooses the confirm icon for edit mode and the edit icon otherwise.
     * It reads colors, so it must run after setColorsForWidgetData.
     */
    private void setupEditDrawable(boolean forTitle) {
        Drawable[] layerDrawables = new Drawable[2];
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(EDIT_DRAWABLE_DIMENSION, EDIT_DRAWABLE_DIMENSION);
        drawable.setColor(getResources().getColor(colors[2]));
        drawable.setAlpha(178);

        layerDrawables[0] = drawable;
        layerDrawables[1] = getResources().getDrawable(forTitle ? R.drawable.confirm_white : R.drawable.edit_white_material);

        LayerDrawable layerDrawable = new LayerDrawable(layerDrawables);
        int inset = (EDIT_DRAWABLE_DIMENSION - INNER_EDIT_DRAWABLE_DIMENSION) / 2;
        layerDrawable.setLayerInset(1, inset, inset, inset, inset);
        editButton.setBackgroundDrawable(layerDrawable);
    }

    /**
     * Binds feature rows only: the widget gets its data and state and a 4dp corner radius, and a
     * parameter error is printed. A mechanical int range bar also reports progress, and each
     * success value becomes inProcess; failures are ignored.
     */
    @Override
    public void onBind(MindoLifeWidget mindoLifeWidget, WidgetData widgetData, MindoLifeWidget.WidgetState widgetState) {
        if (widgetData instanceof FeatureWidgetData) {
            try {
                mindoLifeWidget.setWidgetData(widgetData, widgetState);
                ((FeatureBarWidget)mindoLifeWidget).setCornerRadius(Utils.convertDpToPx(4));
            } catch (MindoLifeWidget.WidgetParameterException ex) {
                ex.printStackTrace();
            }

            if (widgetData instanceof MechanicalIntRangeFeatureWidgetData) {
                ((MechanicalIntRangeFeatureBarWidget)mindoLifeWidget).registerInProgressCallback(new Utils.ResponseCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        inProcess = result;
                    }

                    @Override
                    public void onFailure(Boolean result) {

                    }
                });
            }
        }
    }

    /**
     * No separate container is supplied for any widget.
     */
    @Override
    public View getContainerForWidget(MindoLifeWidget mindoLifeWidget) {
        return null;
    }

    /**
     * Resolves the bar widget class for a row and maps it to its index in WidgetIndexDictionary,
     * which serves as the view type. Here widgetData is the row, while this.widgetData is the
     * activity's device. A graph chart's theme is Temperature by default, Motion for a sensor
     * device and contact for a contact sensor. A data type with no widget gives -1.
     */
    @Override
    public int getWidgetClassIndex(WidgetData widgetData) {
        try {
            int index;
            Class clazz;

            if (widgetData instanceof GraphChartFeatureWidgetData) {
                String theme = "Temperature";

                if (this.widgetData instanceof LogicalSensorWidgetData)
                    theme = "Motion";

                if (this.widgetData instanceof LogicalContactSensorWidgetData)
                    theme = "contact";

                clazz = WidgetClassFactory.create(widgetData, WidgetClassFactory.WidgetType.BAR, theme);
            } else
                clazz = WidgetClassFactory.create(widgetData, WidgetClassFactory.WidgetType.BAR);

            index = WidgetIndexDictionary.getId(clazz);

            return index;
        } catch (WidgetClassFactory.NoSuchWidgetException ex) {
            return -1;
        }
    }

    /**
     * Dragging never starts because canStartDragging returns false, so the drag callbacks do
     * nothing.
     */
    @Override
    public void onDragStarted() {

    }

    @Override
    public void onDragFinished(int startIndex, int endIndex, boolean successfully) {

    }

    @Override
    public boolean canStartDragging() {
        return false;
    }

    /**
     * Construction failures are logged and printed, not rethrown.
     */
    @Override
    public void onConstructionError(Exception e) {
        Log.i("BaseLogicalDeviceDetailActivity", "onConstructionError");
        e.printStackTrace();
    }

    /**
     * Builds one row per feature in display order, each colored with the mid shade. Features the
     * factory returns null for are skipped, so the list may be shorter than the feature list, or
     * empty. It reads colors, which setColorsForWidgetData must have filled.
     */
    @Override
    public List<WidgetData> getDataSet() {
        List<WidgetData> data = new ArrayList<>();

        for (Feature feature : widgetData.getFeaturesInDisplayOrder()) {
            FeatureWidgetData dataItem = FeatureWidgetDataFactory.Create(feature, colors[1], widgetData);

            if (dataItem != null)
                data.add(dataItem);
        }

        return data;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch outside the focused EditText and the edit button clears its focus. The focus
        // listener then ends edit mode. The event is always passed on afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if ( v instanceof EditText){
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // The edit button is excluded so that tapping it while editing is left to its
                // click handler. Without this, clearing focus on ACTION_DOWN would end edit mode,
                // and the following click would start it again.
                Rect buttonRect = new Rect();
                editButton.getGlobalVisibleRect(buttonRect);
                // getRawX and getRawY are screen coordinates, matching the global visible rects
                // they are tested against.
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())
                        && !buttonRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent( event );
    }

    @Override
    protected void onDestroy() {
        // The callback is removed because it refers to this instance's recycler.
        DeviceManager.getInstance().unregisterCallback(LOGICAL_DEVICE);

        super.onDestroy();
    }

    /**
     * App bar states used by onOffsetChanged; IDLE covers every partly scrolled position.
     */
    public enum State {EXPANDED, COLLAPSED, IDLE}
}
