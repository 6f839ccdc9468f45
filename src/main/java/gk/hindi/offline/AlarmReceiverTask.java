/*
 * Receives two kinds of broadcast: after boot it re-arms a repeating wake-up alarm, and when that
 * alarm fires it starts NotifyService. The alarm's PendingIntent targets this same receiver with
 * extra id 125647, so each firing comes back through onReceive and takes the service branch.
 */
package gk.hindi.offline;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import gk.hindi.offline.Service.NotifyService;

import java.util.Calendar;

public class AlarmReceiverTask extends BroadcastReceiver {

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored first because scheduleDailyAlarm reads this field rather than taking a parameter.
        this.context = context;

        int id = intent.getIntExtra("id",-1);

        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // setup alarm on boot
            scheduleDailyAlarm();
            return;
        }

        // Broadcasts without the extra read as -1, so only the alarm armed here or by MainActivity
        // starts the service.
        if (id == 125647) {
            context.startService(new Intent(context, NotifyService.class));
        }
    }

    private void scheduleDailyAlarm() {

        Intent intent = new Intent(context, AlarmReceiverTask.class);
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        intent.putExtra("id",125647);
        // Request code 125647 and FLAG_UPDATE_CURRENT match MainActivity.scheduleDailyAlarm, so both
        // refer to the same PendingIntent and the alarm is replaced, not added twice.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 125647, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar today = Calendar.getInstance();
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.HOUR, 07);
        // The first firing is the next day, and after that the period is twelve hours.
        today.add(Calendar.DATE, 1);

        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, today.getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_DAY
                , pendingIntent);
    }
}
