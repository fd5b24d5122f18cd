/*
 * Posts system notifications for incoming pushes and for payments. On Android O and later each
 * method first registers its channel ("1" for pushes, "2" for payments); if the user has turned
 * that channel off, it shows a toast and opens the channel's settings screen, then still builds
 * and posts the notification. The push path may wake the screen and picks a target activity from
 * the push type, passing the title and text as extras; the payment path always opens
 * StoresActivity. Both post under a random id, so new notifications are added rather than
 * replacing earlier ones.
 */
package com.veltato.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.veltato.bean.PushData;
import com.veltato.paipaidudit.R;
import com.veltato.paipaidudit.StoresActivity;
import com.veltato.paipaidudit.SystemNoticeDetailsActivity;
import com.veltato.paipaidudit.WebActivity;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;

import java.util.Random;

public class NotificationHelper {
    private final String TAG="NotificationUtils   ";
    private static NotificationHelper instance;


    /**
     * Lazily creates one shared helper; synchronized so concurrent first calls create only one.
     */
    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    public void showPushNotification(Context context, PushData pushData) {
        int type=pushData.getPushType();
        // Type 0 returns before anything happens, so not even the wake lock is taken.
        if(type==0) {
            return;
        }
        // Acquired with ACQUIRE_CAUSES_WAKEUP so the screen turns on when the push arrives, and
        // released by itself after ten seconds.
        if(pushData.isWake()){
            PowerManager pm= (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            wl.acquire(10 * 1000L);
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel that already exists only updates its name and description; the
        // importance the user chose is kept, which is why it is read back below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelid="1";//公告类
            NotificationChannel notificationChannel=new NotificationChannel(channelid,"公告类通知",NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("通知");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            if(notificationManager!=null){
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationChannel channel=notificationManager.getNotificationChannel(channelid);
            // While the channel stays off, the toast and settings screen come up on every push,
            // and the notification posted afterwards does not appear.
            if(channel.getImportance()==NotificationManager.IMPORTANCE_NONE){
                ToastUtils.show(context, R.string.qkqtz,Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID,channel.getId());
                context.startActivity(intent);
            }
        }

        Intent intent = null;
        // Type 1 opens a web page, with the push's content field used as the URL under web_uri;
        // type 2 opens a notice screen with the content as details.
        if(type==1){//跳转网页
            intent = new Intent(context, WebActivity.class);
            intent.putExtra("web_title",pushData.getTitle());
            intent.putExtra("web_uri",pushData.getContentOrUrl());
        }else if(type==2){//系统公告
            intent = new Intent(context, SystemNoticeDetailsActivity.class);
            intent.putExtra("title",pushData.getTitle());
            intent.putExtra("details",pushData.getContentOrUrl());
        }
        // NEW_TASK is required when the PendingIntent's context is not an activity;
        // RESET_TASK_IF_NEEDED resets the task to a fresh state when it is relaunched.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // PendingIntents match on request code and intent but ignore extras, so a random request
        // code keeps each push's own title and URL instead of reusing an earlier one; ONE_SHOT
        // lets it fire once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,new Random().nextInt(),intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // The channel id here must equal the one registered above, or on Android O and later the
        // notification is not shown.
        NotificationCompat.Builder compatBuilder=new NotificationCompat.Builder(context,"1")
                .setContentTitle(pushData.getTitle())
                .setContentText(type==1?pushData.getDescribe():pushData.getContentOrUrl())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(resultPendingIntent)
                .setColor(context.getResources().getColor(R.color.settitle_bg));

        compatBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.push_ic : R.drawable.ic_launcher);//设置icon

        //LED灯
        compatBuilder.setLights(Color.GREEN, 1000, 1000);
        // Auto cancel removes the notification once tapped; the lights set above apply only below
        // Android O, where channels do not control them.
        compatBuilder.setAutoCancel(true);

        //添加样式
        NotificationCompat.BigTextStyle compatStyle  =  new NotificationCompat.BigTextStyle();
        compatStyle.setBigContentTitle(pushData.getTitle());
        compatStyle.bigText(type==1?pushData.getDescribe():pushData.getContentOrUrl());

        compatBuilder.setStyle(compatStyle);
        Notification notification=compatBuilder.build();
        //发送通知
        notificationManager.notify(new Random().nextInt(), notification);
    }


    public void showPaymentNotification(Context context,String content){
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelid="2";//支付类
            // Payments use default importance, one level below the push channel's high importance.
            NotificationChannel notificationChannel=new NotificationChannel(channelid,"支付通知",NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("通知");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationManager.createNotificationChannel(notificationChannel);
            NotificationChannel channel=notificationManager.getNotificationChannel(channelid);
            if(channel.getImportance()==NotificationManager.IMPORTANCE_NONE){
                ToastUtils.show(context, R.string.qkqtz,Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The package name is a fixed string here, while the push path asks the context
                // for it.
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, "com.veltato.paipaidudit");
                intent.putExtra(Settings.EXTRA_CHANNEL_ID,channel.getId());
                context.startActivity(intent);
            }
        }

        // A fixed request code of 1 with UPDATE_CURRENT makes every payment notification share one
        // PendingIntent to StoresActivity, refreshed on each call.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,1,new Intent(context, StoresActivity.class),PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder compatBuilder=new NotificationCompat.Builder(context,"2")
                .setContentTitle(context.getString(R.string.zftx))
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(resultPendingIntent)
                .setColor(context.getResources().getColor(R.color.settitle_bg));

        compatBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.push_ic : R.drawable.ic_launcher);//设置icon

        compatBuilder.setAutoCancel(true);

        //添加样式
        NotificationCompat.BigTextStyle compatStyle  =  new NotificationCompat.BigTextStyle();
        compatStyle.setBigContentTitle(context.getString(R.string.zftx));
        compatStyle.bigText(content);

        compatBuilder.setStyle(compatStyle);
        Notification notification=compatBuilder.build();

        notificationManager.notify(new Random().nextInt(), notification);
    }

}
