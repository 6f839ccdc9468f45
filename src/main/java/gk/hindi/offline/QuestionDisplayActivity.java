/*
 * Shows one exam's questions as swipeable pages starting at the "QuesNo" position, with a banner
 * ad and an interstitial after enough page changes. onCreate reads the parse settings from the
 * intent and prepares both ads and a progress dialog. loadQuestions parses the file in an
 * AsyncTask, then fills a QuestionPagerAdapter with one QuestionFragment per question.
 * PageChangeCounter, showInterstitial and loadInterstitial share the static page count, which
 * decides when the interstitial is shown or requested.
 */
package gk.hindi.offline;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.Vector;

public class QuestionDisplayActivity extends MainActivity2 {

    ProgressDialog progressDialog;
    List<Question> questions;
    Context context;
    /**
     * Static, so every instance of this screen shares one count; only a new interstitial request
     * or onDestroy sets it back to zero.
     */
    private static int pageChangeCount;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private AsyncTask<Void, Void, String> loadTask;

    private class PageChangeCounter extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            pageChangeCount++;
            // From the tenth change on, each change shows the ad or requests one; a new request or
            // the closed ad resets the count.
            if (pageChangeCount >= 10) {
                showInterstitial();
            }
        }
    }

    private void loadQuestions(int argQuesNo, final String ExamName, final String QuestionIdentifier, final int OptionCount, final String AnswerIdentifier, final String questionId) {
        final ViewPager mPager = (ViewPager) findViewById(R.id.myQApager);
        // progressDialog must exist already; onCreate creates it before its only call here.
        progressDialog.show();
        final int quesNo = argQuesNo;
        loadTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... param) {

                try {
                    Question questionChild = new Question(getApplicationContext());
                    // Parsing runs off the main thread; the questions field written here is read
                    // in onPostExecute on the main thread.
                    questions = questionChild.parseQuestions(QuestionIdentifier, OptionCount, AnswerIdentifier, ExamName, questionId);
                    return "";
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.hide();

                            if (progressDialog != null)
                                progressDialog.dismiss();
                        }
                    });

                    e.printStackTrace();
                    // A null exception message still gives "Fail :null", which onPostExecute
                    // treats as failure.
                    return "Fail :" + e.getMessage();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                progressDialog.hide();

                if (progressDialog != null)
                    progressDialog.dismiss();

                // Success returns the empty string, so only the failure text starts with "Fail";
                // on failure the screen closes rather than show an empty pager.
                if (result.startsWith("Fail")) {
                    Toast.makeText(getApplicationContext(), "Sorry, these questions could not be loaded.", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                final List fragments = new Vector<>();

                for(int i=0;i<questions.size();i++) {
                    // Titles count from one, so index 0 is "Question 1".
                    fragments.add(QuestionFragment.newInstance("Question "+(i + 1), questions.get(i)));
                }

                final QuestionPagerAdapter mPagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), fragments);

                mPager.setAdapter(mPagerAdapter);
                // Opens at the tapped question; ViewPager clamps a position outside the page
                // range.
                mPager.setCurrentItem(quesNo);

                PageChangeCounter pgc = new PageChangeCounter();

                // Added after setCurrentItem, so the initial jump is not counted toward the
                // interstitial.
                mPager.addOnPageChangeListener(pgc);
            }

        }.execute(null, null, null);
    }

    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    private void loadInterstitial() {
        // Skipped while a request is in flight or an ad is waiting, so swipes during loading keep
        // adding to the count instead of stacking requests.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            pageChangeCount = 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String FileName = "",QuestionIdentifier="", AnswerIdentifier="", questionId="";
        int OptionCount=0, QuesNo=0;
        setContentView(R.layout.activity_question_display);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        Bundle extras =getIntent().getExtras();
        // Must be assigned before loadInterstitial runs, since that method dereferences it
        // directly.
        interstitialAd = new InterstitialAd(getApplicationContext());

        // Defined in res/values/strings.xml
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A shown ad is no longer loaded, so this starts the next request right away.
                loadInterstitial();
            }
        });

        if(extras != null)
        {
            FileName = extras.getString("ExamName");
            // Missing extras leave 0, so the pager opens at the first question.
            QuesNo = extras.getInt("QuesNo");
            QuestionIdentifier = extras.getString("QuestionIdentifier");
            OptionCount = extras.getInt("OptionCount");
            AnswerIdentifier = extras.getString("AnswerIdentifier");
            questionId = extras.getString("QuestionId");
        }

        adView = (AdView) findViewById(R.id.QDAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        loadInterstitial();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        context = getApplicationContext();
        // questions is null on every new instance, so each creation, rotation included, parses the
        // file again.
        if(questions == null){
            progressDialog.show();
            loadQuestions(QuesNo, FileName, QuestionIdentifier, OptionCount, AnswerIdentifier, questionId);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared count so the next screen starts from zero.
        pageChangeCount = 0;
        // A screen closed while parsing keeps neither the dialog's window nor the pending result.
        loadTask.cancel(false);
        progressDialog.dismiss();
        if (adView != null) {
            adView.destroy();
        }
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
