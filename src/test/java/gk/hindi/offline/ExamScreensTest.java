/*
 * Drives each exam screen under Robolectric, starting it with the extras its caller sends, and
 * checks what it shows and which intents it starts. The static helpers are shared with
 * ExamRulesTest: settle advances the main looper, nextStarted pops the next started intent,
 * quizExtras builds a quiz intent, and pageView and options reach into pager fragments. Flow tests
 * start one screen, read the intent it started, then build the next screen from that intent. The
 * report and review tests both call takeTest first; the review screen is built with no intent and
 * reads TestReviewActivity.reviewItems, the static list the test screen fills.
 */
package gk.hindi.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;

import gk.hindi.offline.ExamTest.ReportActivity;
import gk.hindi.offline.ExamTest.TestQuesActivity;
import gk.hindi.offline.ExamTest.TestReviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The exam jobs through their screens, each started with the extras its caller sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamScreensTest {

    /**
     * Advances the paused main looper by 100 ms of fake time, running every task posted within
     * that window.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Each call removes the oldest started intent and returns it, or null when none is left;
     * intents a test does not read stay queued for its later calls.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Matches on the item object itself, then clicks with a null view and the position as the row
     * id; throws when no item matches.
     */
    static void clickItem(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    static void clickDialogButton(int which, String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The button's label is checked before the click, so a label that moves to another button
        // fails the test.
        assertEquals(text, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        settle();
    }

    static Intent quizExtras(Class<?> target, String file) {
        // The same values ExamRulesTest.parse passes straight to the parser.
        return new Intent(RuntimeEnvironment.getApplication(), target).putExtra("ExamName", file)
                .putExtra("QuestionIdentifier", "q").putExtra("OptionCount", 5)
                .putExtra("AnswerIdentifier", "an").putExtra("QuestionId", "qid");
    }

    static View pageView(ViewPager pager, int page) {
        // Casts the adapter to FragmentPagerAdapter and returns the view of the fragment its
        // getItem gives for that position.
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    static RadioGroup options(View page, int groupId) {
        // The radio group sits two levels down: first child of the first child of the container
        // with the given id.
        return (RadioGroup) ((ViewGroup) ((ViewGroup) page.findViewById(groupId)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void categoryListOpensEachFileByItsPrefix() {
        ExamActivity activity = Robolectric.buildActivity(ExamActivity.class,
                new Intent().putExtra("Tag", "History")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listViewExamsName);
        // The History tag matches six files of mixed types.
        assertEquals(6, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        // Rows drop the first three characters, so "XM_History Quiz" shows as "History Quiz".
        assertEquals(((String) list.getItemAtPosition(0)).substring(3), row.getText().toString());

        clickItem(list, "XM_History Quiz");
        // An XM file asks first: the positive button opens practice with the file name plus ".txt"
        // and the quiz extras.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE, "Practice Mode");
        Intent intent = nextStarted();
        assertEquals(QuestionListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("XM_History Quiz.txt", intent.getStringExtra("ExamName"));
        assertEquals(5, intent.getIntExtra("OptionCount", 0));

        clickItem(list, "XM_History Quiz");
        // The negative button opens the timed test and marks it with ExamType "XE".
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE, "Exam Mode");
        intent = nextStarted();
        assertEquals(TestQuesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("XE", intent.getStringExtra("ExamType"));

        // XE, XD, TH, PD and HT files open with no dialog, each under its own extra and extension:
        // .txt, .pdf or .html.
        clickItem(list, "XE_History Test");
        assertEquals("XE_History Test.txt", nextStarted().getStringExtra("ExamName"));
        clickItem(list, "XD_History Questions");
        assertEquals(QuestionListActivity.class.getName(), nextStarted().getComponent().getClassName());
        clickItem(list, "TH_History Notes");
        assertEquals("TH_History Notes.txt", nextStarted().getStringExtra("ArticleName"));
        clickItem(list, "PD_History Chart");
        assertEquals("PD_History Chart.pdf", nextStarted().getStringExtra("PDFFileName"));
        clickItem(list, "HT_Modern History");
        assertEquals("HT_Modern History.html", nextStarted().getStringExtra("HTMLFileName"));
    }

    @Test
    public void practiceListOpensTheTappedQuestionInThePager() throws Exception {
        QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class,
                quizExtras(QuestionListActivity.class, "XM_History Quiz.txt")).setup().get();
        // The heading drops both the prefix and the ".txt" extension.
        assertEquals("History Quiz", ((TextView) list.findViewById(R.id.textHeadingExamName)).getText().toString());
        ListView questions = (ListView) list.findViewById(R.id.lvQuestionList);
        assertEquals(6, questions.getAdapter().getCount());
        // Tapping the third row passes QuesNo 2, the zero-based position.
        questions.performItemClick(null, 2, 2);
        Intent intent = nextStarted();
        assertEquals(2, intent.getIntExtra("QuesNo", -1));

        QuestionDisplayActivity display = Robolectric.buildActivity(QuestionDisplayActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) display.findViewById(R.id.myQApager);
        // The pager's adapter is set only after parsing ends in the background, so this polls for
        // up to 5 s of real time, idling the looper so the posted result can arrive.
        for (long end = System.currentTimeMillis() + 5000; pager.getAdapter() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            settle();
        }
        settle();
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        View page = pageView(pager, 2);
        // The pager opens at index 2, which is shown one-based as "Question 3".
        assertEquals("Question 3", ((TextView) page.findViewById(R.id.txtQuesNO)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.txtQAnswer)).getText().toString().contains("1789"));
        assertEquals("The Bastille fell on 14 July 1789.", ((TextView) page.findViewById(R.id.txtQSolution)).getText().toString());
    }

    /** Starts a test, answers the first question right and the second wrong, and submits. */
    static Intent takeTest() {
        TestQuesActivity test = Robolectric.buildActivity(TestQuesActivity.class,
                quizExtras(TestQuesActivity.class, "XE_History Test.txt").putExtra("ExamType", "XE")).setup().get();
        settle();
        // 20 questions × 30 s makes 10:00; after the first settle the timer already reads one
        // second less.
        assertEquals("00:09:59", ((TextView) test.findViewById(R.id.txtTimer)).getText().toString());
        ViewPager pager = (ViewPager) test.findViewById(R.id.myQTApager);
        assertEquals(20, pager.getAdapter().getCount());
        for (int page = 0; page < 2; page++) {
            RadioGroup group = options(pageView(pager, page), R.id.TOptiongroup);
            // Options come from reviewItems because the pages are shuffled; this takes the first
            // option whose correct flag equals page == 0, so a correct one on page 0 and a wrong
            // one on page 1. It assumes button i shows option i.
            List<Choice> choices = TestReviewActivity.reviewItems.get(page).question.options;
            for (int i = 0; i < choices.size(); i++) {
                if (choices.get(i).correct == (page == 0)) {
                    group.getChildAt(i).performClick();
                    break;
                }
            }
        }
        test.findViewById(R.id.btnSubmit).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE, "Yes");
        // The next started intent after the confirm is the report.
        return nextStarted();
    }

    @Test
    public void timedTestReportsTheCountsInThePieChart() {
        Intent report = takeTest();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        List<Entry> slices = ((PieChart) activity.findViewById(R.id.reportchart)).getData().getDataSet().getYVals();
        // Slices read 1, 1 and 18: one right, one wrong and the 18 untouched of 20.
        assertEquals(1f, slices.get(0).getVal(), 0f);
        assertEquals(1f, slices.get(1).getVal(), 0f);
        assertEquals(18f, slices.get(2).getVal(), 0f);
        activity.findViewById(R.id.btnDetail).performClick();
        assertEquals(TestReviewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void reviewShowsTheChosenAnswerChecksOthersAndShares() {
        takeTest();
        // Built with no intent; everything shown comes from the static reviewItems that takeTest
        // left.
        TestReviewActivity review = Robolectric.buildActivity(TestReviewActivity.class).setup().get();
        settle();
        ViewPager pager = (ViewPager) review.findViewById(R.id.myTRpager);
        View page = pageView(pager, 0);
        RadioGroup group = options(page, R.id.ROptiongroup);
        int chosen = TestReviewActivity.reviewItems.get(0).selectedIndex;
        // selectedIndex holds the answer picked in the test, and the review opens with that button
        // checked.
        assertTrue(((RadioButton) group.getChildAt(chosen)).isChecked());
        TextView answer = (TextView) page.findViewById(R.id.txtReviewAnswer);
        assertTrue(answer.getText().toString().startsWith("Answer:"));
        // Choosing any other option on page 0 turns the answer line into "Wrong Answer"; page 1,
        // answered wrong in takeTest, shows the same.
        group.getChildAt(chosen == 0 ? 1 : 0).performClick();
        assertEquals("Wrong Answer", answer.getText().toString());
        assertEquals("Wrong Answer", ((TextView) pageView(pager, 1).findViewById(R.id.txtReviewAnswer)).getText().toString());

        page.findViewById(R.id.buttonWebViewFragment).performClick();
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The web button opens a view intent whose URL ends with the question's id.
        assertTrue(web.getDataString().endsWith("/id/" + TestReviewActivity.reviewItems.get(0).question.id));
        page.findViewById(R.id.btnshareQsn).performClick();
        // Sharing starts a chooser; the text sits in the intent it wraps.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(TestReviewActivity.reviewItems.get(0).question.text));
        assertTrue(text.endsWith(review.getString(R.string.ShareFooterContent)));
        page.findViewById(R.id.btnshareQsn).performClick();
        // A second share must give exactly the same text, so building it again adds nothing.
        assertEquals(text, ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void testScreenClosesWhenItsFileHasNoQuestionsAndNeverSubmitsOnceClosed() {
        TestQuesActivity empty = Robolectric.buildActivity(TestQuesActivity.class,
                quizExtras(TestQuesActivity.class, "XE_Missing.txt").putExtra("ExamType", "XE")).setup().get();
        // With no questions the screen finishes during setup and shows a toast.
        assertTrue(empty.isFinishing());
        assertEquals("Sorry, this exam could not be loaded.", ShadowToast.getTextOfLatestToast());

        Robolectric.buildActivity(TestQuesActivity.class,
                quizExtras(TestQuesActivity.class, "XE_History Test.txt").putExtra("ExamType", "XE")).setup().destroy();
        // 11 minutes is past the ten-minute timer of a destroyed test screen; nothing may be
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertNull(nextStarted());
    }

    @Test
    public void practiceScreenClosedWhileParsingDropsItsDialogAndResult() {
        List<Runnable> parsing = new ArrayList<>();
        // AsyncTask work is collected instead of run, so parsing stays pending while the screen is
        // closed.
        ShadowPausedAsyncTask.overrideExecutor(parsing::add);
        ActivityController<QuestionDisplayActivity> display = Robolectric.buildActivity(
                QuestionDisplayActivity.class, quizExtras(QuestionDisplayActivity.class, "XM_History Quiz.txt")).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        display.pause().stop().destroy();
        // Destroying the screen dismisses its progress dialog.
        assertFalse(dialog.isShowing());
        // Running the held parse after destruction must not fill the pager.
        parsing.get(0).run();
        settle();
        assertNull(((ViewPager) display.get().findViewById(R.id.myQApager)).getAdapter());
    }

    @Test
    public void readersShowTheirAssets() {
        Activity theory = Robolectric.buildActivity(TheoryArticleActivity.class,
                new Intent().putExtra("ArticleName", "TH_History Notes.txt")).setup().get();
        assertTrue(((TextView) theory.findViewById(R.id.txtArticle)).getText().toString().contains("Maurya Empire"));

        Activity html = Robolectric.buildActivity(htmlreader.class,
                new Intent().putExtra("HTMLFileName", "HT_Modern History.html")).setup().get();
        // The HTML reader loads the asset by its file URL.
        assertEquals("file:///android_asset/HT_Modern History.html",
                shadowOf((WebView) html.findViewById(R.id.webViewHtml)).getLastLoadedUrl());

        Intent pdfIntent = new Intent().putExtra("PDFFileName", "PD_History Chart.pdf");
        // The PDF reader copies the asset into app files, opens it with a read-granted content URI
        // from the app's FileProvider, and finishes.
        Activity pdf = Robolectric.buildActivity(pdfreader.class, pdfIntent).setup().get();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("gk.hindi.offline.fileprovider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(new File(pdf.getFilesDir(), "PD_History Chart.pdf").length() > 0);
        assertTrue(pdf.isFinishing());

        // With activity checks on, starting an intent no activity resolves throws, so the reader
        // shows its no-viewer message and still finishes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pdf = Robolectric.buildActivity(pdfreader.class, pdfIntent).setup().get();
        assertEquals(pdf.getString(R.string.exam_no_pdf_viewer), ShadowToast.getTextOfLatestToast());
        assertTrue(pdf.isFinishing());
    }
}
