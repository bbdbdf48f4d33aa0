package com.home.smarthome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calibration: shutters calibrated from the calibration screen, from a tile's settings dialog and from a detail. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    static final String LIVING = "Living room shutter", BEDROOM = "Bedroom shutter";
    static final int LIVING_ID = 15, BEDROOM_ID = 21;

    @Test
    public void shuttersAreCalibratedFromTheListTheirTilesAndTheirDetails() throws Exception {
        DevicesTest.Client other = new DevicesTest.Client();
        DevicesActivity devices = App.loginAsAdmin();

        // The calibration screen: select the shutters one by one, calibrate; each row calibrates, then leaves that state.
        CalibrationActivity list = calibration(devices);
        shadowOf(list).clickMenuItem(R.id.multiple_selection);
        for (String shutter : new String[] {LIVING, BEDROOM}) button(list, shutter).performClick();
        App.tap(list, R.id.calibrate_text_view);
        calibrated(other, list, LIVING_ID, LIVING);
        calibrated(other, list, BEDROOM_ID, BEDROOM);

        // A row's own button starts a calibration; pressed again it stops it, and the shutter is left uncalibrated.
        for (String shutter : new String[] {LIVING, BEDROOM}) {
            button(list, shutter).performClick();
            App.waitFor("the row calibrating", () -> App.texts(row(list, shutter)).contains(list.getString(R.string.device_is_calibrating)));
            button(list, shutter).performClick();
            App.waitFor("the row stopped", () -> !calibrating(list, shutter));
        }
        assertFalse("stopped calibrations leave the shutters uncalibrated", isCalibrated(other, LIVING_ID) || isCalibrated(other, BEDROOM_ID));
        list.onBackPressed();
        for (int id : new int[] {LIVING_ID, BEDROOM_ID}) DevicesTest.held("the stop pushed", id, d -> !DevicesTest.calibrated(d));   // before the Controls tab shows

        // A tile's settings dialog calibrates its shutter, also after a calibration cancelled at once; the tile then
        // shows it calibrated.
        RecyclerView grid = DevicesTest.tab(devices, 1, R.id.controls_fragment_recycler_view);
        DevicesTest.settle();
        assertFalse("the tile of an uncalibrated shutter", tileCalibrated(grid, LIVING));
        for (boolean cancel : new boolean[] {true, false}) {
            App.tap(DevicesTest.tile(grid, LIVING).findViewById(R.id.w_special_button));
            App.tap((AlertDialog) App.dialog(), AlertDialog.BUTTON_POSITIVE);
            assertTrue("the dialog says it calibrates", App.screen(devices).contains(devices.getString(R.string.device_type_is_calibrating, devices.getString(R.string.device_type_shutter))));
            if (cancel) App.tap((AlertDialog) App.dialog(), AlertDialog.BUTTON_NEGATIVE);
            DevicesTest.settle();
        }
        App.waitFor("the stand-in's calibration", () -> isCalibrated(other, LIVING_ID));
        App.waitFor("the dialog closed", () -> !App.dialog().isShowing());
        DevicesTest.settle();
        assertTrue("the tile shows the calibration", tileCalibrated(grid, LIVING));

        // The detail's calibrate button calibrates its shutter; the detail then offers the position.
        BaseLogicalDeviceDetailActivity detail = DevicesTest.open(grid, BEDROOM);
        App.tap(DevicesTest.find(DevicesTest.bar(detail, 0), detail.getString(R.string.calibrate)));
        App.waitFor("the stand-in's calibration", () -> isCalibrated(other, BEDROOM_ID));
        DevicesTest.held("the calibration pushed", BEDROOM_ID, DevicesTest::calibrated);
        assertTrue("the position offered", DevicesTest.child(DevicesTest.bar(detail, 0), SeekBar.class) != null);
        assertFalse("the calibration dialog closed", App.dialog().isShowing());
        // Up, stop, then a drag of the position bar, each reaching the stand-in.
        for (int button : new int[] {0, 1}) {   // the controller's column: up, stop, down
            App.tap(controller(DevicesTest.bar(detail, 0)).getChildAt(button));
            other.await(BEDROOM_ID, -2, button == 0 ? 1 : 0);   // status 1 is up
        }
        int position = (other.state(BEDROOM_ID) >> 3) == 20 ? 9 : 20;
        DevicesTest.seek(DevicesTest.child(DevicesTest.bar(detail, 0), SeekBar.class), position);
        other.await(BEDROOM_ID, -3, position);
        detail.onBackPressed();
        DevicesTest.settle();
        assertTrue("the tile shows the calibration", tileCalibrated(grid, BEDROOM));

        // The calibration screen again: select all, calibrate.
        CalibrationActivity again = calibration(devices);
        shadowOf(again).clickMenuItem(R.id.multiple_selection);
        shadowOf(again).clickMenuItem(R.id.select_all);
        App.tap(again, R.id.calibrate_text_view);
        assertTrue("all selected rows calibrate", calibrating(again, LIVING) && calibrating(again, BEDROOM));
        calibrated(other, again, LIVING_ID, LIVING);
        calibrated(other, again, BEDROOM_ID, BEDROOM);
    }

    /** Opens the calibration screen from the drawer's entry. */
    static CalibrationActivity calibration(DevicesActivity devices) {
        ListView drawer = (ListView) devices.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        String label = com.home.entities.UI.Utils.StringHolder.getInstance().getString("calibration");
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if (label.equals(drawer.getAdapter().getItem(i))) drawer.performItemClick(null, i, i);
        return App.next(CalibrationActivity.class);
    }

    static void calibrated(DevicesTest.Client other, CalibrationActivity list, int id, String shutter) {
        App.waitFor(shutter + " calibrated on the stand-in", () -> isCalibrated(other, id));
        App.waitFor(shutter + "'s row out of calibrating", () -> !calibrating(list, shutter));
    }

    static boolean isCalibrated(DevicesTest.Client other, int id) {
        try {
            return other.device(id).getString("isCalibrated").equals("true");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static View row(CalibrationActivity list, String shutter) {
        return DevicesTest.find((RecyclerView) list.findViewById(R.id.calibration_activity_recycler_view), shutter);
    }

    static ToggleButton button(CalibrationActivity list, String shutter) {
        return row(list, shutter).findViewById(R.id.action_t_button);
    }

    /** A row calibrates while its button is pressed and it says so. */
    static boolean calibrating(CalibrationActivity list, String shutter) {
        return button(list, shutter).isChecked() || App.texts(row(list, shutter)).contains(list.getString(R.string.device_is_calibrating));
    }

    /** A calibrated detail's controller: the column of its three clickable images. */
    static ViewGroup controller(View v) {
        if (!(v instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) v;
        if (group.getChildCount() == 3 && group.getChildAt(0) instanceof android.widget.ImageView && group.getChildAt(0).hasOnClickListeners()) return group;
        for (int i = 0; i < group.getChildCount(); i++) {
            ViewGroup found = controller(group.getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A calibrated tile draws the shutter in its frame between the arrows. */
    static boolean tileCalibrated(RecyclerView grid, String shutter) {
        return ((ViewGroup) DevicesTest.tile(grid, shutter).findViewById(R.id.w_linear_main_area)).getChildAt(1) instanceof ViewGroup;
    }
}
