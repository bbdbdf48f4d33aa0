/*
 * Lists the item kinds and maps a widget data object to its kind. It tests the object against each
 * widget data class in turn and returns the first kind that fits. Any other class, or null, gives
 * null. Device is kept but deprecated, and the mapping never returns it.
 */
package com.home.entities.UUIC;

import com.home.entities.UI.Widgets.WidgetData.GatewayWidgetData;
import com.home.entities.UI.Widgets.WidgetData.GroupWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.OnDemandPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.RegularPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.UserWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

public enum ItemType {
    Control,
    Action,
    Rule,
    Group,
    User,
    Gateway,
    @Deprecated
    Device;

    /**
     * Administrative policy widgets extend neither the on-demand nor the regular class, so they
     * map to null. A null argument fails every instanceof test and also gives null.
     */
    public static ItemType getItemTypeForWidgetData(WidgetData widgetData) {
        if (widgetData instanceof LogicalDeviceWidgetData)
            return Control;
        if (widgetData instanceof OnDemandPolicyWidgetData)
            return Action;
        if (widgetData instanceof RegularPolicyWidgetData)
            return Rule;
        if (widgetData instanceof GroupWidgetData)
            return Group;
        if (widgetData instanceof UserWidgetData)
            return User;
        if (widgetData instanceof GatewayWidgetData)
            return Gateway;
        return null;
    }
}
