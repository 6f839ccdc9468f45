/*
 * Drives the home screen under Robolectric: the launcher and its buttons, the rating popup shown
 * on the third launch, the category that unlocks after sharing, and the daily reminder alarm with
 * the notification it leads to. Launches within one test share the app's stored state, which lets
 * launch counts and the unlock carry from one activity to the next. Robolectric resets that state
 * between tests. The feedback test points the app at an in-process ChatServer through the
 * chat.api.url system property.
 */
package gk.hindi.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.google.android.gms.common.SignInButton;

import gk.hindi.offline.Service.NotifyService;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chatserver.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume, and idling the main looper then runs anything the
     * activity posted during startup before the test looks at it.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clearNextStartedActivities(); // the permission request
        return activity;
    }

    /**
     * Robolectric records each popup window the app shows, and this returns the most recent one,
     * or null when none has been shown yet.
     */
    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void launcherShowsChatAndCategoryButtons() throws Exception {
        // Resolves the launcher from the manifest rather than naming MainActivity, so the test
        // fails if the manifest points elsewhere; asSubclass throws when the launcher is not a
        // MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                launcher.asSubclass(MainActivity.class), launch).setup().get();
        assertTrue(activity.findViewById(R.id.btnChat) instanceof SignInButton);
        assertEquals("History", ((ImageButton) activity.findViewById(R.id.btnFreeCategory)).getTag());
        assertEquals("Science", ((ImageButton) activity.findViewById(R.id.btnLockedCategory)).getTag());
        assertTrue(activity.findViewById(R.id.btnRanker) instanceof ImageButton);
        // The first activity started at launch is the runtime permission request that launch()
        // otherwise discards.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void ratingPopupOnThirdLaunchAndFiveStarsOpenStore() {
        // Two launches leave no popup and the third shows it, so the count must survive across
        // separate activity instances.
        launch();
        launch();
        assertNull(popup());
        MainActivity activity = launch();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        View view = popup.getContentView();
        ((RatingBar) view.findViewById(R.id.ratingBar)).setRating(5);
        view.findViewById(R.id.buttonSubmit).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Five stars goes straight to the store listing for this package and closes the popup.
        assertEquals("market://details?id=gk.hindi.offline", store.getDataString());
        assertFalse(popup.isShowing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void lowRatingNeedsCommentThenSendsFeedback() throws Exception {
        ChatServer server = ChatServer.start(0);
        System.setProperty("chat.api.url", server.apiUrl());
        try {
            launch();
            launch();
            launch();
            View view = popup().getContentView();
            ((RatingBar) view.findViewById(R.id.ratingBar)).setRating(3);
            view.findViewById(R.id.buttonSubmit).performClick();
            assertEquals(View.VISIBLE, view.findViewById(R.id.editTextRatingComment).getVisibility());
            view.findViewById(R.id.buttonDone).performClick();
            assertEquals("Please enter your comment. ", ShadowToast.getTextOfLatestToast());
            assertTrue(popup().isShowing());

            ((EditText) view.findViewById(R.id.editTextRatingComment)).setText("More questions");
            view.findViewById(R.id.buttonDone).performClick();
            assertFalse(popup().isShowing());
            // ChatServer keeps received feedback in a private list with no getter, so the test
            // reads it by reflection.
            Field field = ChatServer.class.getDeclaredField("feedback");
            field.setAccessible(true);
            List<String[]> feedback = (List<String[]>) field.get(server);
            // The entry is added on one of the server's handler threads, so the test polls for up
            // to 10 seconds before checking.
            long deadline = System.currentTimeMillis() + 10000;
            while (feedback.isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertEquals(1, feedback.size());
            // The first field is the rating immediately followed by the comment, with no
            // separator: 3.0 then "More questions".
            assertEquals("3.0More questions", feedback.get(0)[0]);
            assertEquals("GK Hindi: ", feedback.get(0)[1]);
            assertEquals("feedback", feedback.get(0)[2]);
        } finally {
            server.stop();
        }
    }

    @Test
    public void lockedCategoryOpensAfterShareNow() {
        MainActivity activity = launch();
        View locked = activity.findViewById(R.id.btnLockedCategory);
        // The first tap shows the share dialog, and its negative button closes it without
        // unlocking, so a second tap shows the dialog again and starts nothing.
        locked.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        locked.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Sharing opens a chooser once the main looper runs. From then on the same button opens
        // ExamActivity directly and passes the button's tag as the "Tag" extra.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        locked.performClick();
        Intent exam = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("Science", exam.getStringExtra("Tag"));
    }

    @Test
    public void firstLaunchAndBootLeaveOneAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The boot broadcast schedules the reminder even before any launch. After two launches and
        // a second boot there is still exactly one alarm, which holds only if each scheduling
        // replaces the earlier alarm rather than adding another.
        new AlarmReceiverTask().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, alarms.getScheduledAlarms().size());
        launch();
        launch();
        new AlarmReceiverTask().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void firedAlarmStartsNotifyServiceWhichPostsReminder() {
        launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the alarm delivers its pending intent. Robolectric only records the resulting
        // service start, so the test builds NotifyService itself and runs one start command with
        // flags 0 and start id 1.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());
        NotifyService service = Robolectric.buildService(NotifyService.class, started).create().startCommand(0, 1).get();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.daily_reminder), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification leads back to the home screen, and the service must stop itself
        // after posting it.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
