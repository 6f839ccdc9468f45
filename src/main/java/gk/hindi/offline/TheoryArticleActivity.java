package gk.hindi.offline;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.io.IOException;

/**
 * Shows the text of the asset named by the "ArticleName" extra in a scrolling view.
 */
public class TheoryArticleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theory_article);
        String articleName = getIntent().getStringExtra("ArticleName");
        // A missing or unreadable asset leaves the text empty; the screen still opens.
        try {
            ((TextView) findViewById(R.id.txtArticle)).setText(Question.readAsset(this, articleName));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
