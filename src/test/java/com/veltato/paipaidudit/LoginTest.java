/*
 * Checks log-in through LoginActivity: what a good log-in saves and sends, which input is refused
 * before any request, and how three kinds of lost session each send the user back to log-in with
 * its own toast. The user's saved state is read from the "inspirytpaipaiduditlogin" preferences,
 * and the push client id from "gtsp". Each test gets a fresh AppHost, which is stopped after it.
 */
package com.veltato.paipaidudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.AutoCompleteTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

/** Log-in and the replies that send the user back to it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    private SharedPreferences user() {
        // Holds the saved usertype and token that the asserts read.
        return host.app.getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);
    }

    /** Types and presses Enter in the password field, which logs in even while the button is disabled. */
    private void logInWith(String name, String password) {
        // "name" and "password" are view ids. Enter is sent from the password field.
        host.type("name", name);
        host.type("password", password);
        host.enter("password");
    }

    @Test
    public void goodCredentialsSaveTheUserAndOpenItsHomeAndTheNameJoinsTheHistory() {
        // Dispatcher threads are counted before the log-in so the check after it can show that
        // none were added.
        long dispatchers = AppHost.dispatchers();
        assertEquals(StoresActivity.class, host.logIn("store01").getClass());
        // each request's queue stops once it has answered: no dispatcher threads are left behind
        assertEquals(dispatchers, AppHost.dispatchers());
        // usertype "3" goes with store01 and "2" with merchant, as the second log-in below checks.
        assertEquals("3", user().getString("usertype", ""));
        assertFalse(user().getString("token", "").isEmpty());
        // The push client id saved in "gtsp" must travel with the log-in request.
        String clientId = host.app.getSharedPreferences("gtsp", Context.MODE_PRIVATE).getString("clientid", "");
        assertTrue(host.server.requests().stream().anyMatch(r -> r.contains("/login?username=store01") && r.contains("clientId=" + clientId)));
        // the password goes in the body, not in the address
        assertTrue(host.server.requests().stream().anyMatch(r -> r.contains("/login?") && r.contains("|password=123456")
                && !r.split("\\|")[0].contains("password")));

        assertEquals(MerchantsActivity.class, host.logIn("merchant").getClass());
        assertEquals("2", user().getString("usertype", ""));
        // Opening log-in again shows the name history with the latest name first.
        AutoCompleteTextView name = host.start(new android.content.Intent(host.app, LoginActivity.class)).findViewById(R.id.name);
        assertEquals("merchant", name.getAdapter().getItem(0));
        assertEquals("store01", name.getAdapter().getItem(1));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        com.igexin.sdk.PushManager.getInstance().initialize(host.app);
        host.start(new android.content.Intent(host.app, LoginActivity.class));
        logInWith("", "123456");
        assertEquals(host.app.getString(R.string.yhmbnwk), host.lastToast());
        logInWith("store01", "");
        assertEquals(host.app.getString(R.string.mmbnwk), host.lastToast());
        // Neither refused attempt reached the server.
        assertFalse(host.server.requests().stream().anyMatch(r -> r.contains("/login?")));

        logInWith("store01", "654321");
        // A wrong password is not refused locally with the empty-password toast, and the user
        // stays on LoginActivity.
        assertNotEquals(host.app.getString(R.string.mmbnwk), host.lastToast());
        assertEquals(LoginActivity.class, host.top().getClass());
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((AutoCompleteTextView) host.top().findViewById(R.id.password)).getInputType());
    }

    @Test
    public void thePrivacyLinkOpensThePrivacyPage() {
        host.start(new android.content.Intent(host.app, LoginActivity.class));
        host.click(host.top().findViewById(R.id.pushWeb2));
        assertEquals(WebActivity.class, host.top().getClass());
        assertTrue(host.top().getIntent().getStringExtra("web_uri").contains("privacy"));
    }

    @Test
    public void aLostLogInSendsTheUserBackToLogIn() throws Exception {
        host.logIn("store01");
        // With the saved token emptied, opening StoresActivity must give the net_qdl toast and
        // return to LoginActivity.
        user().edit().putString("token", "").commit();
        host.start(new android.content.Intent(host.app, StoresActivity.class));
        assertEquals(host.app.getString(R.string.net_qdl), host.lastToast());
        assertEquals(LoginActivity.class, host.top().getClass());

        host.logIn("store01");
        // A second log-in for the same user is sent straight to the server, outside the app. The
        // app's next screen then gets the net_zhyddl toast.
        try (InputStream in = new URL(host.server.baseUrl() + "v1.8/bills/login?username=store01&password=123456").openStream()) {
            in.readAllBytes();
        }
        host.start(new android.content.Intent(host.app, StoresActivity.class));
        assertEquals(host.app.getString(R.string.net_zhyddl), host.lastToast());
        assertEquals(LoginActivity.class, host.top().getClass());

        host.logIn("store01");
        // After expireTokens on the server, the next request gives the net_dlgqqcxdl toast.
        host.server.expireTokens();
        host.start(new android.content.Intent(host.app, StoresActivity.class));
        assertEquals(host.app.getString(R.string.net_dlgqqcxdl), host.lastToast());
        assertEquals(LoginActivity.class, host.top().getClass());
    }
}
