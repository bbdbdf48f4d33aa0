/*
 * Picks the widget data for a policy condition by its type: a time condition gets a new
 * TimeConditionWidgetData, while butterFly and any other type give null, which callers must
 * handle.
 */
package com.home.Factories;

import com.home.entities.Policy.policyConditions.PolicyCondition;
import com.home.entities.Policy.policyConditions.WidgetData.ConditionWidgetData;
import com.home.entities.Policy.policyConditions.WidgetData.TimeConditionWidgetData;

public class ConditionWidgetDataFactory
{
    public static ConditionWidgetData Create(PolicyCondition policyCondition)
    {
        PolicyCondition.ConditionType type = policyCondition.getType();
        switch (type)
        {
            case time:
                return new TimeConditionWidgetData();
            case butterFly:
            default:
                return null;
        }
    }
}
