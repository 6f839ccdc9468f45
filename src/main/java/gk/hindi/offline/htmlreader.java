package gk.hindi.offline;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the HTML asset named by the "HTMLFileName" extra in a WebView.
 */
public class htmlreader extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_htmlreader);
        WebView webView = (WebView) findViewById(R.id.webViewHtml);
        webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("HTMLFileName"));
    }
}
