/*
 * Switches status bar icons between dark and light with three independent attempts: MIUI's extra
 * window flags, Meizu's private layout flag, and on Android M and later the standard
 * light-status-bar flag. Each vendor attempt uses reflection inside its own try, so on other
 * devices it fails, prints a stack trace and lets the next attempt run.
 */
package com.veltato.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {


    private static StatusBarUtils instance;


    private StatusBarUtils() {
    }

    public static synchronized StatusBarUtils getInstance() {
        if (instance == null) {
            instance = new StatusBarUtils();
        }
        return instance;
    }


    public  void setStatusBarDarkMode(Window window, boolean statusBarDarkMode) {
        //适配 小米 MIUI
        try {
            Class clazz = window.getClass();
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored. setExtraFlags takes
            // a value and a mask: passing the flag as both sets it, and passing 0 with the flag as
            // mask clears it.
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (statusBarDarkMode) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //适配 魅族 通过修改 flag
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Only the dark-icon bit changes; the other bits of meizuFlags are kept, and the
            // change takes effect once the params are set back on the window.
            if (statusBarDarkMode) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //适配 Android M 的魅族 及 其他 通过修改 SystemUiVisibility
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This replaces the whole visibility value: dark mode sets the light-status-bar flag
            // (dark icons) plus layout fullscreen, otherwise fullscreen and stable layout are set,
            // and any other visibility flags are cleared.
            window.getDecorView().setSystemUiVisibility(statusBarDarkMode ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

    }
}
