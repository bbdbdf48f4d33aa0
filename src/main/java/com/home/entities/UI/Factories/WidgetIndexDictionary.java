/*
 * Gives each widget class a fixed integer id and turns an id back into its class. The id is the
 * ordinal of the private enum constant the class is mapped to, so it depends on the order the
 * constants are declared in, not on the order of the put calls. One static map is filled once in
 * the static initializer, before any caller can reach getId or getClass, and the shown code only
 * reads it after that. getId goes from class to constant to ordinal, and getClass scans the same
 * map in the other direction.
 */
package com.home.entities.UI.Factories;

import android.util.Log;

import com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets.ContactGraphFeatureBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets.LockFeatureBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets.MechanicalFeatureBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets.MechanicalIntRangeFeatureBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets.MotionGraphFeatureBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets.OnFeatureBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets.RMSGraphFeatureBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets.ScheduleFeatureBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets.SensitivityFeatureBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets.TemperatureFeatureBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets.TemperatureGraphFeatureBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets.ToggleFeatureBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.AddSubSwitchBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.BoilerActivationBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.GroupBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.LogicalDeviceBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.MultiSwitchMemberBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.OnDemandPolicyBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.RegularPolicyBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.ShutterCalibrationBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.TimeConditionBarWidget;
import com.home.entities.UI.Widgets.EmblemWidgets.LogicalDeviceEmblemWidget;
import com.home.entities.UI.Widgets.TileWidgets.GatewayTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.GroupTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets.LogicalBoilerTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets.LogicalContactSensorTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets.LogicalOnOffSwitchTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets.LogicalPlugTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets.LogicalSensorTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets.LogicalShutterTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets.LogicalThermostatTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.MultiSwitchSettingsTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.PolicyTileWidgets.OnDemandPolicyTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.PolicyTileWidgets.RegularPolicyTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.UserTileWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members, so callers use the class directly without making an instance.
 */
public class WidgetIndexDictionary
{

    // region Enums

    private enum WidgetClass
    {
        /**
         * Ordinals start at 0, so this constant gives id 0 and the next one gives 1. Adding,
         * removing or reordering a constant changes the id of every constant after it, including
         * any id that has already been handed out.
         */
        LOGICAL_BOILER_TILE_WIDGET,

        LOGICAL_ON_OFF_SWITCH_TILE_WIDGET,

        LOGICAL_PLUG_TILE_WIDGET,

        LOGICAL_SENSOR_TILE_WIDGET,

        LOGICAL_SHUTTER_TILE_WIDGET,

        LOGICAL_THERMOSTAT_TILE_WIDGET,

        ON_DEMAND_POLICY_TILE_WIDGET,

        REGULAR_POLICY_TILE_WIDGET,

        GATEWAY_TILE_WIDGET,

        USER_TILE_WIDGET,

        MULTI_SWITCH_SETTINGS_TILE_WIDGET,

        GROUP_TILE_WIDGET,

        /**
         * Declared thirteenth, so its id is 12 and comes after GROUP_TILE_WIDGET (11), even though
         * its put call sits next to the sensor tile's.
         */
        LOGICAL_CONTACT_SENSOR_TILE_WIDGET,


        // BAR WIDGETS

        LOGICAL_DEVICE_BAR_WIDGET,

        ON_DEMAND_POLICY_BAR_WIDGET,

        REGULAR_POLICY_BAR_WIDGET,

        GROUP_BAR_WIDGET,

        SHUTTER_CALIBRATION_BAR_WIDGET,

        /**
         * The class keyed to this constant is MultiSwitchMemberBarWidget, not a class with a
         * matching name.
         */
        SUB_SWITCH_BAR_WIDGET,

        ADD_SUB_SWITCH_BAR_WIDGET,

        ON_FEATURE_BAR_WIDGET,

        LOCK_FEATURE_BAR_WIDGET,

        TOGGLE_FEATURE_BAR_WIDGET,

        SENSITIVITY_FEATURE_BAR_WIDGET,

        MOTION_GRAPH_FEATURE_BAR_WIDGET,

        CONTACT_GRAPH_FEATURE_BAR_WIDGET,

        TEMPERATURE_FEATURE_BAR_WIDGET,

        RMS_GRAPH_FEATURE_BAR_WIDGET,

        TEMPERATURE_GRAPH_FEATURE_BAR_WIDGET,

        MECHANICAL_FEATURE_BAR_WIDGET,

        MECHANICAL_INT_RANGE_FEATURE_BAR_WIDGET,

        SCHEDULE_FEATURE_BAR_WIDGET,

        BOILER_ACTIVATION_BAR_WIDGET,

        /**
         * Declared last among the bar widgets, so its id is 33, even though its class is
         * registered straight after AddSubSwitchBarWidget.
         */
        TIME_CONDITION_BAR_WIDGET,

        /**
         * Last constant, ordinal 34, so valid ids run from 0 to 34. All 35 constants are
         * registered to exactly one class each in the static block.
         */
        LOGICAL_DEVICE_EMBLEM_WIDGET
    }


    /**
     * Keys are raw Class objects and are compared by exact class, so a subclass of a registered
     * widget is not found. Each constant must keep exactly one class, so that getClass has only
     * one match to return.
     */
    private static final Map<Class, WidgetClass> widgetClassToIndexMap = new HashMap<>();

    // endregion

    // region Static construction

    static
    {
        // region Tile Widgets
        widgetClassToIndexMap.put(LogicalBoilerTileWidget.class, WidgetClass.LOGICAL_BOILER_TILE_WIDGET);
        // The order of these calls has no effect on ids, because ids come from the enum ordinals
        // and not from the insertion order.
        widgetClassToIndexMap.put(LogicalOnOffSwitchTileWidget.class, WidgetClass.LOGICAL_ON_OFF_SWITCH_TILE_WIDGET);
        widgetClassToIndexMap.put(LogicalPlugTileWidget.class, WidgetClass.LOGICAL_PLUG_TILE_WIDGET);
        widgetClassToIndexMap.put(LogicalSensorTileWidget.class, WidgetClass.LOGICAL_SENSOR_TILE_WIDGET);
        widgetClassToIndexMap.put(LogicalContactSensorTileWidget.class, WidgetClass.LOGICAL_CONTACT_SENSOR_TILE_WIDGET);
        widgetClassToIndexMap.put(LogicalShutterTileWidget.class, WidgetClass.LOGICAL_SHUTTER_TILE_WIDGET);
        widgetClassToIndexMap.put(LogicalThermostatTileWidget.class, WidgetClass.LOGICAL_THERMOSTAT_TILE_WIDGET);

        //----------------------------------------------------------------------------------------------------
        widgetClassToIndexMap.put(OnDemandPolicyTileWidget.class, WidgetClass.ON_DEMAND_POLICY_TILE_WIDGET);
        widgetClassToIndexMap.put(RegularPolicyTileWidget.class, WidgetClass.REGULAR_POLICY_TILE_WIDGET);
        widgetClassToIndexMap.put(GroupTileWidget.class, WidgetClass.GROUP_TILE_WIDGET);
        //----------------------------------------------------------------------------------------------------

        widgetClassToIndexMap.put(GatewayTileWidget.class, WidgetClass.GATEWAY_TILE_WIDGET);
        widgetClassToIndexMap.put(UserTileWidget.class, WidgetClass.USER_TILE_WIDGET);

        widgetClassToIndexMap.put(MultiSwitchSettingsTileWidget.class, WidgetClass.MULTI_SWITCH_SETTINGS_TILE_WIDGET);
        // endregion

        // region Bar Widgets
        widgetClassToIndexMap.put(LogicalDeviceBarWidget.class, WidgetClass.LOGICAL_DEVICE_BAR_WIDGET);
        widgetClassToIndexMap.put(OnDemandPolicyBarWidget.class, WidgetClass.ON_DEMAND_POLICY_BAR_WIDGET);
        widgetClassToIndexMap.put(RegularPolicyBarWidget.class, WidgetClass.REGULAR_POLICY_BAR_WIDGET);
        widgetClassToIndexMap.put(GroupBarWidget.class, WidgetClass.GROUP_BAR_WIDGET);
        widgetClassToIndexMap.put(ShutterCalibrationBarWidget.class, WidgetClass.SHUTTER_CALIBRATION_BAR_WIDGET);
        // Registers the member bar under SUB_SWITCH_BAR_WIDGET, which gives it id 18.
        widgetClassToIndexMap.put(MultiSwitchMemberBarWidget.class, WidgetClass.SUB_SWITCH_BAR_WIDGET);
        widgetClassToIndexMap.put(AddSubSwitchBarWidget.class, WidgetClass.ADD_SUB_SWITCH_BAR_WIDGET);
        widgetClassToIndexMap.put(TimeConditionBarWidget.class, WidgetClass.TIME_CONDITION_BAR_WIDGET);


        widgetClassToIndexMap.put(OnFeatureBarWidget.class, WidgetClass.ON_FEATURE_BAR_WIDGET);
        widgetClassToIndexMap.put(LockFeatureBarWidget.class, WidgetClass.LOCK_FEATURE_BAR_WIDGET);
        widgetClassToIndexMap.put(ToggleFeatureBarWidget.class, WidgetClass.TOGGLE_FEATURE_BAR_WIDGET);
        widgetClassToIndexMap.put(SensitivityFeatureBarWidget.class, WidgetClass.SENSITIVITY_FEATURE_BAR_WIDGET);
        widgetClassToIndexMap.put(MotionGraphFeatureBarWidget.class, WidgetClass.MOTION_GRAPH_FEATURE_BAR_WIDGET);
        widgetClassToIndexMap.put(ContactGraphFeatureBarWidget.class, WidgetClass.CONTACT_GRAPH_FEATURE_BAR_WIDGET);
        widgetClassToIndexMap.put(TemperatureFeatureBarWidget.class, WidgetClass.TEMPERATURE_FEATURE_BAR_WIDGET);
        widgetClassToIndexMap.put(RMSGraphFeatureBarWidget.class, WidgetClass.RMS_GRAPH_FEATURE_BAR_WIDGET);
        widgetClassToIndexMap.put(TemperatureGraphFeatureBarWidget.class, WidgetClass.TEMPERATURE_GRAPH_FEATURE_BAR_WIDGET);
        widgetClassToIndexMap.put(MechanicalFeatureBarWidget.class, WidgetClass.MECHANICAL_FEATURE_BAR_WIDGET);
        widgetClassToIndexMap.put(MechanicalIntRangeFeatureBarWidget.class, WidgetClass.MECHANICAL_INT_RANGE_FEATURE_BAR_WIDGET);
        widgetClassToIndexMap.put(ScheduleFeatureBarWidget.class, WidgetClass.SCHEDULE_FEATURE_BAR_WIDGET);

        widgetClassToIndexMap.put(BoilerActivationBarWidget.class, WidgetClass.BOILER_ACTIVATION_BAR_WIDGET);
        // endregion

        // region Emblem Widgets
        widgetClassToIndexMap.put(LogicalDeviceEmblemWidget.class, WidgetClass.LOGICAL_DEVICE_EMBLEM_WIDGET);
        // endregion
    }

    // endregion

    // region Public
    public static int getId(Class c)
    {
        // The containsKey check keeps get from returning null for an unregistered class, which
        // would throw when ordinal() is called on it.
        if(widgetClassToIndexMap.containsKey(c))
            return widgetClassToIndexMap.get(c).ordinal();
        else
        {
            // Logs the name of the unregistered class at error level under the tag "widget-test",
            // then falls through to the sentinel.
            Log.e("widget-test", c.toString());
            // -1 can never be an ordinal, so callers can tell an unknown class apart from id 0.
            // Passing it back to getClass returns null.
            return -1;
        }
    }

    /**
     * The reverse of getId: for any id from 0 to 34, getClass(getId(k)) returns k for each
     * registered class k.
     */
    public static Class getClass(int id)
    {
        // Linear scan over all 35 entries on every call. HashMap iteration order does not matter
        // here, because no two entries share an ordinal.
        for (HashMap.Entry<Class, WidgetClass> entry : widgetClassToIndexMap.entrySet())
        {
            // Compares by ordinal, so for example id 12 matches only the
            // LOGICAL_CONTACT_SENSOR_TILE_WIDGET entry.
            if(entry.getValue().ordinal() == id)
            {
                return entry.getKey();
            } // end if
        } // end for

        // Reached for any id outside 0 to 34, such as the -1 that getId returns.
        return null;
    }
    // endregion
}
