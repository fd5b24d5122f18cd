package com.veltato.paipaidudit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.NetworkDispatcher;
import com.veltato.stub.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric as the system: runs the stand-in API server, the main looper, the activities and
 * services the app starts (results and permission requests included) and reads what a screen shows.
 * Used by the tests and by the start command (AppStart).
 */
public class AppHost {
    public final ApiServer server = ApiServer.start(0);
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<String> shown = new ArrayList<>();
    private final List<Object[]> forResult = new ArrayList<>();
    private int toasts;
    private ShadowActivity.PermissionsRequest answered;
    private long lastTap;
    public boolean grantPermissions = true;
    public boolean verbose;

    public AppHost() {
        System.setProperty("api.url", server.baseUrl());
        installedAsBuilt();
        try {
            // a new process: no file provider roots cached from an earlier test's data folder
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the phone on silent: Robolectric's media player can't load the scanner's beep (a raw resource's file)
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    public void stop() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        server.stop();
    }

    /** Starts the manifest's launcher activity as the system would. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : stack) c.get().finish();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            controller.setup();
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app until it is quiet, two seconds of its clock at least: the looper, network replies, started components. */
    public void settle() {
        int quiet = 0, requests = -1;
        for (int i = 0; i < 400 && (quiet < 12 || i < 40); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean busy = requests != server.requests().size() | startNext() | finishDone() | answerPermissions() | networking();
            requests = server.requests().size();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        report();
    }

    /** Volley's network dispatcher threads alive now. */
    public static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** A Volley request or an app thread of its own still running. */
    private static boolean networking() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NetworkDispatcher ? t.getState() != Thread.State.WAITING
                    : t.getClass().getName().startsWith("com.veltato.") && t.isAlive()) return true;
        }
        return false;
    }

    private boolean startNext() {
        ShadowActivity.IntentForResult r = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
        if (r != null) forResult.add(new Object[]{r.intent, top()});
        Intent intent = shadowOf(app).getNextStartedActivity();
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            try {
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        if (intent == null) return service != null;
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            shown.add("system: " + intent);
            if (verbose) System.out.println("== system handles " + intent);
            return true;
        }
        start(intent);
        return true;
    }

    private boolean finishDone() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            stack.remove(i);
            c.pause().stop().destroy();
            for (Object[] r : new ArrayList<>(forResult)) {
                Intent request = (Intent) r[0];
                if (request.getComponent() != null && request.getComponent().getClassName().equals(c.get().getClass().getName())) {
                    forResult.remove(r);
                    shadowOf((Activity) r[1]).receiveResult(request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
            }
            if (!stack.isEmpty()) stack.get(stack.size() - 1).resume();
            any = true;
        }
        return any;
    }

    private boolean answerPermissions() {
        Activity top = top();
        if (top == null) return false;
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null || request == answered) return false;
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (grantPermissions) shadowOf(app).grantPermissions(request.requestedPermissions[i]);
            results[i] = grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** The texts a person sees now: the top activity, a dialog over it and a new toast. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        if (top != null) texts(top.getWindow().getDecorView(), out.append("[").append(top.getClass().getSimpleName()).append("]"));
        Dialog dialog = dialog();
        if (dialog != null) texts(dialog.getWindow().getDecorView(), out.append(" [dialog]"));
        List<Toast> all = shadowOf(app).getShownToasts();
        if (all.size() > toasts) out.append(" [toast] ").append(lastToast());
        return out.toString();
    }

    private void report() {
        String now = screen();
        toasts = shadowOf(app).getShownToasts().size();
        if (!shown.isEmpty() && shown.get(shown.size() - 1).equals(now)) return;
        shown.add(now);
        if (verbose) System.out.println("== " + now);
    }

    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The text of the latest toast, or null. */
    public String lastToast() {
        List<Toast> all = shadowOf(app).getShownToasts();
        if (all.isEmpty()) return null;
        Toast toast = all.get(all.size() - 1);
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence s = text.getText().length() > 0 ? text.getText() : text instanceof EditText ? text.getHint() : null;
            if (text.getTransformationMethod() instanceof PasswordTransformationMethod && text.length() > 0) s = "******";
            if (s != null && s.toString().trim().length() > 0) out.append(" | ").append(s.toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps the shown view whose text or description is the given one (in a dialog first). */
    public void tap(String text) {
        Dialog dialog = dialog();
        View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
        if (view == null) view = find(top().getWindow().getDecorView(), text);
        if (view == null) throw new IllegalArgumentException("nothing shows \"" + text + "\" on " + screen());
        click(view);
    }

    /** A tap as a person makes it, not within the 800 ms after the last one that the app ignores: on the view or the clickable row or parent around it; a disabled view ignores it. */
    public void click(View view) {
        pace();
        if (!view.isEnabled()) return;
        for (View v = view; ; v = (View) v.getParent()) {
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            if (v.isClickable() || !(parent instanceof View)) {
                v.performClick();
                settle();
                return;
            }
        }
    }

    /** The shown view under the given one whose description or trimmed text (amounts carry a sign or space) is the given one. */
    public static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (text.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public void pace() {
        try {
            Thread.sleep(Math.max(0, lastTap + 850 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        lastTap = System.currentTimeMillis();
    }

    /** Presses Enter in the field with the given id name of the top activity. */
    public void enter(String idName) {
        pace();
        top().findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()))
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /** The last request whose path and query (and body) contain the given text, or null. */
    public String lastRequest(String part) {
        List<String> all = server.requests();
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).contains(part)) return all.get(i);
        return null;
    }

    /** The toast on the screen the last step ended on, or null. */
    public String stepToast() {
        String now = shown.get(shown.size() - 1);
        return now.contains(" [toast] ") ? now.substring(now.indexOf(" [toast] ") + 9) : null;
    }

    /** The text of the view with the given id in the top activity. */
    public String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    /** The number pickers (a date picker's wheels) under the view, in order. */
    public static List<NumberPicker> wheels(View view) {
        List<NumberPicker> out = new ArrayList<>();
        if (view instanceof NumberPicker) out.add((NumberPicker) view);
        else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(wheels(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** The texts a view draws (a chart's labels, legend and marker), in order. */
    public static List<String> drawnTexts(View view) {
        List<String> texts = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
            }

            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                texts.add(new String(text, index, count));
            }

            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.substring(start, end));
            }

            @Override
            public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
                texts.add(new String(text, index, count));
            }

            @Override
            public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
            }
        });
        return texts;
    }

    /** Types into the field with the given id name of the top activity. */
    public void type(String idName, String text) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        ((EditText) top().findViewById(id)).setText(text);
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) dialog.onBackPressed();
        else top().onBackPressed();
        settle();
    }

    /** Logs in through LoginActivity (password 123456) and returns the home screen it opens. */
    public Activity logIn(String username) {
        com.igexin.sdk.PushManager.getInstance().initialize(app);
        start(new Intent(app, LoginActivity.class));
        type("name", username);
        type("password", "123456");
        click(top().findViewById(R.id.agreement));
        click(top().findViewById(R.id.login));
        return top();
    }

    /** The status the action ends the app with through System.exit, or -1 when it goes on. */
    public int exitStatus(Runnable action) {
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException(String.valueOf(status));
            }
        });
        try {
            action.run();
            return -1;
        } catch (SecurityException e) {
            return Integer.parseInt(e.getMessage());
        } finally {
            System.setSecurityManager(system);
        }
    }

    /** Delivers a push payload through the push SDK stand-in, as its service would. */
    public void push(String payload) {
        app.startService(new Intent(app, VeltatoIntentService.class).putExtra("payload", payload));
        settle();
    }

    /**
     * The device as the build installs the app: storage mounted, the app signed by the build's key
     * (target/android/update.jks), the key that also signs the update the server offers.
     */
    private void installedAsBuilt() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (InputStream in = new FileInputStream("target/android/update.jks")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "android".toCharArray());
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[]{new Signature(keys.getCertificate("app").getEncoded())};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
