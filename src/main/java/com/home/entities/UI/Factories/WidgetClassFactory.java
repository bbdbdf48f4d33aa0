/*
 * Maps a widget data object and a display context (tile, bar or emblem) to the widget class that
 * should render it. It returns the Class rather than an instance, so the caller does the
 * construction. create switches on the WidgetType, then tests the data with a chain of instanceof
 * checks in which the first match wins. A more specific data type must therefore be tested before
 * any supertype it extends. An optional string identifier picks between several widgets for the
 * same data, and any combination with no match ends in the checked NoSuchWidgetException.
 */
package com.home.entities.UI.Factories;

import com.home.entities.Policy.policyConditions.WidgetData.TimeConditionWidgetData;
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
import com.home.entities.UI.Widgets.BarWidgets.MindoLifeBarWidget;
import com.home.entities.UI.Widgets.EmblemWidgets.LogicalDeviceEmblemWidget;
import com.home.entities.UI.Widgets.EmblemWidgets.MindoLifeEmblemWidget;
import com.home.entities.UI.Widgets.TileWidgets.GatewayTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.GroupTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets.LogicalBoilerTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets.LogicalContactSensorTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets.LogicalOnOffSwitchTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets.LogicalPlugTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets.LogicalSensorTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets.LogicalShutterTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.LogicalDeviceTileWidgets.LogicalThermostatTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.MindoLifeTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.MultiSwitchSettingsTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.PolicyTileWidgets.OnDemandPolicyTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.PolicyTileWidgets.RegularPolicyTileWidget;
import com.home.entities.UI.Widgets.TileWidgets.UserTileWidget;
import com.home.entities.UI.Widgets.WidgetData.AddSubSwitchWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.GraphChartFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.LockFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.MechanicalFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.MechanicalIntRangeFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.OnFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.RMSFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.ScheduleFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.SensitivityFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.TemperatureFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.ToggleFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.GatewayWidgetData;
import com.home.entities.UI.Widgets.WidgetData.GroupWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalBoilerWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalContactSensorWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalMultiSwitchWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalOnOffSwitchWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalPlugWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalSensorWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalShutterWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalThermostatWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.AdministrativePolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.OnDemandPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.RegularPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.UserWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

public class WidgetClassFactory {

    //This factory and its methods are critical. We must always remember how to use them and check to see that if
    //we made a change to a widget(implemented abstract class and its widget data class) it should be added to these methods

    public static class NoSuchWidgetException extends Exception{

        public NoSuchWidgetException(){

        }

        /**
         * Every throw in create uses this constructor, with a message naming the grid context that
         * had no match.
         */
        public NoSuchWidgetException(String msg){
            super(msg);
        }
    }

    /**
     * The grid contexts a widget can be shown in; create switches on this value to choose which
     * set of widget classes it searches.
     */
    public enum WidgetType{
        TILE, BAR, EMBLEM;

        /**
         * Returns the abstract base class shared by the widgets of this context, for example BAR
         * gives MindoLifeBarWidget. Each constant has its own case, so the null starting value is
         * not returned for any current constant.
         */
        Class getAbstractWidgetClass(){
            Class res = null;
            switch (this){

                case TILE:
                    res = MindoLifeTileWidget.class;
                    break;
                case BAR:
                    res = MindoLifeBarWidget.class;
                    break;
                case EMBLEM:
                    res = MindoLifeEmblemWidget.class;
                    break;
            }

            return res;
        }
    }

    /**
     * creates a class of MindoLifeWidget-
     * @param data - a widget data
     * @param widgetType - the grid context in which we will display the widget
     * @param TypeIdentifier - sometimes there is more then one widget representation in a grdi
     *                       an example is LogicalDeviceWidgetData. it need to be displayed both through
     *                       a Tile and through a Bar. if we wont use the identifier, this function will
     *                       create the first case it finds by confused by the given arguments
     * @return the needed Widget class. by the given data and widgetType
     */
    public static Class create(WidgetData data, WidgetType widgetType, String... TypeIdentifier)
            throws NoSuchWidgetException{
        // A null argument is reported through the same checked exception as an unmatched type,
        // before the switch, which would throw NullPointerException on a null enum.
        if (widgetType == null || data == null){
            throw new NoSuchWidgetException("Either WidgetData or WidgetType are null.");
        }

        // Each case either returns a class or throws, except EMBLEM, which drops into default when
        // the data is not a device.
        switch (widgetType){
            case TILE:
                // Each concrete device data type maps to its own tile, and no identifier is read.
                if (data instanceof LogicalBoilerWidgetData){
                    return LogicalBoilerTileWidget.class;
                }

                if (data instanceof LogicalOnOffSwitchWidgetData){
                    return LogicalOnOffSwitchTileWidget.class;
                }

                if (data instanceof LogicalPlugWidgetData){
                    return LogicalPlugTileWidget.class;
                }

                if (data instanceof LogicalSensorWidgetData){
                    return LogicalSensorTileWidget.class;
                }

                if (data instanceof LogicalContactSensorWidgetData){
                    return LogicalContactSensorTileWidget.class;
                }

                if (data instanceof LogicalShutterWidgetData){
                    return LogicalShutterTileWidget.class;
                }

                if (data instanceof LogicalThermostatWidgetData){
                    return LogicalThermostatTileWidget.class;
                }

                // Group data, like the policy data below, has both a tile and a bar; the widget
                // type alone tells them apart, so no identifier is needed.
                if (data instanceof GroupWidgetData){
                    return GroupTileWidget.class;
                }

                // A multi-switch has two tiles. With no identifier, it is shown as the tile of its
                // main member, found by recursing on getMainWidgetData with no identifier.
                // "Settings" gives its settings tile. Only TypeIdentifier[0] is read, and any
                // other value matches nothing here and continues to the checks below.
                if (data instanceof LogicalMultiSwitchWidgetData){
                    if (TypeIdentifier.length == 0){
                        return create(((LogicalMultiSwitchWidgetData) data).
                                getMainWidgetData(),widgetType);
                    }
                    else if (TypeIdentifier[0].equals("Settings")){
                        return MultiSwitchSettingsTileWidget.class;
                    }
                }

                if (data instanceof OnDemandPolicyWidgetData){
                    return OnDemandPolicyTileWidget.class;
                }

                if (data instanceof RegularPolicyWidgetData){
                    return RegularPolicyTileWidget.class;
                }

                if (data instanceof GatewayWidgetData){
                    return GatewayTileWidget.class;
                }

                if (data instanceof UserWidgetData){
                    return UserTileWidget.class;
                }

                // Reached when no check matched, including a multi-switch given an identifier
                // other than "Settings".
                throw new NoSuchWidgetException(
                        "There is no such Tile widget for this WidgetData type. " +
                                "Also, your identifier might not be needed/correct");

            case BAR:
                // Device data has several bar forms chosen by the first identifier. For example,
                // with no identifier it yields LogicalDeviceBarWidget, with "Calibration"
                // ShutterCalibrationBarWidget, and with "SubSwitch" MultiSwitchMemberBarWidget.
                // This test runs first, so any data extending LogicalDeviceWidgetData is decided
                // here when the identifier matches, while an unknown identifier falls through to
                // the checks below.
                if (data instanceof LogicalDeviceWidgetData){
                    if (TypeIdentifier.length == 0){
                        return LogicalDeviceBarWidget.class;
                    }
                    else if (TypeIdentifier[0].equals("Calibration")){
                        return ShutterCalibrationBarWidget.class;
                    }
                    else if (TypeIdentifier[0].equals("SubSwitch")){
                        return MultiSwitchMemberBarWidget.class;
                    }
                }

                if (data instanceof OnDemandPolicyWidgetData){
                    return OnDemandPolicyBarWidget.class;
                }

                if (data instanceof RegularPolicyWidgetData){
                    return RegularPolicyBarWidget.class;
                }

                if (data instanceof AddSubSwitchWidgetData){
                    return AddSubSwitchBarWidget.class;
                }

                if (data instanceof GroupWidgetData){
                    return GroupBarWidget.class;
                }

                if (data instanceof TimeConditionWidgetData){
                    return TimeConditionBarWidget.class;
                }

                // Each feature data type maps one to one onto a bar, with no identifier read.
                if (data instanceof OnFeatureWidgetData){
                    return OnFeatureBarWidget.class;
                }

                if (data instanceof LockFeatureWidgetData){
                    return LockFeatureBarWidget.class;
                }

                if (data instanceof ToggleFeatureWidgetData){
                    return ToggleFeatureBarWidget.class;
                }

                if (data instanceof SensitivityFeatureWidgetData){
                    return SensitivityFeatureBarWidget.class;
                }

                if (data instanceof TemperatureFeatureWidgetData){
                    return TemperatureFeatureBarWidget.class;
                }

                // Graph data needs an identifier naming the measured quantity. Element 0 is read
                // without a length check, so at least one identifier must be passed here. Matching
                // is case sensitive: the contact graph expects lowercase "contact", while "Motion"
                // and "Temperature" are capitalised. Any other value falls through to the
                // remaining checks.
                if (data instanceof GraphChartFeatureWidgetData ){
                    if (TypeIdentifier[0].equals("Motion")){
                        return MotionGraphFeatureBarWidget.class;
                    }
                    else if (TypeIdentifier[0].equals("Temperature")){
                        return TemperatureGraphFeatureBarWidget.class;
                    }
                    else if (TypeIdentifier[0].equals("contact")){
                        return ContactGraphFeatureBarWidget.class;
                    }
                }

                if (data instanceof RMSFeatureWidgetData){
                    return RMSGraphFeatureBarWidget.class;
                }

                if (data instanceof MechanicalFeatureWidgetData){
                    return MechanicalFeatureBarWidget.class;
                }

                if (data instanceof MechanicalIntRangeFeatureWidgetData){
                    return MechanicalIntRangeFeatureBarWidget.class;
                }

                if (data instanceof ScheduleFeatureWidgetData){
                    return ScheduleFeatureBarWidget.class;
                }

                // Administrative policy data has a bar only for the "Boiler" identifier, again
                // read from element 0, so an identifier must be passed. Any other value reaches
                // the exception below.
                if (data instanceof AdministrativePolicyWidgetData){

                    if (TypeIdentifier[0].equals("Boiler")) {
                        return BoilerActivationBarWidget.class;
                    }
                }
                throw new NoSuchWidgetException(
                        "There is no such Bar widget for this WidgetData type. " +
                                "Also, your identifier might not be needed/correct");
            case EMBLEM:
                // Only device data has an emblem; anything else falls through into default and
                // gets the message that this type has no widgets.
                if (data instanceof LogicalDeviceWidgetData){
                    return LogicalDeviceEmblemWidget.class;
                }
            default:
                throw new NoSuchWidgetException("This WidgetType has no widgets.");
        }
    }
}
