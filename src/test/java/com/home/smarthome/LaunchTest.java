package com.home.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherShowsTheLicenceAgreement() throws Exception {
        Activity main = App.launch();
        assertTrue(main instanceof MainActivity);
        AlertDialog eula = (AlertDialog) App.dialog();
        assertTrue(eula.isShowing());
        try (InputStream in = main.getResources().openRawResource(R.raw.eula)) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(text.replaceAll("\\s", ""), shadowOf(eula).getMessage().toString().replaceAll("\\s", ""));
        }
    }
}
