/*
 * Posts a notification announcing a recovered file, titled with the given media kind, that opens
 * MainActivity with the extra from=status when tapped. The file is first decoded as an image, then
 * as a video thumbnail, and whichever succeeds becomes the large icon. On Android O and later it
 * goes through a channel created on each call, and earlier versions use NotificationCompat. Both
 * branches post under the fixed id 420, so a new notice replaces the previous one, and any
 * exception is handed to DebugLogger together with this helper's ExceptionLogger.
 */
package app.control;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;

import com.quavoza.cbgallery.R;
import com.quavoza.cbgallery.activity.MainActivity;

import common.logging.DebugLogger;

public class NotificationHelper {

    public Context context;
    public ExceptionLogger logger;

    public NotificationHelper(Context context) {
        this.context = context;
        // The logger is built once here and passed to DebugLogger by both catch blocks.
        logger = new ExceptionLogger(context);
    }

    public void showNotification(String fileName, String title){
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Intent notifyIntent = new Intent(context, MainActivity.class);
                notifyIntent.putExtra("from", "status");
                notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The request code is the current millisecond time truncated to int, so intents
                // created at different moments get different codes.
                PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notifyIntent, 0);
                // The id my_channel_02 must match the setChannelId calls below, and re-creating a
                // channel that already exists does not change its importance.
                NotificationChannel notificationChannel = new NotificationChannel("my_channel_02", "showService", NotificationManager.IMPORTANCE_HIGH);
                // A notification without a large icon is built first so one is still posted when
                // neither decoder yields a bitmap.
                Notification notification = new Notification.Builder(context)
                        .setContentTitle("CB Gallery has recovered a deleted "+title)
                        .setColor(context.getColor(R.color.colorPrimary))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setChannelId("my_channel_02")//set this. If not set, notification is not displayed
                        .setContentIntent(notifyPendingIntent)
                        .setAutoCancel(true)
                        .build();
                // decodeFile returns null for files it cannot decode, such as videos, which then
                // get a micro-size frame thumbnail; if that also fails, the plain notification
                // above is kept.
                Bitmap bitmap  = BitmapFactory.decodeFile(fileName);
                if(bitmap == null) bitmap = ThumbnailUtils.createVideoThumbnail(fileName, MediaStore.Video.Thumbnails.MICRO_KIND);
                if (bitmap != null) {
                    notification = new Notification.Builder(context)
                            .setContentTitle("CB Gallery has recovered a deleted "+title)
                            .setColor(context.getColor(R.color.colorPrimary))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(bitmap)
                            .setChannelId("my_channel_02")//set this. If not set, notification is not displayed
                            .setContentIntent(notifyPendingIntent)
                            .setAutoCancel(true)
                            .build();
                }
                // The channel has to exist before notify on O and later; cancelling id 420 first
                // removes the previous recovery notice.
                nm.createNotificationChannel(notificationChannel);
                nm.cancel(420);
                nm.notify(420, notification);
            }catch (Exception exc) {
                int ln = Thread.currentThread().getStackTrace()[2].getLineNumber();
                // The report prefix joins the context's class name with a line number read from
                // the current thread's stack.
                DebugLogger.report(exc, new StringBuilder().append(context.getClass().getSimpleName()).append(":: Line no.").append(ln).append("::"), logger);
            }
        }
        else {
            try {
                Intent notifyIntent = new Intent(context, MainActivity.class);
                notifyIntent.putExtra("from", "status");
                notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notifyIntent, 0);
                // Channels do not exist before O, so this builder needs no channel id.
                NotificationCompat.Builder b = new NotificationCompat.Builder(context);
                b.setSmallIcon(R.mipmap.ic_launcher);
                b.setColor(context.getResources().getColor(R.color.colorPrimary));
                b.setContentIntent(notifyPendingIntent);
                b.setContentTitle("CB Gallery has recovered a deleted "+title);
                b.setAutoCancel(true);
                Bitmap bitmap  = BitmapFactory.decodeFile(fileName);
                if(bitmap == null) bitmap = ThumbnailUtils.createVideoThumbnail(fileName, MediaStore.Video.Thumbnails.MICRO_KIND);
                if (bitmap != null) {
                    b.setLargeIcon(bitmap);
                }

                // getSystemService may return null, and then nothing is posted.
                if (nm != null) {
                    nm.notify(420, b.build());
                }

            }catch (Exception exc) {
                int ln = Thread.currentThread().getStackTrace()[2].getLineNumber();
                DebugLogger.report(exc, new StringBuilder().append(context.getClass().getSimpleName()).append(":: Line no.").append(ln).append("::"), logger);
            }
        }

    }
}
