package com.veltato.paipaidudit;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void storeUserLogsInToTheStoreHome() {
        assertEquals(StoresActivity.class, host.logIn("store01").getClass());
    }
}
