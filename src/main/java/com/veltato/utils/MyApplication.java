/*
 * Application class that installs MultiDex before anything else. In onCreate it stores the
 * application context for getAppContext, pre-initialises the analytics SDK and installs
 * CrashHandler. Its onTerminate is called by CrashHandler after a crash and restarts the app.
 */
package com.veltato.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.veltato.paipaidudit.SplashActivity;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends MultiDexApplication {
    private CrashHandler crashHandler;
    private static Context appContext;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before CrashHandler.init so the restart path can use it; getAppContext returns null
        // until onCreate has run.
        appContext = getApplicationContext();

        //仅初始化
        UMConfigure.preInit(this,"","YingYongBao");


        crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext(),this);

    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // 等待一段时间后重新打开启动页并结束当前进程
        try {
            // Blocks the calling thread for 6000 ms before relaunching; when reached from
            // CrashHandler, that is the crashed thread.
            Thread.sleep(6000);
        }catch (InterruptedException e){
            e.printStackTrace();
        }
        Intent i = new Intent();
        i.setClass(appContext, SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK allows the start from a non-activity context, and CLEAR_TASK drops the old task
        // so the splash screen starts fresh before the process is killed.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(i);
        Process.killProcess(Process.myPid());
    }
}
