/*
 * Shows a bar widget for scheduling a device to switch on. The one-time tab offers either a button
 * that opens a time picker or edit and cancel controls for the single pending activation, and the
 * favorite tab lists saved activations. The widget passes itself as the delegate of a
 * BarItemListRecyclerViewWrapper: switchFavoriteMode asks the wrapper for a refresh, getDataSet
 * picks this device's administrative policies from PolicyManager by group ID and sorts them, and
 * onBind hands each one to its row widget. The picked time flows into onTimeSetListener, which
 * either builds a new AdministrativePolicy that switches the device on (and off again after an
 * optional delay) or edits currentActivationPolicy. It then saves the policy and runs it at once
 * if the gateway time already lies inside its window. isFavoriteMode and currentActivationPolicy
 * are shared by all these paths, and setWidgetData must run before any refresh because it creates
 * the recycler wrapper.
 */
package com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.home.Factories.PolicyFactory;
import com.home.Factories.PolicyWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.entities.BitType;
import com.home.entities.Features.Feature;
import com.home.entities.Features.OnFeature;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.Policy.policies.AdministrativePolicy;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.Policy.policyActions.PolicyAction;
import com.home.entities.Policy.policyConditions.PolicyCondition;
import com.home.entities.Policy.policyConditions.TimeCondition;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.BarItemListRecyclerViewWrapper;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.ScheduleFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.AdministrativePolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.PolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.holders.StringHolder;
import com.home.entities.interfaces.JobCallback;
import com.home.entities.interfaces.SCCallback;
import com.home.services.PolicyManager;
import com.home.services.TimeDateManager;
import com.home.smarthome.R;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleFeatureBarWidget extends FeatureBarWidget implements MindoLifeWidgetAdapter.WidgetAdapterDelegate
{
    private TabLayout tabLayout;
    private Button setActivationButton;
    private TextView favoriteActivationsTitle;
    private RecyclerView recyclerView;
    private ImageView expandCollapseImageView;
    private TextView expandCollapseTextView;
    private RelativeLayout expandCollapseLayout;
    private TextView editTextView, cancelTextView;

    /**
     * The single pending one-time activation. It is cleared to null at the start of every
     * getDataSet call and after a cancel succeeds, and set again only by getDataSet in one-time
     * mode. When it is null, a confirmed time creates a new policy; otherwise the time edits this
     * one. The edit and cancel handlers dereference it without a check, relying on those controls
     * being visible only when the one-time list is non-empty.
     */
    private AdministrativePolicy currentActivationPolicy;

    /**
     * Created in initAfterSet, not in init, so it is null until setWidgetData succeeds. The expand
     * handler, the PolicyManager callback and switchFavoriteMode all use it.
     */
    private BarItemListRecyclerViewWrapper recycler;

    private final int ONE_TIME_TAB_ICON = R.drawable.activation_icon;
    private final int ONE_TIME_TAB_ICON_SELECTED = R.drawable.activation_icon_selected;
    private final int FAVORITE_ACTIVATION_ICON = R.drawable.favorite_activation_icon;
    private final int FAVORITE_ACTIVATION_ICON_SELECTED = R.drawable.favorite_activation_icon_selected;
    /**
     * Rows shown while collapsed; the expand handler passes 0 in its place when expanded.
     */
    private final int RECYCLER_ROWS_LIMIT = 3;
    private final int HORIZONTAL_MARGIN = 0;
    private final int VERTICAL_MARGIN = 2;
    private final int RIGHT_MARGIN = -5;

    public static final String FAVORITE_TAB_TAG = "favorite activations";
    public static final String ONE_TIME_TAB_TAG = "one time";

    /**
     * Tab tags by position, applied after the tabs are added. Index 0 must be the tab that starts
     * selected, since the initial icons mark only index 0 as selected.
     */
    private final String[] tagForPosition = {ONE_TIME_TAB_TAG,FAVORITE_TAB_TAG};

    /**
     * Every constructor runs init, which builds all child views; widget data is attached later
     * through setWidgetData.
     */
    public ScheduleFeatureBarWidget(Context context)
    {
        super(context);
        init();
    }

    public ScheduleFeatureBarWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ScheduleFeatureBarWidget(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws WidgetParameterException
    {
        // Rejects any other data type before the parent stores it, because getDataSet and
        // onTimeSetListener cast widgetData to ScheduleFeatureWidgetData.
        if(!(widgetData instanceof ScheduleFeatureWidgetData))
        {
            throw new WidgetParameterException("Wrong WidgetData type - should be ScheduleFeatureWidgetData");
        }
        super.setWidgetData(widgetData);

        setWidgetBackgroundColor(R.color.md_white);
        // Runs after super.setWidgetData so that widgetData is in place when the first refresh
        // builds the list.
        initAfterSet();
    }

    private void initAfterSet()
    {
        // Height follows the content, so the widget grows and shrinks as rows and controls appear
        // or are hidden.
        setWidgetHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        recycler = new BarItemListRecyclerViewWrapper(context, recyclerView, this, HORIZONTAL_MARGIN, VERTICAL_MARGIN);
        recycler.setRowsLimit(RECYCLER_ROWS_LIMIT);
        // First refresh. It runs in one-time mode because isFavoriteMode starts false, and it also
        // sets the initial visibility of every control.
        switchFavoriteMode();
    }

    /**
     * True while the favorite tab is selected. It decides which policies getDataSet returns and
     * which controls switchFavoriteMode shows.
     */
    private boolean isFavoriteMode = false;
    /**
     * Toggled by taps on the expand row; it only affects the rows limit, the expand icon and its
     * label.
     */
    private boolean isExpanded = false;
    /**
     * Builds every child view, wires their listeners and adds them to the content area from top to
     * bottom: tabs, set button, favorite title, list, expand row. It runs from the constructors,
     * before any widget data exists, while the listeners it installs use recycler and widgetData,
     * which exist only after setWidgetData.
     */
    private void init()
    {
        favoriteActivationsTitle = new TextView(context);
        favoriteActivationsTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        favoriteActivationsTitle.setTextColor(getResources().getColor(R.color.md_orange_500));
        favoriteActivationsTitle.setGravity(Gravity.CENTER_VERTICAL);
        favoriteActivationsTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertDpToPx(40)));
        ((LinearLayout.LayoutParams)favoriteActivationsTitle.getLayoutParams()).setMargins(Utils.convertDpToPx(10), 0, 0 ,0);
        favoriteActivationsTitle.setMaxLines(1);
        favoriteActivationsTitle.setText(com.home.entities.UI.Utils.StringHolder.getInstance().getString("favorite_activations"));

        final GradientDrawable buttonGradientDrawable = new GradientDrawable();
        buttonGradientDrawable.setColor(getResources().getColor(R.color.md_orange_500));
        buttonGradientDrawable.setCornerRadius(Utils.convertDpToPx(2));

        setActivationButton = new Button(context);
        setActivationButton.setLayoutParams(new LinearLayout.LayoutParams(Utils.convertDpToPx(140), Utils.convertDpToPx(40)));
        ((LinearLayout.LayoutParams)setActivationButton.getLayoutParams()).setMargins(0, Utils.convertDpToPx(25), 0, Utils.convertDpToPx(25));
        setActivationButton.setText(com.home.entities.UI.Utils.StringHolder.getInstance().getString("set_activation"));
        setActivationButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setActivationButton.setTextColor(getResources().getColor(R.color.md_white));
        setActivationButton.setBackgroundDrawable(buttonGradientDrawable);
        setActivationButton.setAllCaps(true);
        setActivationButton.setTypeface(setActivationButton.getTypeface(), Typeface.BOLD);
        setActivationButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                TimePickerDialog tpd = new TimePickerDialog();
                // Seeds the picker with the gateway's clock, falling back to the phone's clock
                // when TimeDateManager has no gateway calendar yet.
                Calendar gatewayCannedar = TimeDateManager.getInstance().getGatewayCalendar();
                if(gatewayCannedar == null)
                    gatewayCannedar = Calendar.getInstance();
                // The button shows only when the wrapper reports 0 rows in one-time mode. In that
                // state getDataSet has left currentActivationPolicy null, so the picked time takes
                // the create path in onTimeSetListener.
                tpd.initialize(onTimeSetListener, gatewayCannedar.get(Calendar.HOUR_OF_DAY),
                        gatewayCannedar.get(Calendar.MINUTE), gatewayCannedar.get(Calendar.SECOND), 1, 0, true);
                tpd.setAccentColor(getResources().getColor(R.color.md_orange_500));
                tpd.show(((Activity)context).getFragmentManager(),null);

                tpd.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {

                    }
                });
            }
        });

        tabLayout = new TabLayout(context);
        tabLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertDpToPx(70)));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.md_orange_500));
        // TabLayout selects the first tab added, and this happens before the listener below is
        // attached. So no onTabSelected fires at start, and isFavoriteMode keeps its false value.
        tabLayout.addTab(tabLayout.newTab().setTag(ONE_TIME_TAB_TAG));
        tabLayout.addTab(tabLayout.newTab().setTag(FAVORITE_TAB_TAG));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Compares references, which works because each tag is one of the two constants
                // themselves. A tag set from a different String instance with the same text would
                // read as the one-time tab.
                isFavoriteMode = tab.getTag() == FAVORITE_TAB_TAG;
                // Reuses the ImageView the tab already holds and only swaps its icon and alpha.
                tab.setCustomView(getImageViewForTab((ImageView)tab.getCustomView(), (String)tab.getTag(), true));
                switchFavoriteMode();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                tab.setCustomView(getImageViewForTab((ImageView)tab.getCustomView(), (String)tab.getTag(), false));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
        // Gives each tab its initial icon view, with the selected look only for index 0, matching
        // the tab TabLayout selected when it was added.
        for(int i = 0; i < tabLayout.getTabCount(); ++i)
        {
            TabLayout.Tab currentTab = tabLayout.getTabAt(i);
            currentTab.setTag(tagForPosition[i]);
            currentTab.setCustomView(getImageViewForTab(null, (String)currentTab.getTag(), i == 0));
        }

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        recyclerView.setNestedScrollingEnabled(false);

        expandCollapseTextView = new TextView(context);
        expandCollapseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        expandCollapseTextView.setTextColor(getResources().getColor(R.color.md_orange_500));
        expandCollapseTextView.setGravity(Gravity.TOP);
        expandCollapseTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertDpToPx(40)));
        ((LinearLayout.LayoutParams)expandCollapseTextView.getLayoutParams()).setMargins(Utils.convertDpToPx(20), 0, 0 ,0);
        expandCollapseTextView.setMaxLines(1);
        expandCollapseTextView.setText(com.home.entities.UI.Utils.StringHolder.getInstance().getString("show_all"));
        expandCollapseTextView.setAllCaps(true);
        expandCollapseTextView.setTypeface(expandCollapseTextView.getTypeface(), Typeface.BOLD);

        expandCollapseImageView = new ImageView(context);
        expandCollapseImageView.setLayoutParams(new RelativeLayout.LayoutParams(Utils.convertDpToPx(25), Utils.convertDpToPx(25)));
        ((RelativeLayout.LayoutParams)expandCollapseImageView.getLayoutParams()).setMargins(0, 0, Utils.convertDpToPx(20), 0);
        ((RelativeLayout.LayoutParams)expandCollapseImageView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Starts with the expand icon, matching isExpanded being false.
        expandCollapseImageView.setImageResource(R.drawable.expand_black_material);

        editTextView = new TextView(context);
        editTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editTextView.setLayoutParams(new RelativeLayout.LayoutParams(Utils.convertDpToPx(100), Utils.convertDpToPx(40)));
        ((RelativeLayout.LayoutParams)editTextView.getLayoutParams()).setMargins(Utils.convertDpToPx(20), 0, 0 ,0);
        editTextView.setText(com.home.entities.UI.Utils.StringHolder.getInstance().getString("edit"));
        editTextView.setTypeface(editTextView.getTypeface(), Typeface.BOLD);
        editTextView.setTextColor(getResources().getColor(R.color.md_orange_500));
        editTextView.setGravity(Gravity.TOP);
        editTextView.setAllCaps(true);
        editTextView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the picker on the pending activation's stored time and delay so they can
                // be changed. The result again goes to onTimeSetListener, which takes the edit
                // path because currentActivationPolicy is set.
                TimePickerDialog tpd = new TimePickerDialog();
                // Parses the time condition's hour and minute strings, so they must hold plain
                // integers, as onTimeSetListener writes them with String.valueOf.
                tpd.initialize(onTimeSetListener,
                        Integer.parseInt(currentActivationPolicy.getTimeCondition().getHour()),
                        Integer.parseInt(currentActivationPolicy.getTimeCondition().getMinute()),
                        0, 2, 0, true);

                tpd.setStartTime(getStartingHour(), getStartingMinute());
                // -1 marks a policy with no delayed off action; getCalculatedHour and
                // getCalculatedMinute turn it into 0 and 0. Example: a delay of 5400 seconds
                // preselects 1 hour 30 minutes.
                int secondsAfter = currentActivationPolicy.getDelayedPolicyActions().isEmpty() ? -1
                        : currentActivationPolicy.getDelayedPolicyActions().get(0).getAfter();
                tpd.setAfterSelected(getCalculatedHour(secondsAfter), getCalculatedMinute(secondsAfter));

                tpd.setAccentColor(getResources().getColor(R.color.md_orange_500));
                tpd.show(((Activity)context).getFragmentManager(),null);

                tpd.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {

                    }
                });
            }
        });

        cancelTextView = new TextView(context);
        cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancelTextView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertDpToPx(40)));
        ((RelativeLayout.LayoutParams)cancelTextView.getLayoutParams()).setMargins(Utils.convertDpToPx(90), 0, 0 ,0);
        cancelTextView.setText(com.home.entities.UI.Utils.StringHolder.getInstance().getString("cancel_activation"));
        cancelTextView.setTypeface(cancelTextView.getTypeface(), Typeface.BOLD);
        cancelTextView.setTextColor(getResources().getColor(R.color.md_orange_500));
        cancelTextView.setGravity(Gravity.TOP);
        cancelTextView.setAllCaps(true);
        cancelTextView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Deletes the pending activation on the server side through the policy; a failure
                // changes nothing locally.
                currentActivationPolicy.delete(new Utils.ResponseCallback<String>()
                {
                    @Override
                    public void onSuccess(String responseObj)
                    {
                        // Moves to the UI thread before touching views. It clears the pending
                        // policy so the next confirmed time builds a new one, and refreshes so the
                        // set button comes back.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ((Activity) context).runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        currentActivationPolicy = null;
                                        switchFavoriteMode();
                                    }
                                });
                            }
                        }).start();
                    }

                    @Override
                    public void onFailure(String errorString)
                    {

                    }
                });
            }
        });

        expandCollapseLayout = new RelativeLayout(context);
        expandCollapseLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.convertDpToPx(45)));
        expandCollapseLayout.setGravity(Gravity.CENTER_VERTICAL);

        expandCollapseLayout.addView(expandCollapseTextView);
        expandCollapseLayout.addView(expandCollapseImageView);
        expandCollapseLayout.addView(editTextView);
        expandCollapseLayout.addView(cancelTextView);
        // A tap on the row outside the edit and cancel views, which have their own listeners,
        // toggles between the collapsed limit and 0. It works in either tab, though the expand
        // icon and label are visible only in favorite mode.
        expandCollapseLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isExpanded = !isExpanded;
                expandCollapseImageView.setImageResource(!isExpanded ? R.drawable.expand_black_material : R.drawable.collapse_black_material);
                expandCollapseTextView.setText(com.home.entities.UI.Utils.StringHolder.getInstance().getString(isExpanded ? "show_less" : "show_all"));
                // 0 replaces the limit of 3 while expanded; updateDataSet then redraws the list
                // under the new limit.
                recycler.setRowsLimit(isExpanded ? 0 : RECYCLER_ROWS_LIMIT);
                recycler.updateDataSet();
            }
        });

        switchContentAreaToLinear();
        setContentAreaGravity(Gravity.CENTER);
        setContentAreaOrientation(LinearLayout.VERTICAL);
        setContentAreaMargins(0,0,RIGHT_MARGIN,0);
        addViewToContentArea(tabLayout);
        addViewToContentArea(setActivationButton);
        addViewToContentArea(favoriteActivationsTitle);
        addViewToContentArea(recyclerView);
        addViewToContentArea(expandCollapseLayout);

        // Refreshes the list whenever PolicyManager runs the callback under this key, whatever
        // isSuccess is; recycler must already exist by then.
        PolicyManager.getInstance().registerCallback("ScheduleFeature", new SCCallback()
        {
            @Override
            public void doJob(boolean isSuccess)
            {
                recycler.updateDataSet();
            }
        });
    }

    /**
     * Receives the picked start time, an optional delay and the favorite flag. It builds or edits
     * the policy, saves it, and runs it at once when the current gateway time already lies between
     * the start and the start plus the delay.
     */
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(RadialPickerLayout view, final int hour, final int minute, final int second, final int hourAfter, final int minuteAfter,
                              final boolean hasAfter, final boolean isFavorite)
        {
            // The cast holds because setWidgetData accepts only this data type.
            final ScheduleFeatureWidgetData data = (ScheduleFeatureWidgetData)widgetData;

            Calendar gatewayCalendar = TimeDateManager.getInstance().getGatewayCalendar();
            if(gatewayCalendar == null)
                gatewayCalendar = Calendar.getInstance();

            int yearNow = gatewayCalendar.get(Calendar.YEAR);
            int monthNow = gatewayCalendar.get(Calendar.MONTH);
            int dayNow = gatewayCalendar.get(Calendar.DAY_OF_MONTH);

            int hourNow = gatewayCalendar.get(Calendar.HOUR_OF_DAY);
            int minuteNow = gatewayCalendar.get(Calendar.MINUTE);
            int secondNow = gatewayCalendar.get(Calendar.SECOND);

            // The current moment and the target start are built with the same deprecated Date
            // constructor from the same calendar fields. Comparisons below only relate these Date
            // objects to each other, so they stay consistent.
            Date currentDate = new Date(yearNow, monthNow, dayNow, hourNow, minuteNow, secondNow);

            // The target uses today's date, so a start time earlier than now lies in the past of
            // today, not tomorrow.
            int yearTarget = gatewayCalendar.get(Calendar.YEAR);
            int monthTarget = gatewayCalendar.get(Calendar.MONTH);
            int dayTarget = gatewayCalendar.get(Calendar.DAY_OF_MONTH);

            Date targetStartDate = new Date(yearTarget, monthTarget, dayTarget, hour, minute, second);
            long finalTargetTime = targetStartDate.getTime();
            // Example: a start of 18:00 with a delay of 1 hour 30 minutes gives an end of 19:30.
            // At 18:45 the window check below is true; at 17:50 or 19:40 it is false.
            finalTargetTime +=(hourAfter*60*60*1000);
            finalTargetTime +=(minuteAfter*60*1000);
            Date targetEndDate = new Date(finalTargetTime);

            // Both bounds are strict. When hourAfter and minuteAfter are both 0, start equals end,
            // so the check is false and the policy is only saved, not run.
            final boolean isDateCorrectForPolicyActivation = currentDate.after(targetStartDate) && currentDate.before(targetEndDate);

            final int after;
            if(hasAfter)
            {
                // Delay in seconds: 1 hour 30 minutes gives 3600 + 1800 = 5400. -1 stands for no
                // delayed action throughout this method.
                after = (hourAfter*60*60) + (minuteAfter*60);
            }
            else
            {
                after = -1;
            }

            if(currentActivationPolicy == null)
            {
                // Example: device 12 saved as a favorite gets the group ID DeviceID=12,Schedule
                // On,IsFavorite=true, which getDataSet later matches by prefix and by its
                // IsFavorite value.
                String groupIDToInsert = String.format(GROUP_ID_PATTERN_WITH_FAVORITE,data.getLogicalDeviceWidgetData().getId(),isFavorite);
                currentActivationPolicy = new AdministrativePolicy(-1, BOILER_RULE_NAME, true, true, groupIDToInsert);
                // The time condition gets an empty day set, empty strings for its other fields,
                // and the picked hour and minute as decimal strings. That is the format
                // getStartingHour and the sort comparator parse back.
                currentActivationPolicy.addTimeCondition(new HashSet<>(7),"","","",String.valueOf(hour), String.valueOf(minute));
                // Only the first slot is filled with the device's sub ID; the second stays null.
                Integer[] subIds = new Integer[2];
                subIds[0] = data.getLogicalDeviceWidgetData().getSubId();
                // The immediate action takes -1 as its delay argument, while the delayed action
                // added below takes the seconds in after.
                currentActivationPolicy.addAction(data.getLogicalDeviceWidgetData().getId(), subIds, -1);

                if(after != -1)
                {
                    currentActivationPolicy.addAction(data.getLogicalDeviceWidgetData().getId(), subIds, after, 1);
                }

                // Sets the on feature to true in each immediate action's device state. When there
                // is a delay, it also sets the on feature to false in the delayed action at the
                // same index, so the device is turned on at the start and off after the delay. The
                // delayed list is indexed with the same i as the action list.
                for(int i = 0; i < currentActivationPolicy.getActions().size(); ++i)
                {
                    for(LogicalDevice ld: currentActivationPolicy.getActions().get(i).getLogicalDevices())
                    {
                        for(Feature feature: ld.getState().getFeatures())
                        {
                            if(feature instanceof OnFeature)
                            {
                                ((OnFeature)feature).setValue(BitType.trueBit,Utils.emptyCallback,Utils.emptyCallback);
                            }
                        }
                    }

                    if(after != -1)
                    {
                        for(LogicalDevice ld: currentActivationPolicy.getDelayedPolicyActions().get(i).getLogicalDevices())
                        {
                            for(Feature feature: ld.getState().getFeatures())
                            {
                                if(feature instanceof OnFeature)
                                {
                                    ((OnFeature)feature).setValue(BitType.falseBit,Utils.emptyCallback,Utils.emptyCallback);
                                }
                            }
                        }
                    }
                }

                final boolean finalIsFavorite = isFavorite;

                // The new policy is held in createdPolicy because selecting the favorite tab fires
                // onTabSelected, which runs switchFavoriteMode and then getDataSet, and getDataSet
                // resets currentActivationPolicy to null or to another stored policy. The save
                // call must still reach the policy built above.
                AdministrativePolicy createdPolicy = currentActivationPolicy;
                // Selecting the favorite tab before the save switches the list to favorites. If
                // that tab is already selected, TabLayout reports a reselection, which does
                // nothing here, and the refresh then comes from the save callback.
                if(finalIsFavorite)
                {
                    isFavoriteMode = true;
                    tabLayout.getTabAt(1).select();
                }
                final boolean finalIsDateCorrectForPolicyActivation1 = isDateCorrectForPolicyActivation;
                // The two trailing flags and the empty JobCallback are passed as given. onSuccess
                // switches to the UI thread before touching any view.
                createdPolicy.save(new Utils.ResponseCallback<String>()
                {
                    @Override
                    public void onSuccess(String responseObj)
                    {
                        ((Activity)context).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Refreshes first, so the new policy is listed even if running it
                                // fails.
                                switchFavoriteMode();
                                if(finalIsDateCorrectForPolicyActivation1)
                                {
                                    try
                                    {
                                        // Runs the policy parsed from the first element of the
                                        // policy array in the text from
                                        // com.home.entities.holders.StringHolder, not
                                        // createdPolicy itself. A missing key, bad JSON or factory
                                        // failure lands in the catch and is only logged, leaving
                                        // the policy saved but not run.
                                        String temp = StringHolder.getInstance().retrieve();
                                        JSONObject json = new JSONObject(temp);
                                        JSONArray policies = json.getJSONArray("policy");
                                        JSONObject firstPolicy = policies.getJSONObject(0);
                                        Policy policy = PolicyFactory.Create(firstPolicy);
                                        // Either outcome refreshes the list on the UI thread so
                                        // the new state is shown.
                                        policy.doPolicy(new Utils.ResponseCallback<String>()
                                        {
                                            @Override
                                            public void onSuccess(String response)
                                            {
                                                ((Activity)context).runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        switchFavoriteMode();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(String errorString)
                                            {
                                                ((Activity)context).runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        switchFavoriteMode();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    catch (Exception ex)
                                    {
                                        Log.i("ScheduleFeatureWidget","Can't execute boiler policy even though selection time is in range of policy time");
                                    }
                                }
                                else
                                {
                                    switchFavoriteMode();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorString)
                    {
                        Toast.makeText(context, errorString, Toast.LENGTH_LONG);
                    }
                },new JobCallback()
                {
                    @Override
                    public void doJob(boolean isSuccess)
                    {

                    }
                }, false,true);
            }
            else
            {
                // A policy without a delayed action gets one that switches the device off. The delay
                // is changed only when the dialog returns one, so choosing no delay keeps the old delay.
                if(after != -1)
                {
                    if(currentActivationPolicy.getDelayedPolicyActions().isEmpty())
                    {
                        Integer[] subIds = new Integer[2];
                        subIds[0] = data.getLogicalDeviceWidgetData().getSubId();
                        currentActivationPolicy.addAction(data.getLogicalDeviceWidgetData().getId(), subIds, after, 1);
                        // The delayed list was empty before this addAction, so index 0 is the
                        // action just added. Its on feature is set false so it switches the device
                        // off.
                        for(LogicalDevice ld: currentActivationPolicy.getDelayedPolicyActions().get(0).getLogicalDevices())
                        {
                            for(Feature feature: ld.getState().getFeatures())
                            {
                                if(feature instanceof OnFeature)
                                {
                                    ((OnFeature)feature).setValue(BitType.falseBit,Utils.emptyCallback,Utils.emptyCallback);
                                }
                            }
                        }
                    }
                    else
                    {
                        // Only the first delayed action's delay changes; this is the same entry
                        // the edit dialog preselects and the sort compares.
                        PolicyAction pa = currentActivationPolicy.getDelayedPolicyActions().get(0);
                        pa.setAfter(after);
                    }
                }

                // Every time condition gets the new start time, not only the first one, which is
                // the one getStartingHour reads.
                for(PolicyCondition condition : currentActivationPolicy.getConditions())
                {
                    if(condition instanceof TimeCondition)
                    {
                        ((TimeCondition) condition).setHour(String.valueOf(hour));
                        ((TimeCondition) condition).setMinute(String.valueOf(minute));
                    }
                }

                // Rewrites the group ID so the IsFavorite value follows the dialog. A policy
                // re-saved with true leaves the one-time list and shows under favorites.
                currentActivationPolicy.setGroupID(String.format(GROUP_ID_PATTERN_WITH_FAVORITE,data.getLogicalDeviceWidgetData().getId(),isFavorite));

                final boolean finalIsDateCorrectForPolicyActivation = isDateCorrectForPolicyActivation;
                // Held in a final local because the refreshes triggered below and in the callbacks
                // can reset currentActivationPolicy before the save completes.
                final AdministrativePolicy edited = currentActivationPolicy;

                currentActivationPolicy.save(new Utils.ResponseCallback<String>()
                {
                    @Override
                    public void onSuccess(String responseObj)
                    {
                        ((Activity)context).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (finalIsDateCorrectForPolicyActivation)
                                {
                                    try
                                    {
                                        // Runs the edited policy object itself, unlike the create
                                        // path, which rebuilds it from the stored text; both
                                        // outcomes refresh.
                                        edited.doPolicy(new Utils.ResponseCallback<String>()
                                        {
                                            @Override
                                            public void onSuccess(String responseObj)
                                            {
                                                switchFavoriteMode();
                                            }

                                            @Override
                                            public void onFailure(String errorString)
                                            {
                                                switchFavoriteMode();
                                            }
                                        });
                                    }
                                    catch (Exception ex)
                                    {
                                        Log.i("ScheduleFeatureWidget","Can't execute boiler policy even though selection time is in range of policy time");
                                    }
                                }
                                else
                                {
                                    switchFavoriteMode();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorString)
                    {
                        Toast.makeText(context, errorString, Toast.LENGTH_LONG);
                    }
                }, new JobCallback()
                {
                    @Override
                    public void doJob(boolean isSuccess)
                    {
                        // The job callback refreshes again on success, in addition to the response
                        // callback.
                        if (isSuccess)
                        {
                            switchFavoriteMode();
                        }
                    }
                }, false, true);

                // Unlike the create path, the tab switch here comes after save is called, which is
                // why the policy was captured in edited beforehand.
                if(isFavorite)
                {
                    isFavoriteMode = true;
                    tabLayout.getTabAt(1).select();
                }
            }
        }
    };

    /**
     * Creates an ImageView only on first use; later calls restyle the view the tab already holds.
     * Unselected tabs show their icon at about half opacity, 127 of 255.
     */
    private ImageView getImageViewForTab(ImageView imageView, String tag, boolean isSelected)
    {
        if(imageView == null)
        {
            imageView = new ImageView(context);
        }
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertDpToPx(40)));
        imageView.setImageDrawable(getResources().getDrawable(getIconForTab(tag, isSelected)));
        imageView.setAlpha(isSelected ? 255 : 127);

        return imageView;
    }

    /**
     * Refreshes the list, then sets each control's visibility from the mode and the count the
     * wrapper returns. In the favorite tab, the title and expand controls show and the set button
     * is gone. In the one-time tab, a count of 0 shows only the set button, with the expand row
     * gone; a count of 1 shows edit and cancel and hides the button. Edit and cancel become
     * INVISIBLE rather than GONE, so they keep their place in the RelativeLayout.
     */
    private void switchFavoriteMode()
    {
        int count = recycler.updateDataSet();
        favoriteActivationsTitle.setVisibility(isFavoriteMode ? View.VISIBLE : View.GONE);

        expandCollapseImageView.setVisibility(isFavoriteMode ? View.VISIBLE : View.GONE);
        expandCollapseTextView.setVisibility(isFavoriteMode ? View.VISIBLE : View.GONE);
        editTextView.setVisibility(!isFavoriteMode && count > 0 ? View.VISIBLE : View.INVISIBLE);
        cancelTextView.setVisibility(!isFavoriteMode && count > 0 ? View.VISIBLE : View.INVISIBLE);
        setActivationButton.setVisibility(!isFavoriteMode && count == 0? View.VISIBLE : View.GONE);
        expandCollapseLayout.setVisibility(isFavoriteMode || count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps a tab tag and its state to a drawable. It returns -1 for a null or unknown tag, which
     * the tabs here never carry, since each gets a tag from tagForPosition.
     */
    private int getIconForTab(String tag, boolean isSelected)
    {
        if(tag != null)
        {
            switch (tag) {
                case ONE_TIME_TAB_TAG:
                    return isSelected ? ONE_TIME_TAB_ICON_SELECTED : ONE_TIME_TAB_ICON;
                case FAVORITE_TAB_TAG:
                    return isSelected ? FAVORITE_ACTIVATION_ICON_SELECTED : FAVORITE_ACTIVATION_ICON;
            }
        }

        return -1;
    }

    /* MindoLifeWidgetAdapter.WidgetAdapterDelegate */
    @Override
    public View getContainerForWidget(MindoLifeWidget widget)
    {
        // Each row widget is its own container, with no wrapping view around it.
        return widget;
    }

    @Override
    public void onBind(MindoLifeWidget mindoLifeWidget, WidgetData notSpecialData, MindoLifeWidget.WidgetState state)
    {
        // Only policy data is bound; other data leaves the row as it is. A rejected data type is
        // printed, not rethrown.
        if(notSpecialData instanceof AdministrativePolicyWidgetData)
        {
            try
            {
                mindoLifeWidget.setWidgetData(notSpecialData);
            }
            catch (MindoLifeWidget.WidgetParameterException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConstructionError(Exception e)
    {

    }

    /**
     * Builds the list for the current tab from PolicyManager's administrative policies and, in
     * one-time mode, sets currentActivationPolicy as a side effect. Favorite mode returns every
     * policy of this device whose group ID is exactly the favorite form. One-time mode returns at
     * most one policy: the first of this device that is not yet executed.
     */
    @Override
    public List<WidgetData> getDataSet()
    {
        ScheduleFeatureWidgetData scheduleData = (ScheduleFeatureWidgetData)widgetData;
        List<WidgetData> returnList = new ArrayList<>();

        // Example for device 12: the prefix is DeviceID=12,Schedule On and the full favorite ID is
        // DeviceID=12,Schedule On,IsFavorite=true. The comma after the ID keeps device 1's prefix
        // from matching device 12's policies.
        String groupIDPatternFull = String.format(GROUP_ID_PATTERN,scheduleData.getLogicalDeviceWidgetData().getId());
        String groupIDPatternFullFavorite = String.format(GROUP_ID_PATTERN_WITH_FAVORITE,
                scheduleData.getLogicalDeviceWidgetData().getId(),true);

        ArrayList<Policy> policies = PolicyManager.getInstance().getAdministrativePolicies();
        Policy currentPolicy;
        PolicyWidgetData policyData;

        Pattern pattern = Pattern.compile("IsFavorite=([a-z]*)");
        Matcher matcher;
        String currentGroupID;
        boolean hasFavoriteValue = false;
        boolean isFavorite = false;

        // Cleared on every call so a stale pending policy does not outlive a refresh; only the
        // one-time branch below sets it again.
        currentActivationPolicy = null;
        for (int i = 0; i < policies.size(); i++)
        {
            currentPolicy = policies.get(i);
            currentGroupID = currentPolicy.getGroupID();
            if (currentGroupID != null && currentPolicy.getGroupID().startsWith(groupIDPatternFull))
            {
                matcher = pattern.matcher(currentGroupID);
                hasFavoriteValue = matcher.find();
                // Boolean.valueOf is true only for the text true, in any letter case, so any other
                // letters read as false.
                isFavorite = hasFavoriteValue ? Boolean.valueOf(matcher.group(1)) : false;
                // Keeps a policy without an IsFavorite value only in one-time mode, and a policy
                // with one only when its value equals the mode. Example in one-time mode:
                // IsFavorite=false and a missing flag both pass, while IsFavorite=true is skipped.
                if((hasFavoriteValue || !isFavoriteMode) && (!hasFavoriteValue || isFavorite == isFavoriteMode))
                {
                    policyData = PolicyWidgetDataFactory.Create(currentPolicy);
                    if(policyData != null)
                    {
                        if (isFavoriteMode)
                        {
                            // An exact match on top of the prefix and flag checks, so a group ID
                            // with extra text after the flag is left out.
                            if (currentGroupID.equals(groupIDPatternFullFavorite))
                            {
                                returnList.add(policyData);
                            }
                            continue;
                        }

                        // The first matching policy not yet executed becomes the pending
                        // activation and ends the scan; executed ones are passed over.
                        if (!currentPolicy.getIsExceuted())
                        {
                            returnList.add(policyData);
                            currentActivationPolicy = (AdministrativePolicy) currentPolicy;
                            break;
                        }
                    }
                }
            }
        }
        // The one-time list holds at most one entry, so the sort only reorders favorites.
        return rearrangeActivations(returnList);
    }

    /**
     * Sorts a copy by start hour, then start minute, then the first delayed action's delay, all
     * ascending. Example: 7:30 with 1800 s comes before 7:30 with 3600 s, and both come after
     * 7:05. Every entry must be AdministrativePolicyWidgetData with a time condition, and entries
     * tied on time must have at least one delayed action, or get(0) throws.
     */
    private List<WidgetData> rearrangeActivations(List<WidgetData> data)
    {
        List<WidgetData> returnData = new ArrayList<>(data);
        Collections.sort(returnData, new Comparator<WidgetData>()
        {
            @Override
            public int compare(WidgetData o1, WidgetData o2)
            {
                AdministrativePolicyWidgetData policy1 = (AdministrativePolicyWidgetData) o1;
                AdministrativePolicyWidgetData policy2 = (AdministrativePolicyWidgetData) o2;

                TimeCondition tc1 = policy1.getPolicy().getTimeCondition();
                TimeCondition tc2 = policy2.getPolicy().getTimeCondition();

                // Strings are compared first and parsed only when they differ. If they differ but
                // parse equal, such as 7 and 07, neither return fires and the minute decides.
                if(!tc1.getHour().equals(tc2.getHour()))
                {
                    int tc1Hour = Integer.parseInt(tc1.getHour());
                    int tc2Hour = Integer.parseInt(tc2.getHour());
                    if(tc1Hour < tc2Hour)
                        return -1;
                    if(tc1Hour > tc2Hour)
                        return 1;
                }

                if(!tc1.getMinute().equals(tc2.getMinute()))
                {
                    int tc1Minute = Integer.parseInt(tc1.getMinute());
                    int tc2Minute = Integer.parseInt(tc2.getMinute());
                    if(tc1Minute < tc2Minute)
                        return -1;
                    if(tc1Minute > tc2Minute)
                        return 1;
                }

                PolicyAction pa1 = policy1.getPolicy().getDelayedPolicyActions().get(0);
                PolicyAction pa2 = policy2.getPolicy().getDelayedPolicyActions().get(0);
                // Same time and same delay compare as equal, and Collections.sort keeps such
                // entries in their input order.
                if(pa1.getAfter() == pa2.getAfter())
                {
                    return 0;
                }
                return pa1.getAfter() < pa2.getAfter() ? -1 : 1;
            }
        });
        return returnData;
    }

    @Override
    public boolean canStartDragging()
    {
        // Rows cannot be dragged, so the drag callbacks below stay empty.
        return false;
    }

    @Override
    public void onDragStarted()
    {

    }

    @Override
    public void onDragFinished(int from, int to, boolean hasPositionChanged)
    {

    }

    @Override
    public int getWidgetClassIndex(WidgetData widgetData)
    {
        try
        {
            // Every row is resolved as a bar widget of the Boiler kind; data with no matching
            // widget class maps to -1 instead of throwing.
            return WidgetIndexDictionary.getId(WidgetClassFactory.create(widgetData,WidgetClassFactory.WidgetType.BAR, "Boiler"));
        }
        catch (WidgetClassFactory.NoSuchWidgetException ex)
        {
            return -1;
        }
    }

    /**
     * Group ID formats: %d takes the device ID and %b the favorite flag. The create and edit paths
     * write the second form, and getDataSet matches the first as a prefix.
     */
    private static final String GROUP_ID_PATTERN = "DeviceID=%d,Schedule On";
    private static final String GROUP_ID_PATTERN_WITH_FAVORITE = "DeviceID=%d,Schedule On,IsFavorite=%b";
    private static final String BOILER_RULE_NAME = "BoilerRule";

    /**
     * Reads only the first condition and returns 0 when there is none or it is not a
     * TimeCondition; getStartingMinute follows the same rule.
     */
    private int getStartingHour()
    {
        ArrayList<PolicyCondition> conditions = currentActivationPolicy.getConditions();
        if(conditions.isEmpty())
            return 0;
        if(conditions.get(0) instanceof TimeCondition)
        {
            return Integer.parseInt (((TimeCondition) conditions.get(0)).getHour());
        }
        return 0;
    }

    private int getStartingMinute()
    {
        ArrayList<PolicyCondition> conditions = currentActivationPolicy.getConditions();
        if(conditions.isEmpty())
            return 0;
        if(conditions.get(0) instanceof TimeCondition)
        {
            return Integer.parseInt(((TimeCondition) conditions.get(0)).getMinute());
        }
        return 0;
    }

    /**
     * Whole hours in a delay given in seconds, and 0 for -1; leftover seconds are dropped by
     * integer division. Example: 5400 s is 90 minutes, giving 1; 3000 s is 50 minutes, giving 0.
     */
    private int getCalculatedHour(int secondsAfter)
    {
        if(secondsAfter == -1)
            return 0;
        int minutes = secondsAfter / 60;
        if(minutes < 60)
            return 0;
        return minutes / 60;
    }

    /**
     * Minutes left over after whole hours, and 0 for -1. Example: 5400 s is 90 minutes, giving (90
     * - 60) % 60 = 30; 9000 s is 150 minutes, giving 90 % 60 = 30; 3000 s gives 50. Subtracting 60
     * before taking % 60 yields the same value as minutes % 60.
     */
    private int getCalculatedMinute(int secondsAfter)
    {
        if(secondsAfter == -1)
            return 0;
        int minutes = secondsAfter / 60;
        if(minutes >= 60)
        {
            return (minutes - 60) % 60;
        }
        return minutes;
    }
}
