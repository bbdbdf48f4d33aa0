package com.home.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.home.entities.BitType;
import com.home.entities.Features.Feature;
import com.home.entities.Features.MechanicalIntRangeFeature;
import com.home.entities.States.OnOffSwitchState;
import com.home.entities.States.SensorState;
import com.home.entities.States.ShutterState;
import com.home.entities.States.State;
import com.home.entities.States.ThermostatState;
import com.home.entities.interfaces.ChangeStateStateCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Controls tab: the home's devices as tiles, operated from tiles and details, renamed, favoured, their graphs. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    static final int HALL = 11, SHUTTER = 15, LAMP = 16, MOTION = 17, THERMOSTAT = 18, DOOR = 20;

    @Test
    public void devicesAreShownOperatedRenamedFavouredAndGraphed() throws Exception {
        Client other = new Client();
        int hallState = other.state(HALL), shutterState = other.state(SHUTTER);
        DevicesActivity devices = App.loginAsAdmin();
        RecyclerView grid = tab(devices, 1, R.id.controls_fragment_recycler_view);

        // Each device of the stand-in's home is a tile; the thermostat's shows its temperature.
        for (JSONObject d : other.devices())
            if (!d.getString("type").equals("Notification"))
                for (String name : d.getString("name").split("\\|")) tile(grid, name);
        assertTrue(App.texts(tile(grid, "Thermostat")).contains(((other.state(THERMOSTAT) >> 1) - 40) + "°C"));

        // Graphs: each drawn from the log the stand-in gave, oldest first, the same on a second look.
        for (int look = 0; look < 2; look++) {
            assertEquals(logValues(other.device(THERMOSTAT), s -> (s >> 1) - 40), graph(grid, "Thermostat", 1));
            assertEquals(logValues(other.device(MOTION), s -> (s & 2) != 0 ? 10 : 1), graph(grid, "Motion sensor", 1));
            assertEquals(logValues(other.device(DOOR), s -> (s & 2) != 0 ? 10 : 1), graph(grid, "Front door", 0));
        }
        List<Float> current = graph(grid, "Hall light", 3);
        Calendar now = Calendar.getInstance();
        assertEquals(lastSameDayRms(other.device(HALL)), current.get(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)), 0.001);

        // A pull reads the devices again: a name changed by another client (no push) shows.
        other.post("Gateway/updateControl", "id=13&name=Espresso+machine");
        pull(devices);
        tile(grid, "Espresso machine");
        other.post("Gateway/updateControl", "id=13&name=Coffee+machine");
        pull(devices);

        // A plug without a current log at login, switched on by another client: a pull brings its current graph.
        other.post("Gateway/changeControlState", "id=" + LAMP + "&state=2");
        pull(devices);
        assertEquals(lastSameDayRms(other.device(LAMP)), java.util.Collections.max(graph(grid, "Reading lamp", 2)), 0.001);
        other.post("Gateway/changeControlState", "id=" + LAMP + "&state=0");

        // On/off from the tile's switch; another client's change comes back as a push.
        Switch tileSwitch = child(tile(grid, "Hall light"), Switch.class);
        tileSwitch.performClick();
        other.await(HALL, 1, (hallState >> 1 & 1) ^ 1);
        other.post("Gateway/changeControlState", "id=" + HALL + "&state=" + hallState);
        held("the push", HALL, d -> d.getState().getState().equals("" + hallState));
        assertEquals((hallState & 2) != 0, child(tile(grid, "Hall light"), Switch.class).isChecked());

        // On/off, child lock and toggle mode from the detail.
        BaseLogicalDeviceDetailActivity light = open(grid, "Hall light");
        for (int bit : new int[] {1, 0, 2}) {
            int want = (other.state(HALL) >> bit & 1) ^ 1;
            button(light, bit).performClick();
            other.await(HALL, bit, want);
            assertEquals("the detail's state", want == 1, button(light, bit).isChecked());
        }

        // Rename and favourite, read back by a second login; then both undone.
        rename(light, "Hall lamp");
        App.waitFor("the name on the stand-in", () -> other.name(HALL).equals("Hall lamp"));
        favourite(light, R.drawable.favorite_icon_white);
        light.onBackPressed();
        DevicesActivity again = App.login((LoginActivity) App.start(new Intent(App.context(), LoginActivity.class)), App.ADMIN, App.ADMIN_PASSWORD);
        tile(tab(again, 0, R.id.favorites_fragment_recycler_view), "Hall lamp");
        RecyclerView grid2 = tab(again, 1, R.id.controls_fragment_recycler_view);
        BaseLogicalDeviceDetailActivity lamp = open(grid2, "Hall lamp");
        rename(lamp, "Hall light");
        favourite(lamp, R.drawable.favorites_icon);
        App.waitFor("the name restored", () -> other.name(HALL).equals("Hall light"));
        lamp.onBackPressed();
        other.post("Gateway/changeControlState", "id=" + HALL + "&state=" + hallState);

        // The motion sensor's sensitivity (bits 2-7) from the detail, and back.
        int motion = other.state(MOTION) >> 2;
        BaseLogicalDeviceDetailActivity sensor = open(grid2, "Motion sensor");
        for (int level : new int[] {motion == 48 ? 20 : 48, motion}) {
            seek(child(bar(sensor, 0), SeekBar.class), level);
            other.await(MOTION, -1, level);
        }
        sensor.onBackPressed();

        // The shutter (calibrated first if it is not): up, stop, down, stop from its tile, then its position.
        if (!other.device(SHUTTER).getString("isCalibrated").equals("true")) {
            BaseLogicalDeviceDetailActivity shutter = open(grid2, "Living room shutter");
            App.tap(find(bar(shutter, 0), "Calibrate"));
            held("the calibration pushed", SHUTTER, DevicesTest::calibrated);
            assertTrue("the calibrated detail", child(bar(shutter, 0), SeekBar.class) != null);
            shutter.onBackPressed();
        }
        // Ten in a row, each followed by another client's switch of the hall light, which the tab redraws.
        int[] arrow = {2, 1, 0, 1};   // the tile's main area: down, stop, up
        for (int i = 0; i < 10; i++) {
            View control = ((ViewGroup) tile(grid2, "Living room shutter").findViewById(R.id.w_linear_main_area)).getChildAt(arrow[i % 4]);
            App.tap(control instanceof ViewGroup ? ((ViewGroup) control).getChildAt(1) : control);   // calibrated: the frame stops
            other.await(SHUTTER, -2, arrow[i % 4] == 1 ? 0 : arrow[i % 4] == 2 ? 1 : 2);
            int hall = other.state(HALL) ^ 2;
            other.post("Gateway/changeControlState", "id=" + HALL + "&state=" + hall);
            held("the push", HALL, d -> d.getState().getState().equals("" + hall));
            assertEquals("the tab redrawn", (hall & 2) != 0, child(tile(grid2, "Hall light"), Switch.class).isChecked());
        }
        App.tap(tile(grid2, "Living room shutter").findViewById(R.id.w_special_button));
        int position = (other.state(SHUTTER) >> 3) == 20 ? 9 : 20;
        seek(child(App.dialog().getWindow().getDecorView(), SeekBar.class), position);
        other.await(SHUTTER, -3, position);
        BaseLogicalDeviceDetailActivity shutter = open(grid2, "Living room shutter");
        assertEquals(position, child(bar(shutter, 0), SeekBar.class).getProgress());
        shutter.onBackPressed();
        other.post("Gateway/changeControlState", "id=" + SHUTTER + "&state=" + shutterState);
    }

    static void rename(BaseLogicalDeviceDetailActivity detail, String name) {
        App.tap(detail, R.id.edit_button);
        App.type(detail, R.id.title_edit_text, name);
        App.tap(detail, R.id.edit_button);
    }

    /** Taps the favourite button and waits for the stand-in's answer, which sets the button's look. */
    static void favourite(BaseLogicalDeviceDetailActivity detail, int look) {
        App.tap(detail, R.id.favorite_button);
        App.waitFor("the favourite saved", () ->
                shadowOf(detail.findViewById(R.id.favorite_button).getBackground()).getCreatedFromResId() == look);
    }

    /** The detail's switch for bit 1 (on), its lock toggle for bit 0, its toggle-mode toggle for bit 2. */
    static CompoundButton button(BaseLogicalDeviceDetailActivity detail, int bit) {
        return bit == 1 ? child(bar(detail, 0), Switch.class) : plain(bar(detail, bit == 0 ? 1 : 2));
    }

    // ------------------------------------------------------------- the state bits of each feature kind

    /** Records the state each feature change hands on, as LogicalDevice passes it to the device. */
    static List<String> sent(State state) {
        List<String> sent = new ArrayList<>();
        state.setChangeStateCallback(new ChangeStateStateCallback() {
            @Override
            public void changeState(com.home.Utils.Utils.ResponseCallback<String> ok, com.home.Utils.Utils.ResponseCallback<String> error) {
                sent.add(state.getState());
            }
        });
        return sent;
    }

    static Feature feature(State state, Class<? extends Feature> type) {
        for (Feature f : state.getFeatures()) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void switchFeaturesWriteOnlyTheirBits() {
        OnOffSwitchState state = new OnOffSwitchState("2", false);
        List<String> sent = sent(state);
        assertEquals(BitType.trueBit, ((com.home.entities.Features.OnFeature) state.getMainFeature()).getValue());
        ((com.home.entities.Features.LockFeature) feature(state, com.home.entities.Features.LockFeature.class)).setValue(BitType.trueBit);
        ((com.home.entities.Features.ToggleFeature) feature(state, com.home.entities.Features.ToggleFeature.class)).setValue(BitType.trueBit);
        ((com.home.entities.Features.OnFeature) state.getMainFeature()).setValue(BitType.falseBit);
        assertEquals(java.util.Arrays.asList("3", "7", "5"), sent);
    }

    @Test
    public void shutterCommandsKeepThePositionAndAPositionSetsPercentage() {
        ShutterState state = new ShutterState("129", true);   // locked, stopped, position 16
        List<String> sent = sent(state);
        MechanicalIntRangeFeature main = (MechanicalIntRangeFeature) state.getMainFeature();
        assertEquals(16, (int) main.getValue());
        main.getMechanicalFeature().setFeature(ShutterState.MechanicalStatus.Up, null, null);
        main.getMechanicalFeature().setFeature(ShutterState.MechanicalStatus.Down, null, null);
        main.getMechanicalFeature().setFeature(ShutterState.MechanicalStatus.Stop, null, null);
        main.setValue(20);
        assertEquals(java.util.Arrays.asList("131", "133", "129", "167"), sent);
        assertEquals(ShutterState.MechanicalStatus.Percentage, new ShutterState("167", true).getMechanicalStatus());
    }

    @Test
    public void sensorAndThermostatReadTheirBits() {
        SensorState sensor = new SensorState("131");   // locked, motion, sensitivity 32
        List<String> sent = sent(sensor);
        assertEquals(BitType.trueBit, ((com.home.entities.Features.MotionFeature) sensor.getMainFeature()).getValue());
        com.home.entities.Features.SensitivityFeature sensitivity = (com.home.entities.Features.SensitivityFeature)
                feature(sensor, com.home.entities.Features.SensitivityFeature.class);
        assertEquals(32, (int) sensitivity.getValue());
        sensitivity.setValue(63);
        assertEquals(java.util.Arrays.asList("255"), sent);
        assertEquals(22, (int) new ThermostatState("124").getTemperature());
        assertEquals(-5, (int) new ThermostatState("71").getTemperature());   // locked, 35 - 40
        assertEquals(BitType.trueBit, ((com.home.entities.Features.ContactFeature)
                new com.home.entities.States.ContactSensorState("66").getMainFeature()).getValue());
    }

    // ------------------------------------------------------------- helpers

    /** A second client of the stand-in: its own session, logged in as the administrator (of the home by default). */
    static class Client {
        String session;

        Client() throws Exception {
            this(App.HOME_KEY, "12", App.ADMIN_PASSWORD);
        }

        Client(String key, String gatewayId, String password) throws Exception {
            session = post("Session/addGateway", "licenseKey=" + key + "&gatewayName=Other").getString("key");
            post("Session/bindGateway", "gatewayId=" + gatewayId);
            post("Gateway/login", "username=" + App.ADMIN + "&password=" + password);
        }

        JSONObject post(String path, String form) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(com.home.services.URLConsts.apiNew + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (Writer w = new OutputStreamWriter(c.getOutputStream(), "UTF-8")) {
                w.write(form + (session == null ? "" : "&sessionKey=" + URLEncoder.encode(session, "UTF-8")) + "&reqID=" + System.nanoTime());
            }
            StringBuilder body = new StringBuilder();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
                for (String line; (line = r.readLine()) != null; ) body.append(line);
            }
            return new JSONObject(body.toString());
        }

        List<JSONObject> devices() throws Exception {
            List<JSONObject> all = new ArrayList<>();
            JSONArray units = post("Gateway/getDeviceUnites", "").getJSONObject("DevicesContainerUnits").getJSONArray("DevicesContainerUnit");
            for (int i = 0; i < units.length(); i++) {
                String type = units.getJSONObject(i).keys().next();
                JSONArray list = units.getJSONObject(i).getJSONArray(type);
                for (int k = 0; k < list.length(); k++) all.add(list.getJSONObject(k).put("type", type));
            }
            return all;
        }

        JSONObject device(int id) throws Exception {
            for (JSONObject d : devices()) if (d.getInt("id") == id) return d;
            throw new AssertionError("no device " + id);
        }

        int state(int id) {
            try {
                return device(id).getInt("state");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        String name(int id) {
            try {
                return device(id).getString("name");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /** Waits for a bit (0..7), the sensitivity (-1), the shutter's status (-2) or position (-3), then for its push. */
        void await(int id, int what, int value) {
            App.waitFor("device " + id + " field " + what + " = " + value, () -> {
                int s = state(id);
                int got = what >= 0 ? s >> what & 1 : what == -1 ? s >> 2 : what == -2 ? s >> 1 & 3 : s >> 3;
                return got == value;
            });
            held("device " + id + " pushed", id, d -> d.getState().getState().equals("" + state(id)));
        }
    }

    static List<Float> logValues(JSONObject device, java.util.function.IntUnaryOperator value) throws Exception {
        List<Float> values = new ArrayList<>();
        JSONArray log = device.getJSONArray("action");   // newest first
        for (int i = log.length() - 1; i >= 0; i--) values.add((float) value.applyAsInt(log.getJSONObject(i).getInt("state")));
        return values;
    }

    /** The graph's value now: the last non-zero reading of today, carried forward. */
    static float lastSameDayRms(JSONObject device) throws Exception {
        JSONArray rms = device.getJSONArray("rms");
        float last = 0;
        for (int i = 0; i < rms.length(); i++) {
            JSONObject r = rms.getJSONObject(i);
            boolean today = com.home.services.DevicesLogManager.isSameDay(new java.util.Date(r.getLong("action_time")), new java.util.Date());
            if (today && r.getDouble("rms_value") != 0) last = (float) r.getDouble("rms_value");
        }
        return last;
    }

    static RecyclerView tab(DevicesActivity devices, int index, int list) {
        ((TabLayout) devices.findViewById(R.id.tab_layout)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
        return devices.findViewById(list);
    }

    /** Pulls the Controls tab down as a user does, and waits until its spinner stops. */
    static void pull(DevicesActivity devices) {
        ActionsTest.refresh(devices, R.id.controls_fragment_swipe_refresh_layout);
        settle();
    }

    /** Waits until the app's DeviceManager holds the device as wanted (its push handled), then lets the screen settle. */
    static void held(String what, int id, java.util.function.Predicate<com.home.entities.devices.ControllableDevice> wanted) {
        App.waitFor(what, () -> wanted.test(com.home.services.DeviceManager.getInstance().getControllableDevice(id)));
        settle();
    }

    static boolean calibrated(com.home.entities.devices.ControllableDevice shutter) {
        return shutter.getLogicalDevices().get(0).getLogicalDevice().isCalibrated();
    }

    /**
     * Lets the app's threads hand their redraws to the main looper. A list redrawn from another thread skips its
     * notice while the main thread lays it out, so the test does not scroll while such redraws are due.
     */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The tile whose name is the given one, scrolled to as a user does. */
    static View tile(RecyclerView list, String name) {
        View[] found = new View[1];
        App.waitFor("the tile of " + name, () -> (found[0] = find(list, name)) != null);
        return found[0];
    }

    static View find(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && App.texts(holder.itemView).startsWith(name + "\n")) return holder.itemView;
        }
        return null;
    }

    static BaseLogicalDeviceDetailActivity open(RecyclerView grid, String name) {
        App.tap(tile(grid, name).findViewById(R.id.w_extend_button));
        return App.next(BaseLogicalDeviceDetailActivity.class);
    }

    static View bar(BaseLogicalDeviceDetailActivity detail, int index) {
        RecyclerView features = detail.findViewById(R.id.features_recycler);
        features.scrollToPosition(index);
        shadowOf(Looper.getMainLooper()).idle();
        return features.findViewHolderForAdapterPosition(index).itemView;
    }

    /** The values a graph of the detail shows, by x position. */
    static List<Float> graph(RecyclerView grid, String name, int barIndex) throws Exception {
        BaseLogicalDeviceDetailActivity detail = open(grid, name);
        View bar = bar(detail, barIndex);
        View chart = child(bar, com.github.mikephil.charting.charts.LineChart.class);
        if (chart == null) chart = child(bar, com.github.mikephil.charting.charts.BarChart.class);
        shadowOf(Looper.getMainLooper()).idle();
        List<Float> values = new ArrayList<>();
        for (Object entry : (List<?>) field(field(field(chart, "data"), "dataSet"), "yVals")) values.add((Float) field(entry, "val"));
        detail.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        return values;
    }

    /** The charts keep their data to themselves; the test reads what they draw. */
    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Drags a seek bar to a value as a user does: touch, move, release. */
    static void seek(SeekBar bar, int value) throws Exception {
        java.lang.reflect.Field f = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
        f.setAccessible(true);
        SeekBar.OnSeekBarChangeListener listener = (SeekBar.OnSeekBarChangeListener) f.get(bar);
        listener.onStartTrackingTouch(bar);
        settle();   // a drag takes a while; the sensitivity bar sends its old value on touch
        bar.setProgress(value);
        listener.onProgressChanged(bar, value, true);
        listener.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T child(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = child(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** The feature's own toggle (the bar's select toggle has an id). */
    static CompoundButton plain(View v) {
        if (v instanceof ToggleButton && v.getId() == View.NO_ID) return (CompoundButton) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CompoundButton b = plain(((ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        return null;
    }

    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }
}
