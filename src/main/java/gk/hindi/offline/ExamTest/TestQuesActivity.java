/*
 * Runs one timed exam. onCreate reads the file name and parser markers from intent extras, sets up
 * a banner and an interstitial ad, and calls loadQuestions. loadQuestions parses the file, draws
 * up to 20 random questions, shows each as a TestQuestionFragment page and records a ReviewState
 * for each in TestReviewActivity.reviewItems. The countdown allows 30 seconds per question. When
 * it runs out, or the user confirms submit, submitExam shows a loaded interstitial and sends the
 * result once it closes, or sends it right away. sendResult tallies each fragment's answerState.
 * "XO" exams send the counts to the server and chain through onResult to the rank screen, while
 * other types open ReportActivity.
 */
package gk.hindi.offline.ExamTest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.network.ChatApi;
import gk.hindi.offline.ChatModule.network.ChatUser;
import gk.hindi.offline.Question;
import gk.hindi.offline.QuestionPagerAdapter;
import gk.hindi.offline.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TestQuesActivity extends AppCompatActivity implements ChatApi.ChatCallback {

    /**
     * The whole exam gets this many seconds times the question count, e.g. 20 questions give 600
     * seconds.
     */
    int secondsPerQuestion = 30;
    String examName = "";
    CountDownTimer timer;
    TextView timerView;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * One instance serves both dispatch calls. Its replies arrive in onResult and onError, which
     * switch on the method name.
     */
    ChatApi api;
    Context context;
    List<Question> questions;
    QuestionPagerAdapter pagerAdapter;
    String examType;

    /**
     * startPage only picks the first page shown; onCreate passes 0.
     */
    private void loadQuestions(int startPage, String fileName, String questionIdentifier, int optionCount, String answerIdentifier, String questionIdentifierString) {

        ViewPager viewPager = (ViewPager)findViewById(R.id.myQTApager);

        try {
            Question question = new Question(getApplicationContext());
            List<Question> qList = question.parseQuestions(questionIdentifier, optionCount, answerIdentifier, fileName, questionIdentifierString);
            if (qList.size() > 0) {
                // At most 20 questions are drawn at random. If the file gives none, questions
                // stays null and the loop below throws, and the catch closes the screen.
                questions = question.pickRandom(qList, 20);
            }

            List<Fragment> fragments = new Vector<Fragment>();

            for (int i = 0; i < questions.size(); i++) {
                // reviewItems must already be a fresh list, which onCreate sets before calling
                // this. Entry i matches page i, and TestReviewActivity relies on this when it
                // builds ReviewQuestionFragment.newInstance(i).
                TestReviewActivity.reviewItems.add(new ReviewState(questions.get(i)));
                fragments.add(TestQuestionFragment
                        .newInstance("Question " + (i + 1), questions.get((i))));
            }

            pagerAdapter = new QuestionPagerAdapter(
                    getSupportFragmentManager(), fragments);
            if (viewPager != null) {
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(startPage);
            }

            // Total in milliseconds, ticking once a second: 30 × 20 × 1000 = 600000 for a full
            // exam.
            timer = new CountDownTimer((secondsPerQuestion * questions.size()) * 1000, 1000) {
                @Override
                public void onFinish() {
                    timerView.setText("00:00:00");//On complete display this
                    // When time runs out the exam is submitted without asking the user.
                    submitExam();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000;
                    // Splits the remaining seconds into hours, minutes and seconds; for example,
                    // 605 seconds becomes 00:10:05.
                    String time = String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, (seconds % 60));
                    timerView.setText(time);//set text
                }
            }.start();

        } catch (Exception e) {
            // Any parse or setup failure lands here, including an empty question list, and the
            // screen closes before the timer is started.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Sorry, this exam could not be loaded.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void submitExam() {
        // If the ad is shown, sending waits for its onAdClosed listener set in onCreate; otherwise
        // the result goes out at once.
        if (!showInterstitial()) {
            sendResult();
        }
    }

    private boolean showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    private void loadInterstitial() {
        // Starts a request only when none is loading or loaded, so repeated calls never queue a
        // second one.
        if ((interstitialAd != null && !interstitialAd.isLoading()) && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }
    private void sendResult(){
        int totalcount = pagerAdapter.getCount();
        int correctCount = 0;
        int notAttemptedCount = 0;
        int incorrectCount = 0;
        for (int l = 0; l < totalcount; l++) {
            TestQuestionFragment fragment = (TestQuestionFragment) pagerAdapter
                    .getItem(l);

            // An answerState of 1 counts as correct and 0 as incorrect; any other value counts as
            // not attempted.
            if (fragment.answerState == 1) {
                correctCount++;
            } else {
                if (fragment.answerState == 0) {
                    incorrectCount++;
                } else {
                    notAttemptedCount++;
                }
            }
        }
        // Only "XO" reports to the server; "XE", the "NoType" default or any other type opens the
        // local report.
        if(examType.equals("XO")){
            ChatUser user = MyApplication.getInstance().getUserPrefs().getUser();
            // Arguments in order: user name, exam file name, correct, incorrect, not attempted,
            // then the app id. The reply arrives in onResult or onError.
            api.dispatch("FeedUserExamResult", user.getName(), examName,String.valueOf(correctCount),String.valueOf(incorrectCount),String.valueOf(notAttemptedCount),getString(R.string.AppID));
        }else {
            Intent i=new Intent(this,ReportActivity.class);
            // CLEAR_TASK with NEW_TASK removes this screen and everything beneath it, so back from
            // the report cannot reopen the exam.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("Correct", correctCount);
            i.putExtra("Incorrect",incorrectCount);
            i.putExtra("NotAttempt",notAttemptedCount);
            startActivity(i);
        }
    }

    @Override
    public void onResult(String method, Object... data) {
        switch (method) {
            case "FeedUserExamResult":
                ChatUser user = MyApplication.getInstance().getUserPrefs().getUser();

                // With no stored user the chain stops here: nothing is fetched and the exam screen
                // stays open.
                if (user != null)
                {
                    // Saving the id without ".txt" ("XO-Alpha 3.txt" becomes "XO-Alpha 3") lets
                    // RankerExamActivity match it against the asset names and mark the exam
                    // attempted.
                    MyApplication.getInstance().getUserPrefs().addRankerExamId(examName.replace(".txt", ""));
                    String appID = getString(R.string.AppID);
                    api.dispatch("GetAppRanckerExamResultForUser", appID, user.getName(), examName);
                }
                break;
            case "GetAppRanckerExamResultForUser":
            {
                //Attempted,Correct,Incorrect,Percentage,Percentile,Rank,Total - Parameters of Success Response
                Intent i = new Intent(this, RankersResultDisplay.class);
                i.putExtra("Attempted", (String) data[0]);
                i.putExtra("Correct", (String) data[1]);
                i.putExtra("Incorrect", (String) data[2]);
                i.putExtra("Percentage", (String) data[3]);
                i.putExtra("Percentile", (String) data[4]);
                i.putExtra("Rank", (String) data[5]);
                i.putExtra("Total", (String) data[6]);
                startActivity(i);
                // The exam screen closes once the result screen has been started.
                finish();
            }break;
            default:
                break;
        }
    }
    @Override
    public void onError(String method, Object... data) {
        switch (method){
            case "FeedUserExamResult":
                Toast.makeText(getApplicationContext(),"Sorry, We couldn't establish Internet Connection, Please try again.", Toast.LENGTH_LONG).show();
                break;
            case "GetAppRanckerExamResultForUser":
                // A first value of "NoResult" still records the exam as attempted. Any other
                // failure is reported as a connection problem.
                if (data != null && "NoResult".equals(data[0])) {
                    MyApplication.getInstance().getUserPrefs().addRankerExamId(examName.replace(".txt", ""));
                    Toast.makeText(getApplicationContext(), "Sorry, Exam Already attempted", Toast.LENGTH_LONG).show();
                }else
                    Toast.makeText(getApplicationContext(),"Please test your Internet Connection and try again.", Toast.LENGTH_LONG).show();
                break;
        }
        // Every error path, whatever the method, closes the exam screen after its toast.
        finish();
    }
    @Override
    public void onBackPressed() {
        // Cancelling here as well as in onDestroy keeps a tick or a time-up submit from running
        // while the screen is leaving.
        if(timer!=null)
            timer.cancel();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_ques);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        Bundle b = getIntent().getExtras();
        String questionIdentifier = "", answerIdentifier = "", questionIdentifierString = "";
        int optionCount = 0;
        adView = (AdView) findViewById(R.id.QTQAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing the ad also sends the result, which completes the submit that
                // showInterstitial deferred, and it queues the next ad.
                loadInterstitial();
                sendResult();
            }
        });
        loadInterstitial();
        api = new ChatApi(this);
        if (b != null) {
            examName = b.getString("ExamName");
            questionIdentifier = b.getString("QuestionIdentifier");
            optionCount = b.getInt("OptionCount");
            answerIdentifier = b.getString("AnswerIdentifier");
            questionIdentifierString = b.getString("QuestionId");
            // Without this extra examType becomes "NoType", and sendResult takes the local report
            // path.
            examType = b.getString("ExamType", "NoType");
        }
        // A new list for each exam, so the review screen shows only this exam's questions.
        TestReviewActivity.reviewItems = new ArrayList<>();
        timerView = (TextView)findViewById(R.id.txtTimer);

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TestQuesActivity.this);
                builder.setMessage("Do you want to submit?")
                        .setTitle("Submit")
                        .setCancelable(false)
                        .setPositiveButton(
                                "No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Stopping the countdown first keeps it from submitting a second
                                // time at time-up.
                                timer.cancel();
                                submitExam();
                            }
                        });
                builder.create().show();
            }
        });

        context = getApplicationContext();
        // questions is null in a newly created activity, so questions load once per creation.
        if (questions == null)
        {
            loadQuestions(0, examName, questionIdentifier, optionCount, answerIdentifier, questionIdentifierString);
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // A screen closed by rotation or the system must not submit when the time runs out.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }
}
