/*
 * Drives the app end to end under Robolectric through one AppHost to check three ways of taking an
 * amount: typing it on the cloud keypad and pushing it to a device, charging a scanned payment
 * code, and showing a QR code link. Each test logs in, taps through screens by their labels,
 * presses keypad keys with keys, and then checks toasts, screen text and the requests that reached
 * the stub server. Amounts go out in cents, so 12.34 is sent as 1234. The helpers read an
 * activity's SoundPool by reflection, read the shadow vibrator, and build a camera frame that
 * holds a barcode.
 */
package com.veltato.paipaidudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.scan.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * JUnit 4 builds a new instance for every test method, so each test gets its own AppHost, and
     * stop tears it down after the test.
     */
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void cloudKeyboardSendsTheTypedAmountToTheChosenDevice() throws Exception {
        host.logIn("store01");
        host.tap("Cloud keypad");
        host.tap("Start");
        assertEquals(CloudKeyBoardActivity.class, host.top().getClass());
        host.back();
        host.tap("Cloud keypad");
        assertEquals("the splash only the first time", CloudKeyBoardActivity.class, host.top().getClass());

        // Six key presses: the last 5 would make a third decimal and is dropped, but it still
        // beeps, which is why beeps counts 6. getMilliseconds reports the length of the last
        // vibration.
        keys("12.345");
        assertEquals("two decimals at most", "12.34", host.text(R.id.pay_amount_tv));
        assertEquals(6, beeps());
        assertEquals(30, vibrator().getMilliseconds());

        // device_ll opens the device chooser; VT20240002 is offline, so the send is refused before
        // the online VT20240001 is picked.
        host.click(host.top().findViewById(R.id.device_ll));
        host.settle();
        host.tap("VT20240002");
        assertTrue(host.screen().contains("VT20240002 | Offline"));
        host.tap("Send to device");
        assertEquals("Device offline", host.stepToast());
        host.click(host.top().findViewById(R.id.device_ll));
        host.settle();
        host.tap("VT20240001");
        host.tap("Send to device");
        assertEquals("Amount sent to the device", host.stepToast());
        // 12.34 travels as amount=1234, and the amount field is emptied once the push succeeds.
        assertTrue(host.lastRequest("").startsWith("/api/v1/bills/device/pushAmount?customerId=101&serialNum=VT20240001&amount=1234&"));
        assertEquals("", host.text(R.id.pay_amount_tv));
    }

    @Test
    public void keyboardSettingsTurnKeySoundAndVibrationOff() throws Exception {
        host.logIn("store01");
        host.tap("Cloud keypad");
        host.tap("Start");
        host.tap("Settings");
        // Only the sound switch is flipped here, so key "1" still vibrates for 30 ms.
        // ShadowVibrator.reset clears the earlier vibration, so the check sees only this key
        // press.
        host.click(host.top().findViewById(R.id.sound_sb));
        host.back();
        ShadowVibrator.reset();
        keys("1");
        assertEquals(0, beeps());
        assertEquals(30, vibrator().getMilliseconds());

        host.tap("Settings");
        host.click(host.top().findViewById(R.id.shake_sb));
        host.back();
        ShadowVibrator.reset();
        keys("2");
        assertEquals(0, beeps());
        assertEquals(0, vibrator().getMilliseconds());
        // Both switches are stored as ints in the login preference file; with defaults of 1, the
        // sum is 0 only when both were saved as 0.
        SharedPreferences prefs = host.app.getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);
        assertEquals(0, prefs.getInt("keyboard_sound", 1) + prefs.getInt("keyboard_shake", 1));
    }

    @Test
    public void payChargesTheScannedCodeAsAnOrderOfTheDevice() throws Exception {
        host.logIn("store01");
        host.tap("Enter amount");
        // "8.8" becomes amount=880 in the pay request below.
        keys("8.8");
        host.tap("Scan payment code");
        assertEquals(ScanActivity.class, host.top().getClass());
        // the system creates the preview surface; the camera shows a WeChat payment code
        SurfaceView preview = host.top().findViewById(R.id.preview_view);
        // The fake surface holder never creates a surface by itself, so each registered callback
        // is told it exists; that lets the scan screen open the camera.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
        // a dialog over it pauses it; the surface stays, and the scanner starts again on resume
        host.stack.get(host.stack.size() - 1).pause().resume();
        // The camera is read from the CameraManager singleton by reflection, and the frame is
        // built at its preview size so the buffer has the layout the decoder reads.
        Camera camera = (Camera) field(CameraManager.getInstance(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("134567890123456789", size.width, size.height));
        // Decoding and the pay request finish asynchronously, so the host is settled up to 20
        // times until the scan screen is no longer on top.
        for (int i = 0; i < 20 && host.top() instanceof ScanActivity; i++) host.settle();

        assertEquals("Paid  ¥8.8", host.text(R.id.pay_result_tv));
        assertTrue(host.lastRequest("").startsWith("/api/v1/bills/order/pay?serialNum=VT20240001&customerId=101&payType=1&amount=880&authCode=134567890123456789&"));
        host.back();
        // Going back and tapping the device opens its bill list, which must show the filter row
        // and a +8.80 paid entry.
        host.tap("VT20240001");
        assertTrue(host.screen().contains("| All | Failed | Refunded | WeChat Pay | "));
        assertTrue(host.screen().contains(" | +8.80 | Paid | "));
    }

    @Test
    public void qrCodeShowsThePaymentLinkForTheAmount() throws Exception {
        host.logIn("store01");
        host.tap("QR code");
        keys("20");
        host.tap("Create QR code");
        assertTrue(host.lastRequest("").startsWith("/api/v1/bills/order/qrcode?serialNum=VT20240001&customerId=101&amount=2000&"));
        // The QR bitmap is read back pixel by pixel and decoded with the ZXing QRCodeReader. The
        // text after the last "/pay/" (lastIndexOf plus its 5 characters) must equal the order
        // number shown.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) host.top().findViewById(R.id.qr_code_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(host.text(R.id.qr_orderno_tv), "Order No.: " + link.substring(link.lastIndexOf("/pay/") + 5));
    }

    @Test
    public void anEmptyAmountIsNotSent() {
        host.logIn("store01");
        // Requests are counted first, so the loop at the end sees only what these taps sent. "0."
        // counts as an empty amount.
        int requests = host.server.requests().size();
        host.tap("Cloud keypad");
        host.tap("Start");
        host.tap("Send to device");
        assertEquals("Enter an amount", host.stepToast());
        host.back();
        host.tap("Enter amount");
        keys("0.");
        host.tap("Scan payment code");
        assertEquals("Enter an amount", host.stepToast());
        assertEquals(PayActivity.class, host.top().getClass());
        host.back();
        host.tap("QR code");
        host.tap("Create QR code");
        assertEquals("Enter an amount", host.stepToast());
        // Every request after the count must be a device list fetch, so no push, pay or QR code
        // call went out.
        for (String r : host.server.requests().subList(requests, host.server.requests().size())) {
            assertTrue(r, r.contains("device/getList"));
        }
    }

    /** Presses the keypad keys (the back key is "✖"). */
    private void keys(String keys) {
        // For each character, the grid children are searched in order. Child 3 is matched against
        // "✖" instead of its GridTextView text. A character with no matching key is skipped
        // without error, and one settle follows all the presses.
        GridView keypad = host.top().findViewById(R.id.keypad_gv);
        for (char key : keys.toCharArray()) {
            for (int i = 0; i < keypad.getChildCount(); i++) {
                View child = keypad.getChildAt(i);
                if (String.valueOf(key).equals(i == 3 ? "✖" : ((TextView) child.findViewById(R.id.GridTextView)).getText().toString())) {
                    host.click(child);
                    break;
                }
            }
        }
        host.settle();
    }

    private int beeps() throws Exception {
        // Playbacks of R.raw.beep are counted on the top activity's soundPool field and then
        // cleared, so each call returns only the beeps since the previous call (6 and then 0 in
        // the tests above).
        SoundPool pool = (SoundPool) field(host.top(), "soundPool");
        int played = shadowOf(pool).getResourcePlaybacks(R.raw.beep).size();
        shadowOf(pool).clearPlayed();
        return played;
    }

    private ShadowVibrator vibrator() {
        // getMilliseconds on this shadow is the duration of the last vibrate call, and it reads 0
        // after ShadowVibrator.reset.
        return shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass is
        // not found and the lookup throws.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A camera preview frame (NV21) with the code as a CODE_128 barcode across its middle. */
    private static byte[] frame(String code, int width, int height) {
        // The barcode is asked for at 3/4 of the frame width and 1/4 of its height: a 640x480
        // preview gives at least 480x120. The NV21 buffer is 640*480*3/2 = 460800 bytes. The first
        // 307200 bytes are the luminance plane and are set to white. The chroma bytes stay 0. Dark
        // modules are written as 0 starting at left=(640-480)/2=80 and top=(480-120)/2=180.
        BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, width * 3 / 4, height / 4);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        int left = (width - bars.getWidth()) / 2, top = (height - bars.getHeight()) / 2;
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, y)) frame[(top + y) * width + left + x] = 0;
            }
        }
        return frame;
    }
}
