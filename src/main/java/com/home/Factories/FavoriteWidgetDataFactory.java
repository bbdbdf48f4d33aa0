/*
 * Resolves a saved favorite to the widget data shown for it. The favorite's type chooses the
 * device, policy or group manager, and its id is looked up there. Any result is marked as a
 * favorite. Null input, a type without a case, or an id with no match gives null.
 */
package com.home.Factories;

import com.home.entities.Group;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.UI.Widgets.WidgetData.GroupWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.UUIC.Favorites.FavoriteData;
import com.home.services.DeviceManager;
import com.home.services.GroupManager;
import com.home.services.PolicyManager;

public class FavoriteWidgetDataFactory
{
    public static WidgetData create(FavoriteData favoriteData)
    {
        WidgetData widgetData = null;

        if(favoriteData != null)
        {
            switch(favoriteData.getType())
            {
                case Control:
                {
                    // A control matches only when both the logical device id and its state
                    // partition's sub id equal the favorite's. Partitions of one device that share
                    // an id are told apart this way, and the first match wins.
                    for(LogicalDevice ld : DeviceManager.getInstance().getGroupedLogicalDevices())
                    {
                        if (ld.getId() == favoriteData.getId() && ld.getStatePartition().getSubId() == favoriteData.getSubId())
                        {
                            widgetData = LogicalDeviceWidgetDataFactory.Create(ld);
                            break;
                        }
                    }
                    break;
                }
                // Rules and actions are both stored as policies, so one lookup by id serves both
                // types.
                case Rule:
                case Action:
                {
                    Policy policy = PolicyManager.getInstance().getPolicy(favoriteData.getId());
                    if(policy != null)
                        widgetData = PolicyWidgetDataFactory.Create(policy);
                    break;
                }
                case Group:
                {
                    Group group = GroupManager.getInstance().getGroup(favoriteData.getId());
                    if(group != null)
                        widgetData  = new GroupWidgetData(group);
                    break;
                }
            }

            if(widgetData != null)
                widgetData.setIsFavorite(true);
        }

        if(widgetData != null)
            widgetData.setIsFavorite(true);

        return widgetData;
    }
}
