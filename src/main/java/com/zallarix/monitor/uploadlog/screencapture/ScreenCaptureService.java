package com.zallarix.monitor.uploadlog.screencapture;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * 截屏服务，主要展示通知栏进行前台运行
 */
public class ScreenCaptureService extends Service {
    public static final String REQUEST_CODE = "request_code";
    public static final String RESULT_CODE = "result_code";
    private static final String CAPTURE_CHANNEL_ID="capture_channel_id";
    private static final String CAPTURE_CHANNEL_NAME="capture_channel_name";
    /**
     * The same id is passed to startForeground and must not be 0.
     */
    private static final int NOTIFICATION_ID = 1110;

    private Notification notification;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onHandleIntent(intent);
        // The service is never stopped here, so it stays in the foreground after the capture.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void onHandleIntent(Intent intent) {
        // The notification is built first because startForeground needs it. The capture result is
        // forwarded only after the service is in the foreground.
        initNotification();
        startForeground(NOTIFICATION_ID,notification);
        // Missing extras default to Integer.MIN_VALUE. That never matches SCREEN_SHOT, so such an
        // intent does nothing.
        if (intent != null) {
            ScreenCaptureUtil.onActivityResult(intent.getIntExtra(REQUEST_CODE, Integer.MIN_VALUE),
                    intent.getIntExtra(RESULT_CODE, Integer.MIN_VALUE), intent);
        }
    }

    private void initNotification(){
        Notification.Builder builder = new Notification.Builder(
                this.getApplicationContext()); //获取一个Notification构造器
        builder.setContentText("截屏服务");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On Android 8.0 and above, the channel must exist before the notification can use it.
            createChannel();
            builder.setChannelId(CAPTURE_CHANNEL_ID);
        }
        notification = builder.build(); // 获取构建好的Notification

    }

    private void createChannel(){
        //适配Android8.0,必须设置一个channel，否则无法显示通知栏
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(
                CAPTURE_CHANNEL_ID,
                CAPTURE_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW);//设置优先级为低优先级，阻止更新时弹出通知栏
        notificationManager.createNotificationChannel(channel);//在系统管理器添加该服务通道

    }
}
