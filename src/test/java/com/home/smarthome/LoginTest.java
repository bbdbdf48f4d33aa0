package com.home.smarthome;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void administratorLogsIn() {
        DevicesActivity devices = App.loginAsAdmin();
        System.out.println(App.screen(devices));
        assertTrue(devices != null);
    }
}
