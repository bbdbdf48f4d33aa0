/*
 * Builds lists of legacy list-view widgets: one policy-action widget per logical device, one
 * condition widget per device that DeviceManager can resolve, and one feature widget per feature
 * that passes the read-only filter. Each widget gets widget data built by the matching data
 * factory, along with the caller's Android Context.
 */
package com.home.entities.UI.Factories;

import android.content.Context;

import com.home.Factories.FeatureWidgetDataFactory;
import com.home.Factories.LogicalDeviceWidgetDataFactory;
import com.home.entities.Features.Feature;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.UI.OldListView.OldWidgets.ChangeStatePolicyConditionWidget;
import com.home.entities.UI.OldListView.OldWidgets.FeatureWidget;
import com.home.entities.UI.OldListView.OldWidgets.LDPolicyActionWidget;
import com.home.entities.UI.OldListView.OldWidgets.Widget;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.services.DeviceManager;

import java.util.ArrayList;

public class OldWidgetsFactory {
    public static ArrayList<Widget> CreateLDPolicyActionWidgets(ArrayList<LogicalDevice> logicalDevices, Context context) {
        ArrayList<Widget> widgets = new ArrayList<>();
        for (LogicalDevice lg : logicalDevices){
            widgets.add( new LDPolicyActionWidget(LogicalDeviceWidgetDataFactory.Create(lg), context));
        }
        return widgets;
    }

    public static ArrayList<Widget> CreateChangeStatePolicyConditionsWidgets(ArrayList<LogicalDevice> logicalDevices, Context context) {
        ArrayList<Widget> widgets = new ArrayList<>();
        for (LogicalDevice ld : logicalDevices) {
            // Each device is mapped through the DeviceManager singleton, and devices it cannot
            // resolve are skipped, so the result can be shorter than the input.
            LogicalDevice device = DeviceManager.getInstance().getCorrectLogicalDevice(ld);
            if (device != null)
                widgets.add(new ChangeStatePolicyConditionWidget(LogicalDeviceWidgetDataFactory.Create(device), context));
        }
        return widgets;
    }

    public static ArrayList<Widget> CreateFeaturesWidgets(ArrayList<Feature> features, boolean showOnlyNonReadOnlyFeatures, int layout, Context context, Policy policy, LogicalDeviceWidgetData logicalDeviceWidgetData,boolean isDelay){
        ArrayList<Widget> widgets = new ArrayList<>();
        for (Feature f : features) {
            // A feature is kept when it is writable or when filtering is off; for example, with
            // showOnlyNonReadOnlyFeatures true a read-only feature is dropped. The data factory
            // runs again below to build the widget's own data.
            if (!FeatureWidgetDataFactory.Create(f).isReadOnlyFeature() || !showOnlyNonReadOnlyFeatures) {
                // The flag and isDelay are passed on to each widget unchanged.
                widgets.add(new FeatureWidget(FeatureWidgetDataFactory.Create(f), layout, context, policy, logicalDeviceWidgetData,showOnlyNonReadOnlyFeatures,isDelay));
            }
        }
        return widgets;
    }
}
