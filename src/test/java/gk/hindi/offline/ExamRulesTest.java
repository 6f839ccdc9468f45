/*
 * Checks the rules the exam screens rely on, run under Robolectric against bundled asset files:
 * parsing quiz files, drawing questions at random, counting answers on submit, the per-question
 * timer and the category filter. The parse helper passes the same question prefix, option count,
 * answer prefix and id key that ExamScreensTest.quizExtras puts in a screen's intent, so both test
 * classes read each file the same way. Screen-driven tests reuse that class's helpers to advance
 * the main looper, pop started intents and reach into pager pages. After each submit the looper is
 * idled past the whole timer to prove no second report is started.
 */
package gk.hindi.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import gk.hindi.offline.ExamTest.ReportActivity;
import gk.hindi.offline.ExamTest.TestQuesActivity;
import gk.hindi.offline.ExamTest.TestReviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The rules the exam jobs rest on: the quiz parser, the random draw, the counts on submit and
 * the category filter.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamRulesTest {

    /**
     * Builds a fresh parser on the Robolectric application context for every call, so no parser
     * state carries between files.
     */
    private List<Question> parse(String asset) {
        return new Question(RuntimeEnvironment.getApplication()).parseQuestions("q", 5, "an", asset, "qid");
    }

    /**
     * Collects option texts in order, so a question's whole option list can be checked with one
     * equality.
     */
    private static List<String> texts(Question q) {
        List<String> texts = new ArrayList<>();
        for (Choice c : q.options) texts.add(c.text);
        return texts;
    }

    @Test
    public void parserKeepsOptionKeysNullsSubjectiveQuestionsAndSolutions() {
        List<Question> questions = parse("XD_History Questions.txt");
        assertEquals(5, questions.size());
        Question gupta = questions.get(0);
        assertEquals("301", gupta.id);
        // Inline HTML tags in the question text are kept as written, not stripped.
        assertEquals("Who founded the <b>Gupta</b> Empire?", gupta.text);
        // o3 is a JSON null, o5 is absent
        assertEquals(Arrays.asList("Sri Gupta", "Samudragupta", "null", "Skandagupta"), texts(gupta));
        // The correct flags follow the option positions: here only the first of the four options
        // is marked.
        assertTrue(gupta.options.get(0).correct);
        assertFalse(gupta.options.get(3).correct);
        assertEquals("Sri Gupta founded the dynasty around 240 CE.", gupta.solution);

        Question subjective = questions.get(1);
        // A question with a single option keeps it as one correct choice; the test screen later
        // shows it as a subjective answer.
        assertEquals(Arrays.asList("Hector"), texts(subjective));
        assertTrue(subjective.options.get(0).correct);
        // A question with no solution gives null rather than an empty string.
        assertNull(questions.get(2).solution);

        Question guru = questions.get(3);
        // This question has all five options, and a JSON null in the fifth slot still becomes the
        // text "null".
        assertEquals("null", guru.options.get(4).text);
        assertTrue(guru.options.get(1).correct);
        assertFalse(guru.options.get(0).correct);
    }

    @Test
    public void parserGivesAnEmptyListForAMissingOrBadFile() {
        // A missing asset, a notes text file and an HTML file each give an empty list instead of
        // an exception.
        assertTrue(parse("XE_No Such File.txt").isEmpty());
        assertTrue(parse("TH_History Notes.txt").isEmpty());
        assertTrue(parse("HT_Modern History.html").isEmpty());
    }

    @Test
    public void randomDrawTakesAtMostNDistinctQuestionsInRandomOrder() {
        Question parser = new Question(RuntimeEnvironment.getApplication());
        List<Question> all = parse("XE_History Test.txt");
        // From the 20-question XE pool a draw of 20 must give 20 distinct questions, all taken
        // from the pool.
        List<Question> drawn = parser.pickRandom(all, 20);
        assertEquals(20, drawn.size());
        assertEquals(20, new HashSet<>(drawn).size());
        assertTrue(all.containsAll(drawn));

        // This file holds 6 questions, fewer than the 20 asked, so each draw must return all 6.
        // Ten draws must include at least one new order; with 720 possible orders, ten identical
        // shuffles are very unlikely.
        List<Question> few = parse("XM_History Quiz.txt");
        boolean reordered = false;
        for (int i = 0; i < 10; i++) {
            List<Question> draw = parser.pickRandom(few, 20);
            assertEquals(new HashSet<>(few), new HashSet<>(draw));
            reordered |= !draw.equals(few);
        }
        assertTrue(reordered);
    }

    /**
     * Throws when no button has the label, so a renamed or hidden option fails the test instead of
     * being skipped.
     */
    private static void choose(RadioGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(text)) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /**
     * Drains started intents, dropping any that are not for ReportActivity; returns null once the
     * queue is empty, so a later call sees only intents started afterwards.
     */
    private static Intent nextReport() {
        Intent intent;
        while ((intent = ExamScreensTest.nextStarted()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(ReportActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static TestQuesActivity startTest(String file) {
        TestQuesActivity test = Robolectric.buildActivity(TestQuesActivity.class,
                ExamScreensTest.quizExtras(TestQuesActivity.class, file).putExtra("ExamType", "XE")).setup().get();
        // Idles 100 ms so the pager's pages and the first timer tick are posted before the caller
        // looks at them.
        ExamScreensTest.settle();
        return test;
    }

    @Test
    public void submitCountsCorrectWrongAndNotAttemptedOnce() {
        TestQuesActivity test = startTest("XD_History Questions.txt");
        ViewPager pager = (ViewPager) test.findViewById(R.id.myQTApager);
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 0; page < 5; page++) {
            pager.setCurrentItem(page);
            ExamScreensTest.settle();
            android.view.View view = ExamScreensTest.pageView(pager, page);
            // Questions are looked up by id from reviewItems, which is in the same order as the
            // pager's pages, so the test does not depend on the shuffle.
            String id = TestReviewActivity.reviewItems.get(page).question.id;
            if (id.equals("302")) {
                assertEquals("Answer: Hector", ((TextView) view.findViewById(R.id.txtSubjectiveAnswer)).getText().toString());
                continue;
            }
            RadioGroup group = ExamScreensTest.options(view, R.id.TOptiongroup);
            if (id.equals("301")) {
                // The parser gave this question four options, but the "null" one gets no radio
                // button, leaving three.
                assertEquals(3, group.getChildCount());
                choose(group, "Skandagupta");
            } else if (id.equals("303")) {
                choose(group, "Iltutmish");
                // The second click replaces the first in the radio group, so only Muhammad bin
                // Tughlaq counts.
                choose(group, "Muhammad bin Tughlaq");
            } else if (id.equals("304")) {
                choose(group, "Guru Nanak");
            }
        }
        test.findViewById(R.id.btnSubmit).performClick();
        ExamScreensTest.clickDialogButton(DialogInterface.BUTTON_NEGATIVE, "Yes");
        Intent report = nextReport();
        // 301 picks Skandagupta, not the marked Sri Gupta, and gives the one incorrect; 303 and
        // 304 are the two correct; the subjective 302 and the untouched fifth question are the two
        // not attempted.
        assertEquals(2, report.getIntExtra("Correct", -1));
        assertEquals(1, report.getIntExtra("Incorrect", -1));
        assertEquals(2, report.getIntExtra("NotAttempt", -1));

        // 5 questions × 30 s + 1 s = 151 s runs past the timer's full length; no second report may
        // follow the manual submit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5 * 30 + 1));
        assertNull(nextReport());
    }

    @Test
    public void timeOutSubmitsOnce() {
        TestQuesActivity test = startTest("XE_History Test.txt");
        // 20 × 30 s + 1 s = 601 s lets the ten-minute timer run out with nothing answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20 * 30 + 1));
        assertEquals("00:00:00", ((TextView) test.findViewById(R.id.txtTimer)).getText().toString());
        Intent report = nextReport();
        assertEquals(20, report.getIntExtra("NotAttempt", -1));
        assertEquals(0, report.getIntExtra("Correct", -1));
        // A further minute must start nothing more, so running out submits only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull(nextReport());
    }

    /**
     * Returns the list items as the adapter holds them: file names with their two-letter prefix
     * and no extension.
     */
    private static List<Object> listed(String tag) {
        ExamActivity activity = Robolectric.buildActivity(ExamActivity.class,
                new Intent().putExtra("Tag", tag)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listViewExamsName);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getItemAtPosition(i));
        return items;
    }

    @Test
    public void categoryFilterMatchesEachTagWordAndLeavesOutXoFiles() {
        assertEquals(Arrays.asList("XM_Science Quiz"), listed("Science"));
        // The tag is split into words and a file matches any of them: the six History items plus
        // the Science quiz give 7.
        List<Object> both = listed("History. Science");
        assertEquals(7, both.size());
        assertTrue(both.contains("XM_Science Quiz"));
        assertTrue(both.contains("PD_History Chart"));
        for (Object name : both) assertFalse(name.toString().startsWith("XO"));
    }
}
