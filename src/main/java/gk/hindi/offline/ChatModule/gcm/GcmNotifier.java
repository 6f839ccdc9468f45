/*
 * Builds and posts chat notifications, either as expanded text or as a large picture that Picasso
 * loads. Callers use showNotification or showNotificationOnChannel. An empty text posts nothing.
 * The roomID string is parsed into both the PendingIntent request code and the notification id, so
 * it must be numeric. When there is an image address the caller has to wait, so the work moves off
 * the main thread, Picasso is started on the main thread, and the caller polls a shared flag until
 * one of the Target callbacks has posted the notification. Each post first cancels any
 * notification with the same id.
 */
package gk.hindi.offline.ChatModule.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GcmNotifier {
    private Context context;
    /**
     * Strong reference to the Target of the latest image load; each image notification replaces
     * it.
     */
    private Target imageTarget;
    private static String logTag = GcmNotifier.class.getSimpleName();


    /**
     * The context is used for the PendingIntent, the Picasso load, resource decoding and the
     * NotificationManager.
     */
    public GcmNotifier(Context context) {
        this.context = context;
    }

    /**
     * Leaves context null, so an instance made this way can only use the static methods and
     * playNotificationSound, which reach the app through MyApplication.
     */
    public GcmNotifier() {
    }

    /**
     * Parsing date to milliseconds
     */
    public static long parseDateToMillis(String timestamp) {
        // Stays 0 when the text does not match the pattern, and the notification's time is then 0.
        long timeInMillis = 0L;
        try {
            // The text is read in the device's default time zone and locale, so the same string
            // gives different millis on devices set to different zones.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(timestamp);
            timeInMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMillis;
    }

    /**
     * Showing notification with text and image
     */
    private void buildImageNotification(Bitmap bitmapImage, NotificationCompat.Builder mBuilder, int notificationIcon, String notificationTitle, String notificationText, String timestamp, PendingIntent contentIntent, int id) {

        // The title and picture show only when the notification is expanded. The summary is the
        // text with its HTML markup dropped by Html.fromHtml(...).toString().
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(notificationTitle);
        style.setSummaryText(Html.fromHtml(notificationText).toString());
        style.bigPicture(bitmapImage);

        // Builder setters overwrite earlier values, so the parsed timestamp and the
        // R.mipmap.g_chat small icon end up in the notification. notificationIcon is decoded as
        // the large icon.
        Notification notification = mBuilder
                .setSmallIcon(notificationIcon)
                .setTicker(notificationTitle)
                .setWhen(0L)
                .setContentTitle(notificationTitle)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(style)
                .setWhen(parseDateToMillis(timestamp))
                .setSmallIcon(R.mipmap.g_chat)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notificationIcon))
                .setContentText(notificationText)
                .build();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);


        // Cancel followed by notify replaces whatever is already shown under this id, so one id
        // keeps a single entry in the shade.
        notificationManager.cancel(id);
        notificationManager.notify(id, notification);
    }

    /**
     * Showing notification with text only
     */
    private void buildTextNotification(NotificationCompat.Builder mBuilder, int notificationIcon, String notificationTitle, String notificationText, String timestamp, PendingIntent contentIntent, int id) {

        // Big-text style shows the whole message when expanded; collapsed, only the content text
        // line is visible.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(notificationText);

        // As in the image case, the later setWhen and setSmallIcon values are the ones that take
        // effect, here R.mipmap.app_icon.
        Notification notification = mBuilder
                .setSmallIcon(notificationIcon)
                .setTicker(notificationTitle)
                .setWhen(0L)
                .setContentTitle(notificationTitle)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(bigTextStyle)
                .setWhen(parseDateToMillis(timestamp))
                .setSmallIcon(R.mipmap.app_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notificationIcon))
                .setContentText(notificationText)
                .build();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);


        notificationManager.cancel(id);
        notificationManager.notify(id, notification);
    }


    /**
     * Clears every notification this app has posted, for all rooms. It is static because it gets
     * the system service from the application instance rather than from the context field.
     */
    public static void cancelAllNotifications() {
        NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }


    // Playing notification sound
    public void playNotificationSound() {
        try {
            // Points to the raw resource named notification in this app's package. Any failure,
            // such as getRingtone returning null, is only printed.
            Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + MyApplication.getInstance().getApplicationContext().getPackageName()
                    + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(MyApplication.getInstance().getApplicationContext(), alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing notification without image, the room ID is used as notification ID
     */
    public void showNotification(String notificationTitle, String notificationText, String timestamp, Intent resultIntent, String roomID) {
        // Passing a null imageURL sends showNotificationOnChannel straight to its text branch.
        showNotificationOnChannel(notificationTitle, notificationText, timestamp, resultIntent, null, roomID);
    }

    /**
     * this is the one and only method to display notification
     * implicitly this method is being invoked by showNotification()
     * call this method if you want to sent image into push
     */
    public void showNotificationOnChannel(final String notificationTitle, final String notificationText, final String timestamp, final Intent resultIntent, final String imageURL, final String roomID) {
        // A null or empty text posts nothing, even when there is an image.
        if (TextUtils.isEmpty(notificationText)) {
            return;
        }
        // The wait for the image below would block the main thread, where Picasso delivers it.
        if (!TextUtils.isEmpty(imageURL) && Looper.myLooper() == Looper.getMainLooper()) {
            // The new thread calls this method again. Its looper is not the main one, so that call
            // passes the check above and does the blocking work.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showNotificationOnChannel(notificationTitle, notificationText, timestamp, resultIntent, imageURL, roomID);
                }
            }).start();
            return;
        }
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the room number, so each room keeps its own PendingIntent.
        // FLAG_ONE_SHOT lets that PendingIntent fire only once. For example, roomID "80121" gives
        // request code 80121 and notification id 80121.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(roomID), resultIntent, PendingIntent.FLAG_ONE_SHOT);
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        if (!TextUtils.isEmpty(imageURL)) {
            // One-element arrays let the anonymous Target and the wait loop share values they can
            // both change. i counts the polls that remain, and flag becomes true once a
            // notification has been posted.
            final int[] i = {60};
            final boolean[] flag = {false};

            // An address of four characters or fewer, or one that does not match WEB_URL, goes to
            // the text branch below and is never loaded.
            if(imageURL != null && imageURL.length() > 4 && Patterns.WEB_URL.matcher(imageURL).matches()) {
                // held here while the wait runs: Picasso keeps only a weak reference to a Target
                imageTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        flag[0] = true;
                       // Runs on the main thread, where Picasso delivers the bitmap. Setting the
                       // flag first ends the caller's wait at its next poll.
                       buildImageNotification( bitmap,  mBuilder,
                               R.mipmap.app_icon,  notificationTitle,  notificationText, timestamp,  contentIntent, Integer.parseInt(roomID));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                            flag[0] = true;
                            // Without the picture the message is still shown, as text.
                            buildTextNotification(mBuilder, R.mipmap.app_icon, notificationTitle, notificationText, timestamp, contentIntent, Integer.parseInt(roomID));
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                // Picasso takes a Target only on the main thread; this method runs on the messaging thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap is scaled to 192 by 192 pixels before onBitmapLoaded receives
                        // it.
                        Picasso.with(context).load(imageURL).resize(192, 192).into(imageTarget);
                    }
                });
            } else {
                // No web address to load: the message is shown as text at once.
                flag[0] = true;
                buildTextNotification(mBuilder, R.mipmap.app_icon, notificationTitle, notificationText, timestamp, contentIntent, Integer.parseInt(roomID));
            }
            // wait up to 60 * 2 seconds for the image to load
            while (i[0] > 0 && !flag[0]) {
                try {
                    // Polls every 2 seconds, at most 60 times, so the caller waits up to 120
                    // seconds. An interrupt ends the wait early.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                i[0]--;
            }

        } else {
            // With no image address, the text notification is posted at once on the calling
            // thread.
            buildTextNotification(mBuilder, R.mipmap.app_icon, notificationTitle, notificationText, timestamp, contentIntent, Integer.parseInt(roomID));
        }
    }
}
