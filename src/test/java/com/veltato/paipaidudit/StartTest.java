/*
 * Drives the app's start screen on Robolectric, one AppHost per test: the agreement dialog on
 * first run, the version check against the host's server, and where a launch leads afterwards.
 * Each test sets its state before host.launch, either through shared preferences, the served
 * version object or a stored login. The @After method then stops the host.
 */
package com.veltato.paipaidudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;

import com.veltato.utils.CryptoUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The start: first run, the update check and the routing by stored user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host and server.
     */
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Stores the agreement as already accepted, and commit writes it before launch reads it, so
     * the dialog with R.string.ydxy is skipped, as the second launch in the first test shows.
     */
    private void agreed() {
        host.app.getSharedPreferences("showAgreementDialog", Context.MODE_PRIVATE).edit().putBoolean("showDialog", false).commit();
    }

    @Test
    public void firstRunShowsTheAgreementWhoseLinkOpensThePrivacyPageAndAgreeingGoesOnAndIsRemembered() {
        host.launch();
        assertTrue(host.screen().contains(host.app.getString(R.string.ydxy)));
        // The link opens WebActivity on a privacy page, and back returns to the dialog so the
        // agree button can still be tapped.
        host.tap(host.app.getString(R.string.lbl_read_agreement));
        assertEquals(WebActivity.class, host.top().getClass());
        assertTrue(host.top().getIntent().getStringExtra("web_uri").contains("privacy"));
        host.back();
        host.tap("同意");
        // Agreeing starts the version request, which must be the first request the server saw;
        // R.string.bbsj then appears.
        assertTrue(host.server.requests().get(0).contains("/v1.6/bills/version?"));
        assertTrue(host.screen().contains(host.app.getString(R.string.bbsj)));

        // A second host launched in the same test reads the choice the first one stored.
        AppHost again = new AppHost();
        again.launch();
        assertFalse(again.screen().contains(again.app.getString(R.string.ydxy)));
        again.stop();
    }

    @Test
    public void aLocationFixIsKeptEncryptedForTheFeedback() {
        agreed();
        // The permission is granted before launch so the splash screen has it when it asks for
        // location.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity splash = host.launch();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        shadowOf((LocationManager) splash.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        host.settle();
        // no geocoder here, so the address is empty; its cipher text has bytes below 0x10
        assertEquals("", CryptoUtil.decrypt(SplashActivity.encryptedLocation, host.app.getString(R.string.key)));
    }

    @Test
    public void decliningTheAgreementEndsTheApp() {
        Activity splash = host.launch();
        // The tap on 取消 is expected to end the app with exit status 0, finish the splash and leave
        // no dialog.
        assertEquals(0, host.exitStatus(() -> host.tap("取消")));
        assertTrue(splash.isFinishing());
        assertNull(host.dialog());
    }

    @Test
    public void aNewerVersionOffersTheUpdateSkippableOnlyWhenNotForcedAndTheDownloadShowsItsProgress() {
        agreed();
        host.launch();
        AlertDialog update = (AlertDialog) host.dialog();
        // Without isforce the negative button is visible, and tapping R.string.xczs skips the
        // update and goes on to LoginActivity.
        assertTrue(update.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        host.tap(host.app.getString(R.string.xczs));
        assertEquals(LoginActivity.class, host.top().getClass());

        // With isforce set to "1" the negative button is hidden and back leaves the dialog
        // showing; R.string.qd then starts the download.
        host.server.appVersion().addProperty("isforce", "1");
        host.launch();
        update = (AlertDialog) host.dialog();
        assertFalse(update.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        host.back();
        assertTrue(update.isShowing());
        host.tap(host.app.getString(R.string.qd));
        ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Both the maximum and the final progress equal the served APK's file size, so the dialog
        // tracks the whole download.
        int size = (int) new File(host.server.appVersion().get("apk").getAsString()).length();
        assertEquals(size, download.getMax());
        assertEquals(size, download.getProgress());
    }

    @Test
    public void noNewerVersionGoesStraightOnToTheHomeOfTheStoredUser() {
        agreed();
        // With versionCode 28 served, no update dialog appears, so the launch goes straight on.
        host.server.appVersion().addProperty("versionCode", 28);
        host.launch();
        assertEquals(LoginActivity.class, host.top().getClass());
        assertNull(host.dialog());

        // The next launch routes by the stored user: store01 opens StoresActivity, merchant opens
        // MerchantsActivity.
        host.logIn("store01");
        host.launch();
        assertEquals(StoresActivity.class, host.top().getClass());

        host.logIn("merchant");
        host.launch();
        assertEquals(MerchantsActivity.class, host.top().getClass());
    }
}
