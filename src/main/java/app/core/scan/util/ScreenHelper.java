/*
 * Puts an activity's window into fullscreen by adding the fullscreen window flag and changes
 * nothing else.
 */
package app.core.scan.util;

import android.app.Activity;
import android.view.WindowManager;

public final class ScreenHelper {

    /** 扫码页全屏显示（常亮由 ScanActivity 自己设置） */
    public static void setup(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
