package gk.hindi.offline;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the text of the asset named by the "ArticleName" extra in a scrolling view.
 */
public class TheoryArticleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theory_article);
        String articleName = getIntent().getStringExtra("ArticleName");
        try {
            InputStream in = getAssets().open(articleName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            ((TextView) findViewById(R.id.txtArticle)).setText(out.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
