/*
 * Lists every question parsed from the exam file named in the intent, under a heading made from
 * that name, and opens QuestionDisplayActivity at the tapped position with the same parse
 * settings. Parsing happens synchronously in onCreate. A banner ad is loaded and follows the
 * activity's pause, resume and destroy.
 */
package gk.hindi.offline;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class QuestionListActivity extends MainActivity2 {

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_list);
        final String ExamName,QuestionIdentifier, AnswerIdentifier, questionId;
        final int OptionCount;
        Bundle extras =getIntent().getExtras();

        adView = (AdView) findViewById(R.id.QLAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Without extras only the banner ad is set up; the heading and list stay empty.
        if(extras != null)
        {
            ExamName = extras.getString("ExamName");
            QuestionIdentifier=extras.getString("QuestionIdentifier");
            OptionCount=extras.getInt("OptionCount");
            AnswerIdentifier= extras.getString("AnswerIdentifier");
            questionId = extras.getString("QuestionId");
            TextView textView = (TextView)findViewById(R.id.textHeadingExamName);
            // Drops the three-character prefix and ".txt" and shows the rest underlined and bold,
            // so "XM_Polity.txt" shows "Polity"; names shorter than three characters make
            // substring throw.
            String heading = "<u><b>"+ExamName.substring(3,ExamName.length()).replace(".txt","")+"</b></u>";
            textView.setText(Html.fromHtml(heading));
            final ListView listView = (ListView) findViewById(R.id.lvQuestionList);
            Question questionChild = new Question(getApplicationContext());
            ArrayList<Question> questions;
            // Parsed synchronously on the main thread, unlike QuestionDisplayActivity, which
            // repeats the parse in the background.
            questions = questionChild.parseQuestions(QuestionIdentifier, OptionCount, AnswerIdentifier, ExamName, questionId);
            QuestionAdapter examListAdapter = new QuestionAdapter(this.getApplicationContext(),questions);
            listView.setAdapter(examListAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(QuestionListActivity.this, QuestionDisplayActivity.class);
                    // The position is also the page index in QuestionDisplayActivity, which parses
                    // the same file with the same settings, so the two line up as long as parsing
                    // yields the same order.
                    intent.putExtra("QuesNo", position);
                    intent.putExtra("ExamName", ExamName);
                    intent.putExtra("QuestionIdentifier", QuestionIdentifier);
                    intent.putExtra("OptionCount", OptionCount);
                    intent.putExtra("AnswerIdentifier", AnswerIdentifier);
                    intent.putExtra("QuestionId", questionId);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The ad is destroyed before super.onDestroy and paused before super.onPause, and it
        // resumes only after super.onResume.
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
