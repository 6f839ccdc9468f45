package gk.hindi.offline.ChatModule.network;

import gk.hindi.offline.ChatModule.Common.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The signed-in chat user and the message times, which the server and the app write as
 * yyyy-MM-dd HH:mm:ss.
 */
public class ChatSession {

    /**
     * Display name of the signed-in chat user (kept in the email field), or "" when nobody is
     * signed in.
     */
    public static String getUserName() {
        ChatUser user = MyApplication.getInstance().getUserPrefs().getUser();
        // No user gives "" rather than null, so callers can compare without a null check.
        return user == null ? "" : user.getEmail();
    }

    public static String getCurrentTimestamp() {
        // Locale.US keeps ASCII digits, so the text matches what formatTime parses and sorts as
        // text in time order.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * A message time shown for a row: the time of day for today's messages, else day, month and
     * time. Text that is not such a time is shown as it is.
     */
    public static String formatTime(String timestamp) {
        if (timestamp == null) return "";
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timestamp);
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // Same calendar day as now in the device time zone.
            boolean today = day.format(date).equals(day.format(new Date()));
            return new SimpleDateFormat(today ? "hh:mm a" : "dd MMM, hh:mm a", Locale.US).format(date);
        } catch (ParseException e) {
            // Text in any other form is returned unchanged.
            return timestamp;
        }
    }
}
