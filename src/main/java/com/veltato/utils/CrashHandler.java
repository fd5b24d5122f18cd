/*
 * Records uncaught exceptions and then restarts the app. init saves the context and application,
 * keeps the previous default handler and installs this singleton in its place, so it must run
 * before any crash can be handled. On a crash, uncaughtException gathers the app version and Build
 * fields into deviceInfo. It builds a text report with the stored login name, device details, time
 * and stack traces, writes it to a file on external storage and sends it to MobclickAgent and
 * Logger. It then hands control to MyApplication.onTerminate.
 */
package com.veltato.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.veltato.paipaidudit.R;
import com.veltato.paipaidudit.SplashActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
    public static final String TAG = "CrashHandler   ";
    private static CrashHandler instance = new CrashHandler();
    private Context context;
    private MyApplication application;

    PendingIntent restartIntent;

    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Filled by collectDeviceInfo and read by saveCrashLog. Entries persist across calls, a
     * repeated key overwrites its value, and HashMap gives the report lines no fixed order.
     */
    private Map<String, String> deviceInfo = new HashMap<>();
    private CrashHandler(){}

    public static CrashHandler getInstance(){
        return instance;
    }

    /**
     * Returns false only for a null throwable; any other throwable is logged and counts as
     * handled, even if writing the file fails.
     */
    private boolean handleException(Throwable e){
        if (e == null){
            return false;
        }
        collectDeviceInfo(context);
        saveCrashLog(e);

        return true;
    }
    /** 保存错误信息到文件中，返回文件名称 */
    private String saveCrashLog(Throwable ex) {

        StringBuffer sb = new StringBuffer();
        sb.append("应用异常日志：\n");
        sb.append(SplashActivity.encryptedLocation);
        sb.append("\n");

        sb.append("");
        // Login details come from the same preferences file that CurrencyHelper reads; a missing
        // key falls back to the empty default.
        SharedPreferences getLogData = context.getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);
        sb.append(getLogData.getString("username", ""));
        sb.append(getLogData.getString("customerName", ""));
        sb.append("   ");
        sb.append("");
        sb.append(Build.MANUFACTURER);
        sb.append("   ");
        sb.append("");
        sb.append(Build.BRAND);
        sb.append("   ");
        sb.append("");
        sb.append(Build.MODEL);
        sb.append("   ");
        sb.append("");
        sb.append(SystemUtils.getCurrentDateTime());
        sb.append("\n");

        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        Throwable cause = ex;
        // Prints the trace of the throwable and then the trace of each cause down the getCause
        // chain into an in-memory writer.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        try {
            String fileName = "log_" + SystemUtils.getCurrentDateTime() + ".txt";
            // The target directory is the external storage root, then the storage string resource,
            // then Log. It is created with its parents when absent, and file names carry the
            // current date-time from SystemUtils.
            String path = Environment.getExternalStorageDirectory() + "/" +context.getString(R.string.storage) + "/Log/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                // A failed write is logged and the stream is still closed by finally. An exception
                // from opening or closing is caught one level out. In both cases the report is
                // still sent below and the file name returned.
                FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
                try {
                    fos.write(sb.toString().getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            MobclickAgent.reportError(context,sb.toString());
            Logger.logInfoDefault(TAG+path+"---"+sb.toString());
            sb.setLength(0);
            return fileName;
        } catch (Exception e) {
            Logger.logError("an error occured while writing file..." +e.getMessage());
        }
        return null;

    }

    /**
     * Uses the context passed in, not the stored field; the version name is stored as the text
     * "null" when it is unset.
     */
    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) { Logger.logInfoDefault("an error occured when collect package info"+e); }
        Field[] fields = Build.class.getDeclaredFields();
        // Reads every static field of Build by reflection. A field whose value is null throws on
        // toString; that is logged, the field is skipped and the loop goes on.
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) { Logger.logInfoDefault("an error occured when collect crash info"+ e); }
        }

    }
    public void init(Context context,MyApplication application){
        this.context = context;
        this.application = application;
        defaultHandler =Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The default handler runs only when handleException returned false and a handler was
        // saved. Every other case, including a null throwable with no saved handler, goes to
        // onTerminate.
        if (!handleException(e) && defaultHandler != null){
            defaultHandler.uncaughtException(t,e);
        }else {
            application.onTerminate();
        }

    }
}
