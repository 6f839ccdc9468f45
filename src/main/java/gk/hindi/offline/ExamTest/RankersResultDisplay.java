/*
 * Shows the ranker result for one exam in labelled text views. The figures are seven string extras
 * that RankerExamActivity or TestQuesActivity copy from the server reply.
 */
package gk.hindi.offline.ExamTest;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import gk.hindi.offline.MainActivity2;
import gk.hindi.offline.R;

public class RankersResultDisplay extends MainActivity2
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rankers_result_display);

        Intent rIntent = getIntent();
        Bundle b = rIntent.getExtras();
        // The empty defaults only apply when the intent has no extras at all. A key missing from a
        // present bundle gives null, which string concatenation prints as "null".
        String Attempted = "", Correct = "", Incorrect = "", Percentage = "", Percentile = "", Total = "", Rank = "";
        if (b != null) {
            Attempted = b.getString("Attempted");
            Correct = b.getString("Correct");
            Incorrect = b.getString("Incorrect");
            Percentage = b.getString("Percentage");
            Percentile = b.getString("Percentile");
            Total = b.getString("Total");
            Rank = b.getString("Rank");
        }

        TextView att = (TextView) findViewById(R.id.textViewAttempted);
        TextView cor = (TextView) findViewById(R.id.textViewCorrect);
        TextView wrong = (TextView) findViewById(R.id.textViewWrong);
        TextView per = (TextView) findViewById(R.id.textViewPercentage);
        TextView percl = (TextView) findViewById(R.id.textViewPercentile);
        TextView rnk = (TextView) findViewById(R.id.textViewRank);

        att.setText("Not Attempted : " + Attempted);
        cor.setText("Correct : " + Correct);
        wrong.setText("Wrong : " + Incorrect);
        per.setText("Percentage : " + Percentage);
        percl.setText("Percentile : " + Percentile);
        // Rank and Total share one line as rank over total, e.g. "Your Rank : 4/120"; Total has no
        // view of its own.
        rnk.setText("Your Rank : " + Rank + "/" + Total);
    }

}
