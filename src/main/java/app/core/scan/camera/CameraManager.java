/*
 * Wraps one android.hardware.Camera in a process-wide instance that must be set up by init()
 * before getInstance() returns it. startPreview() opens the camera on first use and applies
 * orientation, continuous focus and the optional negative effect. stopPreview() releases the
 * camera so that the next startPreview() reopens it. The zoom, flash, frame-request and
 * touch-focus calls act on whichever camera is currently open. The portrait flag is set by
 * startPreview() and read by focusOnTouch().
 */
package app.core.scan.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * 后置摄像头（android.hardware.Camera）的打开、预览、变焦、闪光灯和对焦，单例。
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean invertColors;
    /** 竖屏时预览顺时针转 90 度，对焦坐标要跟着换算 */
    private boolean portrait;

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call stores a context; later calls are ignored. getInstance() returns null
     * until this has run.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    public void startPreview(SurfaceHolder holder) throws IOException {
        // An already-open camera is reused. Camera.open() returns null when the device has no
        // back-facing camera.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
        }
        camera.setPreviewDisplay(holder);
        // Orientation is re-read on every start, so the 90-degree rotation and the touch-focus
        // mapping follow the current configuration.
        portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        camera.setDisplayOrientation(portrait ? 90 : 0);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        List<String> effects = parameters.getSupportedColorEffects();
        // invertColors is read only here, so a change takes effect on the next start.
        if (invertColors && effects != null && effects.contains(Camera.Parameters.EFFECT_NEGATIVE)) {
            parameters.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
        }
        camera.setParameters(parameters);
        camera.startPreview();
    }

    /** 停止预览并释放相机 */
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** 下一帧预览数据交给 callback（只交一帧） */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    /**
     * Returns 0 when zoom is unsupported, which callers can treat as "no zoom range".
     */
    public int getMaxZoom() {
        Camera.Parameters parameters = camera.getParameters();
        return parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
    }

    public int getZoom() {
        return camera.getParameters().getZoom();
    }

    public void setZoom(int zoom) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        }
    }

    /** 闪光灯常亮与关闭之间切换 */
    public void toggleFlash() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }
        // Only torch toggles to off; any other current mode, such as auto or null, switches to
        // torch.
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())
                ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
    }

    /** 反色预览（用于黑底白码），下次 startPreview 生效 */
    public void setInvertColors(boolean invertColors) {
        this.invertColors = invertColors;
    }

    /** 手指抬起处对焦 */
    public void focusOnTouch(Activity activity, MotionEvent event, Camera.AutoFocusCallback callback) {
        // Only the finger-up event triggers focusing; down and move events are ignored.
        if (camera == null || event.getAction() != MotionEvent.ACTION_UP) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            // 屏幕坐标换算到传感器方向的 -1000~1000
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            float x = event.getRawX() / dm.widthPixels, y = event.getRawY() / dm.heightPixels;
            // Portrait swaps the axes because the preview is rotated. For example, a touch at 25%
            // across and 50% down gives cx = 0.5*2000-1000 = 0 and cy = (1-0.25)*2000-1000 = 500.
            int cx = (int) ((portrait ? y : x) * 2000) - 1000;
            int cy = (int) ((portrait ? 1 - x : y) * 2000) - 1000;
            // Builds a 200-unit square around the point, clamped to the -1000 to 1000 range. With
            // cx 0 and cy 500 that gives (-100, 400, 100, 600); a touch at a corner gives -1000 on
            // that side.
            Rect rect = new Rect(Math.max(cx - 100, -1000), Math.max(cy - 100, -1000),
                    Math.min(cx + 100, 1000), Math.min(cy + 100, 1000));
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
        }
        // A running focus is cancelled first. Autofocus still runs with the default area when the
        // device supports no focus areas.
        camera.cancelAutoFocus();
        camera.autoFocus(callback);
    }
}
