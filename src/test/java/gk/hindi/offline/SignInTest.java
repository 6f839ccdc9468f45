/*
 * Checks Google sign-in from the home screen against an in-process ChatServer. Signing in from the
 * chat button opens the chat home and from the ranker button the ranker list, while a cancelled
 * sign-in or an unreachable server shows its own message and opens nothing. RankerTest reuses
 * tapAndSignIn and awaitStarted, so changing them affects both files.
 */
package gk.hindi.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import gk.hindi.offline.ChatModule.Controller.ChatHomeTabActivity;
import gk.hindi.offline.ChatModule.network.ChatSession;
import gk.hindi.offline.ExamTest.RankerExamActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chatserver.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private ChatServer server;

    @Before
    public void startServer() {
        server = ChatServer.start(0);
        System.setProperty("chat.api.url", server.apiUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps a home-screen button that signs in and returns the sign-in result's target screen. */
    static MainActivity tapAndSignIn(int buttonId, GoogleSignInAccount account) {
        // Builds a fresh home screen on each call and clears the permission request it starts on
        // launch, so the next recorded start is the sign-in intent.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
        shadowOf(home).clearNextStartedActivities();
        // A null account imitates a cancelled sign-in, giving RESULT_CANCELED with no data.
        // Otherwise RESULT_OK carries the account in the googleSignInAccount extra. Callers then
        // wait on the returned home activity for the screen it opens.
        Intent result = account == null ? null : new Intent().putExtra("googleSignInAccount", account);
        shadowOf(home).receiveResult(signIn.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        return home;
    }

    /** Idles the main looper until Volley's callback has started an activity. */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Each round sleeps 20 ms so the network thread can finish, idles the looper to run the
        // callbacks it posted, and checks for a started activity. After 10 seconds it returns
        // null, which the cancelled sign-in test waits out in full.
        long deadline = System.currentTimeMillis() + 10000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void chatSignInRegistersAndOpensChatHome() throws Exception {
        MainActivity home = tapAndSignIn(R.id.btnChat, new GoogleSignInAccount("g-1", "asha@example.com", "Asha", null));
        Intent chat = awaitStarted(home);
        assertEquals(ChatHomeTabActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(home.getString(R.string.roomID), chat.getStringExtra("chat_room_id"));
        assertEquals("Asha", ChatSession.getUserName());
    }

    @Test
    public void rankerSignInOpensRankerList() throws Exception {
        MainActivity home = tapAndSignIn(R.id.btnRanker, new GoogleSignInAccount("g-2", "ravi@example.com", "Ravi", null));
        assertEquals(RankerExamActivity.class.getName(), awaitStarted(home).getComponent().getClassName());
    }

    @Test
    public void failedSignInSaysSoAndRegistersNothing() throws Exception {
        MainActivity home = tapAndSignIn(R.id.btnChat, null);
        assertEquals("Sign in failed", ShadowToast.getTextOfLatestToast());
        assertNull(awaitStarted(home));
        // After a cancelled sign-in the session user name is the empty string, not null.
        assertEquals("", ChatSession.getUserName());
    }

    @Test
    public void networkErrorShowsLoginFailed() throws Exception {
        // With the server stopped the registration request fails, and the test polls for up to 10
        // seconds for the dialog that reports it.
        server.stop();
        MainActivity home = tapAndSignIn(R.id.btnChat, new GoogleSignInAccount("g-3", "mira@example.com", "Mira", null));
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Login Failed",
                ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
