/*
 * Keeps one process-wide Application instance that hands out shared helpers: the Volley queue
 * wrapper, the SQLite message store and the preferences wrapper. Each helper is built on its first
 * request and then reused.
 */
package gk.hindi.offline.ChatModule.Common;

import android.app.Application;

public class MyApplication extends Application {
    public static final String TAG = "MyApplication";

    private static MyApplication instance;

    private VolleyManager volleyManager;
    private MessageDatabase messageDatabase;
    private UserPrefs userPrefs;

    /**
     * Returns null until onCreate has run and stored the instance.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public VolleyManager getVolleyManager() {
        // Built from the application context, so the queue is not tied to the lifetime of any
        // activity.
        if (volleyManager == null) {
            volleyManager = new VolleyManager(getApplicationContext());
        }
        return volleyManager;
    }

    public MessageDatabase getMessageDatabase() {
        if (messageDatabase == null) {
            messageDatabase = new MessageDatabase(getApplicationContext());
        }
        return messageDatabase;
    }

    public UserPrefs getUserPrefs() {
        if (userPrefs == null) {
            userPrefs = new UserPrefs(this);
        }
        return userPrefs;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
