/*
 * Posts one notification that cancels itself when tapped, opens MainActivity, and then stops the
 * service at once; nothing can bind to it.
 */
package gk.hindi.offline.Service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import gk.hindi.offline.MainActivity;
import gk.hindi.offline.R;

/**
 * Started by the daily alarm (AlarmReceiverTask): posts the practice reminder, which opens
 * MainActivity, and stops.
 */
public class NotifyService extends Service {

    /**
     * A fixed id makes each new reminder replace the one still showing, so they do not stack.
     */
    private static final int NOTIFICATION_ID = 125647;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent on every run.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.daily_reminder))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, builder.build());
        // All the work is done by this point, so the service stops within the same call.
        stopSelf();
        // If the service is killed, it is not restarted; the next alarm starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
