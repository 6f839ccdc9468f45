/*
 * Builds a list of asset files whose names contain any dot-separated word of the "Tag" extra and,
 * on a tap, opens the screen that matches the name's two-letter prefix. onCreate filters the root
 * asset listing by extension and hands the display names to ExamListAdapter. The click handler
 * rebuilds the file name from the list item and passes it to QuestionListActivity,
 * TestQuesActivity, TheoryArticleActivity, pdfreader or htmlreader. XM names first ask whether to
 * practise or take an exam.
 */
package gk.hindi.offline;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ExamTest.TestQuesActivity;

import java.io.IOException;
import java.util.ArrayList;

public class ExamActivity extends MainActivity2 {
    String tag="";
    @Override
    public void onBackPressed() {
        // Starts a new MainActivity rather than returning to whatever screen lies below, then
        // closes this one.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            tag = bundle.getString("Tag","");
        }
        AssetManager assetManager = getApplicationContext().getAssets();

        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            e.printStackTrace();
            // If the assets cannot be listed, the screen keeps its bare layout with no adapter or
            // click handling.
            return;
        }
        ArrayList<String> examNames = new ArrayList<>();
        final ArrayList ProcessedExamNames = new ArrayList<>();
        for(int f=0; f<files.length;f++) {
            // With no Tag extra the tag is empty, so split yields one empty word; every name
            // contains the empty string, so all .txt, .pdf and .html assets not starting with XO
            // are listed. A tag like "A.B" matches names containing A or B.
            String[] tagwords = tag.split("\\.");
            for(int t=0;t<tagwords.length;t++) {
                if (files[f].endsWith(".txt") || files[f].endsWith(".pdf") || files[f].endsWith(".html")) {
                    if (files[f].contains(tagwords[t].trim()) && !files[f].startsWith("XO")) {
                        // The extension is stripped for display, so "XEHistory.txt" becomes
                        // "XEHistory"; the tap handler adds the extension back according to the
                        // two-letter prefix.
                        examNames.add(files[f].replace(".txt", "").replace(".html", "").replace(".pdf",""));
                        // Drops the first three characters of the name just added, so "XM_Polity"
                        // gives "Polity"; any listed name shorter than three characters makes
                        // substring throw here.
                        ProcessedExamNames.add(files[f].replace(".txt", "").replace(".html","").replace(".pdf","").substring(3, examNames.get(examNames.size() - 1).length()));
                    }
                }
            }
        }
        MyApplication.getInstance().getMessageDatabase();
        ExamListAdapter examListAdapter = new ExamListAdapter(this.getApplicationContext(), examNames);
        final ListView listView = (ListView) findViewById(R.id.listViewExamsName);
        listView.setAdapter(examListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // The list position indexes examNames directly, since the adapter was built from
                // that list.
                String ExamName = examNames.get(position);

                // The first two characters pick the screen, so every listed name needs at least
                // two characters for substring(0, 2).
                if(ExamName.substring(0,2).equals("XM")){
                    // Use the Builder class for convenient dialog construction
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ExamActivity.this);
                    builder.setMessage("Select mode of study:")
                            .setCancelable(true)
                            .setPositiveButton("Practice Mode", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent;
                                    intent = new Intent(ExamActivity.this, QuestionListActivity.class);
                                    // The asset name is rebuilt from the adapter's item at this
                                    // position plus ".txt", so that item must print as the name
                                    // without its extension.
                                    String Tag = listView.getItemAtPosition(position).toString();
                                    String FileName = Tag+".txt";
                                    intent.putExtra("ExamName", FileName);
                                    // These four values are the parse settings that
                                    // QuestionListActivity passes to Question.parseQuestions;
                                    // every question screen opened here gets the same ones.
                                    intent.putExtra("QuestionIdentifier", "q");
                                    intent.putExtra("OptionCount", 5);
                                    intent.putExtra("AnswerIdentifier", "an");
                                    intent.putExtra("QuestionId", "qid");
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Exam Mode", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String Tag = listView.getItemAtPosition(position).toString();
                                    Intent intent;
                                    intent = new Intent(ExamActivity.this, TestQuesActivity.class);
                                    String FileName = Tag+".txt";
                                    intent.putExtra("ExamName", FileName);
                                    intent.putExtra("QuestionIdentifier", "q");
                                    intent.putExtra("OptionCount", 5);
                                    intent.putExtra("AnswerIdentifier", "an");
                                    intent.putExtra("QuestionId", "qid");
                                    // ExamType is "XE" both for XM exam mode and for XE files, so
                                    // the test screen receives the same value for both.
                                    intent.putExtra("ExamType", "XE");
                                    startActivity(intent);

                                }
                            });


                    // Create the AlertDialog object and show it
                    builder.create().show();
                }else{
                // XE files skip the mode dialog and open the test screen directly.
                if(ExamName.substring(0,2).equals("XE")){
                    String Tag = listView.getItemAtPosition(position).toString();
                    intent = new Intent(ExamActivity.this, TestQuesActivity.class);
                    String FileName = Tag+".txt";
                    intent.putExtra("ExamName", FileName);
                    intent.putExtra("QuestionIdentifier", "q");
                    intent.putExtra("OptionCount", 5);
                    intent.putExtra("AnswerIdentifier", "an");
                    intent.putExtra("QuestionId", "qid");
                    intent.putExtra("ExamType", "XE");
                    startActivity(intent);
                }else{
                    // TH articles and PD and HT documents each go to their own viewer, with the
                    // matching extension restored.
                    if(ExamName.substring(0,2).equals("TH")){
                        intent = new Intent(ExamActivity.this, TheoryArticleActivity.class);
                        String Tag = listView.getItemAtPosition(position).toString();
                        String FileName = Tag+".txt";
                        intent.putExtra("ArticleName", FileName);
                        startActivity(intent);
                    } else {
                        if(ExamName.substring(0,2).equals("PD")){
                            intent = new Intent(ExamActivity.this, pdfreader.class);
                            String Tag = listView.getItemAtPosition(position).toString();
                            String FileName = Tag+".pdf";
                            intent.putExtra("PDFFileName", FileName);
                            startActivity(intent);
                        } else {
                            if(ExamName.substring(0,2).equals("HT")){
                                intent = new Intent(ExamActivity.this, htmlreader.class);
                                String Tag = listView.getItemAtPosition(position).toString();
                                String FileName = Tag+".html";
                                intent.putExtra("HTMLFileName", FileName);
                                startActivity(intent);
                            } else {
                                // XD opens the same list screen as XM practice mode, with no mode
                                // choice; a name with any other prefix does nothing when tapped.
                                if(ExamName.substring(0,2).equals("XD")) {
                                    String Tag = listView.getItemAtPosition(position).toString();
                                    intent = new Intent(ExamActivity.this, QuestionListActivity.class);
                                    String FileName = Tag+".txt";
                                    intent.putExtra("ExamName", FileName);
                                    intent.putExtra("QuestionIdentifier", "q");
                                    intent.putExtra("OptionCount", 5);
                                    intent.putExtra("AnswerIdentifier", "an");
                                    intent.putExtra("QuestionId", "qid");
                                    startActivity(intent);

                                }
                            }
                        }
                    }
                   }
                }
        }
        });
    }
}
