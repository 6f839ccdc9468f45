/*
 * Prints a text outline of the launcher screen while the chat server runs: one line for each
 * visible view that is clickable or shows text, indented by depth. The finally block stops the
 * server even when launching fails.
 */
package gk.hindi.offline;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import chatserver.ChatServer;

/**
 * The start command (see README): the host's part only. Starts the chat server stand-in on
 * 127.0.0.1, points the app at it, launches the manifest's launcher activity under Robolectric
 * and prints what the screen shows. Not a test: surefire's default includes leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ChatServer server = ChatServer.start(0);
        System.setProperty("chat.api.url", server.apiUrl());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("== " + launcher.getName() + " (chat server " + server.apiUrl() + ")");
            System.out.println("title: " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "");
        } finally {
            server.stop();
        }
    }

    /**
     * Returning before the recursion skips a gone or invisible view's whole subtree. A visible
     * view with no text that is not clickable prints nothing, but its children are still walked.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? String.valueOf(((TextView) view).getText())
                : view.getContentDescription() != null ? String.valueOf(view.getContentDescription()) : "";
        if (view.isClickable() || !text.isEmpty()) {
            String id = "";
            try {
                id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                // an id made at run time
            }
            // Each line gives the class, then #id when the id has a resource name, quoted text
            // when there is any, and [button] when clickable, with two more spaces per level; for
            // example ImageButton #btnRanker [button].
            System.out.println(indent + view.getClass().getSimpleName()
                    + (id.isEmpty() ? "" : " #" + id)
                    + (text.isEmpty() ? "" : " \"" + text + "\"")
                    + (view.isClickable() ? " [button]" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
