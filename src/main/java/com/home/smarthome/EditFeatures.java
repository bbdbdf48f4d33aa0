/*
 * Shows the features of one logical device within the policy being edited, as widgets built by
 * OldWidgetsFactory. onCreate reads the action flag and device data from their singleton holders,
 * the policy from the EditPolicy instance, and a delay flag from the launching intent. It then
 * looks up any delayed action for the device. onDestroy writes the data and flag back to the
 * holders, and a back press marks the policy editor as changed.
 */
package com.home.smarthome;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.widget.AbsListView;

import com.home.entities.Features.Feature;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.Policy.policyActions.PolicyAction;
import com.home.entities.UI.Factories.OldWidgetsFactory;
import com.home.entities.UI.OldListView.BaseListView;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.holders.IsActionBooleanHolder;
import com.home.entities.holders.LogicalDWidgetHolder;

import java.util.ArrayList;

public class EditFeatures extends MindolifeActivity {

    private LogicalDeviceWidgetData data;
    private Policy policy;
    private PolicyAction delayedPolicyAction = null;
    private BaseListView _listView;

    private static EditFeatures instance;
    /**
     * Read from IsActionBooleanHolder on create and written back on destroy, so the holder keeps
     * the same value after this screen closes.
     */
    boolean isAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_features);

        isAction = IsActionBooleanHolder.getInstance().retrieve();

        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.toolbar_background_color)));
        bar.setIcon(android.R.color.transparent);
        bar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#f2f2f2")));

        final Intent intent = getIntent();
        // False when the launching intent carries no delay extra; passed on to the widget factory.
        boolean delay = intent.getBooleanExtra("delay", false);

        try {
            policy = EditPolicy.getInstance().getPolicy();
        } catch (Exception e) {
        }

        data = LogicalDWidgetHolder.getInstance().retrieve();

        delayedPolicyAction = policy.getDelayedAction(data.getSubId(), data.getId());

        instance = this;
        // The device name is wrapped in bold HTML markup for the title.
        setTitle(Html.fromHtml("<b>" + data.getName() + "</b>"));
        _listView = new BaseListView((AbsListView)findViewById(R.id.features_gridview), this);

        ArrayList<Feature> features = data.getFeatures();
        _listView.updateUI(OldWidgetsFactory.CreateFeaturesWidgets(features, isAction,
                R.layout.feature_cell, this, policy, data, delay));
    }

    public static EditFeatures getInstance()
    {
        return instance;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_features, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Writing data and isAction back into their holders keeps them available to whichever
        // screen reads the holders next.
        LogicalDWidgetHolder.getInstance().save(data);
        IsActionBooleanHolder.getInstance().save(isAction);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Every back press flags the policy editor as changed, whether or not any feature was
        // edited.
        EditPolicy.getInstance().setHasChanges(true);
        super.onBackPressed();

    }
}
