/*
 * Maps a policy to its UI widget data by runtime class, testing OnDemand, Regular and
 * Administrative in that order. The first match wins, and a null policy or any other subclass
 * yields null. Each widget constructor receives the policy as the base Policy type, without a
 * cast.
 */
package com.home.Factories;

import com.home.entities.Policy.policies.AdministrativePolicy;
import com.home.entities.Policy.policies.OnDemandPolicy;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.Policy.policies.RegularPolicy;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.AdministrativePolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.OnDemandPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.PolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.RegularPolicyWidgetData;

public class PolicyWidgetDataFactory {
    public static PolicyWidgetData Create(Policy p){
        PolicyWidgetData dataWidget = null;

        if(p instanceof OnDemandPolicy)
            dataWidget = new OnDemandPolicyWidgetData(p);
        else if(p instanceof RegularPolicy)
            dataWidget = new RegularPolicyWidgetData(p);
        else if(p instanceof AdministrativePolicy)
            dataWidget = new AdministrativePolicyWidgetData(p);

        return dataWidget;
    }
}
