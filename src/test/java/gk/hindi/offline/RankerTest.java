/*
 * Runs the ranked-exam flow end to end against an in-process ChatServer: signing in from the
 * ranker button, reading the exam list, taking an exam and reading the rank screen. Robolectric
 * only records the activities an app starts, so each helper returns the started intent and the
 * next step builds that screen itself. Two users on two phones are imitated by clearing the
 * session and later restoring the first user's saved preferences. The second test stops the server
 * before submission to check that a failed result post leaves the exam unmarked.
 */
package gk.hindi.offline;

import static gk.hindi.offline.SignInTest.awaitStarted;
import static gk.hindi.offline.SignInTest.tapAndSignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ExamTest.RankerExamActivity;
import gk.hindi.offline.ExamTest.RankersResultDisplay;
import gk.hindi.offline.ExamTest.TestQuesActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chatserver.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class RankerTest {

    private static final String EXAM = "XO-History Set 1.txt";
    /**
     * Each test gets a new server on a free port. The system property is JVM-wide, so each test
     * re-points the app at its own server.
     */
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

    private static RankerExamActivity signIn(String id, String name) throws Exception {
        // The email is built from the id, and the server matches Google registrations by email, so
        // each id becomes a separate user.
        MainActivity home = tapAndSignIn(R.id.btnRanker, new GoogleSignInAccount(id, id + "@example.com", name, null));
        return Robolectric.buildActivity(RankerExamActivity.class, awaitStarted(home)).setup().get();
    }

    private static List<String> rows(RankerExamActivity list) {
        ListView view = (ListView) list.findViewById(R.id.rankerExam_list);
        List<String> rows = new ArrayList<>();
        // Passing null as the convert view asks the adapter for a fresh row at each position. Rows
        // holding a ranker_header view are section headers and come out as "# title"; the rest
        // come out as "name: status".
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            TextView header = row.findViewById(R.id.ranker_header);
            rows.add(header != null ? "# " + header.getText() : ((TextView) row.findViewById(R.id.name)).getText()
                    + ": " + ((TextView) row.findViewById(R.id.rankerStatus)).getText());
        }
        return rows;
    }

    /** Taps a row of the list and then a button of the dialog it shows. */
    private static Intent tapRow(RankerExamActivity list, int row, int button) throws Exception {
        ListView view = (ListView) list.findViewById(R.id.rankerExam_list);
        // Position and id are both the row index. Row 0 is the first section header, so row 1 is
        // History Set 1.
        view.performItemClick(null, row, row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        return awaitStarted(list);
    }

    /** Takes the exam opened from the list, answering the first page correctly when asked to. */
    private static TestQuesActivity takeExam(Intent start, boolean answerFirst) {
        assertEquals("XO", start.getStringExtra("ExamType"));
        assertEquals(EXAM, start.getStringExtra("ExamName"));
        TestQuesActivity exam = Robolectric.buildActivity(TestQuesActivity.class, start).setup().get();
        if (answerFirst) {
            Set<String> correct = new HashSet<>();
            // Gets the correct option texts straight from the exam file through Question, then
            // clicks each matching radio button on the first pager page only; in the first test
            // this gives exactly one correct answer.
            for (Question q : new Question(exam).parseQuestions("q", 5, "an", EXAM, "qid")) {
                for (Choice c : q.options) if (c.correct) correct.add(c.text);
            }
            ViewPager pager = (ViewPager) exam.findViewById(R.id.myQTApager);
            ViewGroup page = (ViewGroup) pager.getChildAt(0);
            for (RadioButton option : radioButtons(page, new ArrayList<RadioButton>())) {
                if (correct.contains(option.getText().toString())) option.performClick();
            }
        }
        exam.findViewById(R.id.btnSubmit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Yes"
        return exam;
    }

    /**
     * Walks the view tree depth first, adding radio buttons to found in layout order, and returns
     * that same list.
     */
    private static List<RadioButton> radioButtons(View view, List<RadioButton> found) {
        if (view instanceof RadioButton) found.add((RadioButton) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) radioButtons(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void twoUsersTakeTheSameRankedExam() throws Exception {
        RankerExamActivity list = signIn("asha", "Asha");
        assertEquals(Arrays.asList("# History Set", "History Set 1: Not Attempted", "History Set 2: Not Attempted",
                "# Science Set", "Science Set 1: Not Attempted"), rows(list));
        // Asha's one correct answer is the only result on the server so far, so she ranks 1 of 1.
        Intent result = awaitStarted(takeExam(tapRow(list, 1, AlertDialog.BUTTON_POSITIVE), true));
        Activity shown = Robolectric.buildActivity(RankersResultDisplay.class, result).setup().get();
        assertEquals("Correct : 1", text(shown, R.id.textViewCorrect));
        assertEquals("Your Rank : 1/1", text(shown, R.id.textViewRank));

        // Ravi takes the same exam on another phone, answering nothing.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mychatapp", Context.MODE_PRIVATE);
        // Copies Asha's stored preferences so they can be put back later to stand for her phone.
        Map<String, ?> ashasPhone = new HashMap<>(prefs.getAll());
        MyApplication.getInstance().getUserPrefs().clearSession();
        list = signIn("ravi", "Ravi");
        assertEquals("History Set 1: Not Attempted", rows(list).get(1));
        shown = Robolectric.buildActivity(RankersResultDisplay.class,
                awaitStarted(takeExam(tapRow(list, 1, AlertDialog.BUTTON_POSITIVE), false))).setup().get();
        // Ravi answers nothing, so all 4 questions count as not attempted. The server finds nobody
        // with fewer than his 0 correct, so his percentile is 0 of 2 = 0.00, and one person with
        // more, so his rank is 1 + 1 = 2 of 2.
        assertEquals("Not Attempted : 4", text(shown, R.id.textViewAttempted));
        assertEquals("Percentile : 0.00", text(shown, R.id.textViewPercentile));
        assertEquals("Your Rank : 2/2", text(shown, R.id.textViewRank));

        // Back on Asha's phone the exam is attempted: practice it or fetch her result.
        MyApplication.getInstance().getUserPrefs().clearSession();
        SharedPreferences.Editor editor = prefs.edit();
        // Every saved value is put back as a string, so this relies on all entries in that
        // preferences file being strings. commit writes them before the list is rebuilt.
        for (Map.Entry<String, ?> e : ashasPhone.entrySet()) editor.putString(e.getKey(), (String) e.getValue());
        editor.commit();
        list = Robolectric.buildActivity(RankerExamActivity.class).setup().get();
        assertEquals(Arrays.asList("# History Set", "History Set 1: Attempted", "History Set 2: Not Attempted",
                "# Science Set", "Science Set 1: Not Attempted"), rows(list));
        // On an attempted row, the positive button reopens the exam for practice (type XE instead
        // of the ranked XO) and the negative button fetches her result from the server.
        assertEquals("XE", tapRow(list, 1, AlertDialog.BUTTON_POSITIVE).getStringExtra("ExamType"));
        shown = Robolectric.buildActivity(RankersResultDisplay.class,
                tapRow(list, 1, AlertDialog.BUTTON_NEGATIVE)).setup().get();
        // 1 correct of 4 gives 25.00. One of the two results has fewer correct answers, so
        // percentile is 1 of 2 = 50.00, and nobody has more, so rank is 1 + 0 = 1 of 2.
        assertEquals("Percentage : 25.00", text(shown, R.id.textViewPercentage));
        assertEquals("Percentile : 50.00", text(shown, R.id.textViewPercentile));
        assertEquals("Your Rank : 1/2", text(shown, R.id.textViewRank));
    }

    @Test
    public void failedPostSaysSoAndClosesTheExam() throws Exception {
        RankerExamActivity list = signIn("asha", "Asha");
        Intent start = tapRow(list, 1, AlertDialog.BUTTON_POSITIVE);
        // With the exam screen already open, stopping the server makes the result post on submit
        // fail.
        server.stop();
        TestQuesActivity exam = takeExam(start, true);
        long deadline = System.currentTimeMillis() + 10000;
        // Pumps the main looper until the failed request's callback has closed the exam, giving up
        // after 10 seconds.
        while (!exam.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(exam.isFinishing());
        assertEquals("Sorry, We couldn't establish Internet Connection, Please try again.", ShadowToast.getTextOfLatestToast());
        // A rebuilt list still shows the exam as not attempted, so nothing marks it attempted when
        // the post fails.
        list = Robolectric.buildActivity(RankerExamActivity.class).setup().get();
        assertEquals("History Set 1: Not Attempted", rows(list).get(1));
    }
}
