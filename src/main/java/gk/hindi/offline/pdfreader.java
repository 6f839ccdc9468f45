package gk.hindi.offline;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Hands the PDF asset named by the "PDFFileName" extra to the device's PDF viewer: copies it into
 * the app's files dir and opens it through the FileProvider, then finishes.
 */
public class pdfreader extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fileName = getIntent().getStringExtra("PDFFileName");
        // Copies into the files dir under the asset's name, replacing any earlier copy.
        File file = new File(getFilesDir(), fileName);
        try {
            OutputStream out = new FileOutputStream(file);
            Question.copyAsset(this, fileName, out);
            out.close();
            // The authority must match the provider in the manifest, and its paths must cover the
            // files dir.
            Uri uri = FileProvider.getUriForFile(this, "gk.hindi.offline.fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // The viewer reads the file only through this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.exam_no_pdf_viewer, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Finishes on every path, whether the viewer opened or not.
        finish();
    }
}
