package com.home.smarthome;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app under Robolectric as a user would: the launcher, the screens it starts, the main looper. */
public final class App {
    /** The home gateway's key and its administrator, as stubs/server/home.json gives them. */
    public static final String HOME_KEY = "HOME-GW-0012-5A7C";
    public static final String ADMIN = "admin";
    public static final String ADMIN_PASSWORD = "home1234";

    private App() {
    }

    public static android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity as a phone does when its icon is tapped. */
    public static Activity launch() {
        waitForServer();
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(intent);
    }

    /** Waits until the stand-in server, which Maven starts beside the tests, takes connections. */
    private static void waitForServer() {
        java.net.URI api = java.net.URI.create(com.home.services.URLConsts.apiNew);
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try (java.net.Socket socket = new java.net.Socket(api.getHost(), api.getPort())) {
                return;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no stand-in server at " + api, e);
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw new AssertionError(ie);
                }
            }
        }
    }

    /** Creates, starts and resumes the activity that an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while the app's request threads work. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs one of the app's own requests and waits for its answer: the reply, or null if it failed. */
    public static String request(java.util.function.Consumer<com.home.Utils.Utils.ResponseCallback<String>> call) {
        String[] reply = new String[1];
        boolean[] done = new boolean[1];
        call.accept(new com.home.Utils.Utils.ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                reply[0] = response;
                done[0] = true;
            }

            @Override
            public void onFailure(String error) {
                done[0] = true;
            }
        });
        waitFor("the app's request", () -> done[0]);
        return reply[0];
    }

    /** Reads the policies again with the app's own request and waits for its answer. */
    public static void refreshPolicies() {
        boolean[] done = new boolean[1];
        com.home.services.PolicyManager.getInstance().refreshPoliciesWithCallback(new com.home.entities.interfaces.JobCallback() {
            @Override
            public void doJob(boolean ok) {
                done[0] = true;
            }
        });
        waitFor("the policies", () -> done[0]);
    }

    /** Waits until the app starts a screen of the given class, and opens it. */
    public static <T extends Activity> T next(Class<T> type) {
        return open(type).get();
    }

    /** Like next, but keeps the controller, so that the screen can be paused and resumed. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type) {
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, found[0]).setup();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The visible text view that shows exactly the text, or null. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** The view with the given id in the tile or row (the nearest enclosing group) that shows the text. */
    public static View control(View root, String text, int id) {
        View label = find(root, text);
        if (label == null) fail("no " + text + " in " + texts(root));
        for (View v = label; v.getParent() instanceof View; v = (View) v.getParent()) {
            View found = v.findViewById(id);
            if (found != null) return found;
        }
        throw new AssertionError("no control by " + text);
    }

    /** The texts that a screen shows, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** What the screen shows: the dialog on top if one is showing, else the activity's views. */
    public static String screen(Activity activity) {
        Dialog dialog = dialog();
        if (dialog != null && dialog.isShowing()) {
            return texts(dialog.getWindow().getDecorView());
        }
        return activity.getClass().getSimpleName() + "\n" + texts(activity.getWindow().getDecorView());
    }

    public static void type(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** From the launcher: accepts the licence and opens the screen that the app routes to. */
    public static <T extends Activity> T launchInto(Class<T> type) {
        launch();
        tap((AlertDialog) dialog(), AlertDialog.BUTTON_POSITIVE);
        return next(type);
    }

    /** Adds the home gateway by its typed key and name, as a user does on the first start. */
    public static LoginActivity addHomeGateway() {
        ScanQRcodeActivity scan = launchInto(ScanQRcodeActivity.class);
        tap(scan, R.id.enter_key);
        EnterKeyActivity enter = next(EnterKeyActivity.class);
        type(enter, R.id.key_box, HOME_KEY);
        tap(enter, R.id.done_button);
        GatewayNameActivity name = next(GatewayNameActivity.class);
        type(name, R.id.gateway_name, "Home");
        tap(name, R.id.addGateway_btn);
        return next(LoginActivity.class);
    }

    /** Logs in on the login screen and opens the devices screen. */
    public static DevicesActivity login(LoginActivity login, String user, String password) {
        type(login, R.id.name, user);
        type(login, R.id.password, password);
        tap(login, R.id.sign_in_button);
        return next(DevicesActivity.class);
    }

    /** The whole first start: the licence, the home gateway, the administrator's login. */
    public static DevicesActivity loginAsAdmin() {
        return login(addHomeGateway(), ADMIN, ADMIN_PASSWORD);
    }

    public static void tap(View view) {
        if (!view.performClick()) {
            fail("nothing happened on a tap of " + view);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the entry of the devices screen's drawer at the position, the drawer opened first. */
    public static void drawer(Activity activity, int position) {
        ((android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.tab_activity_drawer_layout)).openDrawer(android.support.v4.view.GravityCompat.START, false);
        android.widget.ListView list = (android.widget.ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(AlertDialog dialog, int which) {
        tap(dialog.getButton(which));
    }
}
