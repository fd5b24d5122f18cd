/*
 * Checks that Robolectric starts the Application class the manifest names, and that
 * SplashActivity, taken through create, start and resume by setup(), inflates a layout holding the
 * rl_anim view.
 */
package com.veltato.paipaidudit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.veltato.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void manifestApplicationStartsAndSplashShowsItsLayout() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.rl_anim));
    }
}
