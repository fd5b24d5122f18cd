/*
 * Runs a scan loop that uses the main looper for results and a background HandlerThread for
 * decoding. It asks CameraManager for one preview frame and decodes it on the background thread,
 * first as is and then rotated a quarter turn. It posts SUCCEEDED or FAILED back to the main
 * thread. A failure requests the next frame; a success stops scanning and passes the text and
 * format to ScanActivity.handleDecode. CameraManager.init() must have run before construction,
 * because the constructor starts the loop at once. The activity passed in must be a ScanActivity.
 */
package app.core.scan.decode;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.core.scan.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.veltato.paipaidudit.ScanActivity;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 向相机要一帧预览，在解码线程里用 ZXing 解码；解出来交给 ScanActivity.handleDecode，解不出再要下一帧。
 */
public final class CaptureHandler extends Handler implements Camera.PreviewCallback {

    private static final int SUCCEEDED = 1;
    private static final int FAILED = 2;

    private final ScanActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    /**
     * Bound to the decode thread's looper, so ZXing work never runs on the main thread.
     */
    private final Handler decodeHandler;
    private boolean scanning;

    public CaptureHandler(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = (ScanActivity) activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                byte[] data = (byte[]) msg.obj;
                int width = msg.arg1, height = msg.arg2;
                Result result = decode(data, width, height);
                if (result == null) {
                    // 竖着的条形码在横向的预览帧里是竖的，转 90 度再试一次
                    byte[] rotated = new byte[width * height];
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            rotated[x * height + height - y - 1] = data[x + y * width];
                        }
                    }
                    result = decode(rotated, height, width);
                }
                if (result != null) {
                    CaptureHandler.this.obtainMessage(SUCCEEDED, result).sendToTarget();
                } else {
                    CaptureHandler.this.sendEmptyMessage(FAILED);
                }
            }
        };
        restartScan();
    }

    private Result decode(byte[] data, int width, int height) {
        try {
            // Only the first width*height bytes are read, as luminance. The hints are set once in
            // the constructor.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (ReaderException e) {
            return null;
        } finally {
            // reset() runs after every attempt, whether it succeeds or fails, so no state from the
            // previous frame carries into the next decode.
            reader.reset();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames arriving after a success or quit() are dropped. The current preview size travels
        // with the data so the decoder knows its dimensions.
        if (scanning && data != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            decodeHandler.obtainMessage(0, size.width, size.height, data).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Results posted before quit() or after a success are ignored.
        if (!scanning) {
            return;
        }
        if (msg.what == SUCCEEDED) {
            // Scanning stops on success; restartScan() must be called to scan again.
            scanning = false;
            Result result = (Result) msg.obj;
            activity.handleDecode(result.getText(), result.getBarcodeFormat().toString());
        } else {
            // requestPreviewFrame does nothing once the camera is released, which ends the loop
            // without an error.
            CameraManager.getInstance().requestPreviewFrame(this);
        }
    }

    /** 重新开始扫描 */
    public void restartScan() {
        scanning = true;
        CameraManager.getInstance().requestPreviewFrame(this);
    }

    /**
     * The decode thread cannot be restarted, so this handler cannot scan again after quit(); a new
     * CaptureHandler is needed.
     */
    public void quit() {
        scanning = false;
        decodeThread.quit();
        removeMessages(SUCCEEDED);
        removeMessages(FAILED);
    }
}
