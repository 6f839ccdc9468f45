/*
 * Lists the ranker exams bundled as asset files whose names start with "XO-", grouped under
 * category header rows, and routes a tap either to the exam or to its stored result. onCreate
 * matches asset names against the exam ids kept in user prefs to set each item's attempted flag.
 * groupByCategory then sorts the items and inserts the headers before RankerAdapter shows them.
 * Headers are ExamItems marked completed, and the click listener ignores them. An unattempted exam
 * opens TestQuesActivity in scored "XO" mode after a confirmation. An attempted one offers a
 * practice run in "XE" mode or fetches the result from the server for RankersResultDisplay.
 */
package gk.hindi.offline.ExamTest;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.network.ChatApi;
import gk.hindi.offline.ChatModule.network.ChatUser;
import gk.hindi.offline.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class RankerExamActivity extends AppCompatActivity
{

    /**
     * Sorts the input in place by category, then copies it into a new list with a header ExamItem
     * before the first exam of each category. The header's title is the category and its own
     * category is null. Example: categories B, A, A become header A, A, A, header B, B. Because
     * the running category starts as "", an item whose category is empty gets no header.
     */
    private ArrayList groupByCategory(ArrayList<ExamItem> examItems) {
        //Initailize group array list
        ArrayList finalList = new ArrayList();
        Collections.sort(examItems);
        String category="";
        for (int i=0; i<examItems.size(); i++){
            if (!category.equals(examItems.get(i).getCategory())){
                ExamItem groupItem = new ExamItem(examItems.get(i).getCategory(),null);
                // getCompleted is how the click listener tells a header apart from an exam,
                // because onCreate never marks exam items completed.
                groupItem.markCompleted();
                finalList.add(groupItem);
                category=examItems.get(i).getCategory();
            }
            finalList.add(examItems.get(i));
        }
        return finalList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranker_exam);

        AssetManager assetManager = this.getApplicationContext().getAssets();
        ArrayList itemList = new ArrayList();

        try {
            String[] assets = assetManager.list("");
            // Stored ids are asset names without ".txt", which is the form titleAt takes below.
            // TestQuesActivity saves them that way after a scored exam.
            String[] attemptedExamIds = MyApplication.getInstance().getUserPrefs().getRankerExamIds();
            // The inner loop recomputes this for each asset: it ends true on a match, or false
            // after the last id. With no stored ids it stays false.
            boolean exist = false;
            for(int a = 0;a<assets.length;a++)
            {
                if(assets[a].startsWith("XO-")){
                    String titleAt = assets[a].replace(".txt","");
                    for(int b = 0; b<attemptedExamIds.length;b++)
                    {
                        if(attemptedExamIds[b].equals(titleAt))
                        {
                            exist = true;
                            break;
                        }else {
                            exist = false;
                        }
                    }

                    // The title is everything after the first hyphen, and the category runs from
                    // there to the last space. For example, "XO-Alpha 3.txt" gives title "Alpha 3"
                    // and category "Alpha". The name needs a space after the hyphen, or substring
                    // throws StringIndexOutOfBoundsException.
                    ExamItem rankerExamItem = new ExamItem(titleAt.substring(titleAt.indexOf('-') + 1), titleAt.substring(titleAt.indexOf('-') + 1, titleAt.lastIndexOf(' ')));
                    rankerExamItem.setAttempted(exist);
                    itemList.add(rankerExamItem);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        ListView rankerListView = (ListView)findViewById(R.id.rankerExam_list);

        // Replaces the flat list with the new grouped one, so the adapter receives the header rows
        // as well.
        itemList = groupByCategory(itemList);
        RankerAdapter rAdapter = new RankerAdapter(this,itemList);
        rankerListView.setAdapter(rAdapter);

        rankerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                final ExamItem item = (ExamItem) adapterView.getItemAtPosition(position);

                // Exams go on to the attempted check; headers fall through with no action.
                if(item.getCompleted())
                {
                    //Do nothing on ranker title click
                }else
                if(!item.getAttempted()){
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                // ExamType "XO" makes TestQuesActivity send the score to the
                                // server. Only this scored path calls finish, while the practice
                                // path leaves this list open beneath the exam.
                                case DialogInterface.BUTTON_POSITIVE:
                                    Intent i = new Intent(getApplicationContext(), TestQuesActivity.class);
                                    // Rebuilds the asset file name by restoring the "XO-" prefix
                                    // and ".txt" suffix around the title. The marker strings and
                                    // option count pass through TestQuesActivity unchanged to
                                    // Question.parseQuestions.
                                    i.putExtra("ExamName", "XO-"+item.getTitle()+".txt");
                                    i.putExtra("QuestionIdentifier", "q");
                                    i.putExtra("OptionCount",5);
                                    i.putExtra("AnswerIdentifier","an");
                                    i.putExtra("QuestionId","qid");
                                    i.putExtra("ExamType", "XO");
                                    startActivity(i);
                                    finish();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(RankerExamActivity.this);
                    builder.setMessage("Are you ready for exam?").setPositiveButton("Yes", dialogClickListener)
                            .setCancelable(true).setNegativeButton("No", dialogClickListener).show();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(RankerExamActivity.this);
                    builder.setMessage("Select mode of study:").setCancelable(true).setPositiveButton("Practice",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent i = new Intent(getApplicationContext(), TestQuesActivity.class);
                                    i.putExtra("ExamName", "XO-"+item.getTitle()+".txt");
                                    i.putExtra("QuestionIdentifier", "q");
                                    i.putExtra("OptionCount",5);
                                    i.putExtra("AnswerIdentifier","an");
                                    i.putExtra("QuestionId","qid");
                                    // "XE" sends TestQuesActivity down its local ReportActivity
                                    // path, so practice scores never reach the server.
                                    i.putExtra("ExamType", "XE");
                                    startActivity(i);
                                }
                            }).setNegativeButton("Your Result",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The lookup key is the app id, the user's name and the exam
                                    // file name, the same three that TestQuesActivity sends after
                                    // a scored submit.
                                    String appID = getString(R.string.AppID);
                                    ChatUser user = MyApplication.getInstance().getUserPrefs().getUser();
                                            //Attempted,Correct,Incorrect,Percentage,Percentile,Rank,Total - Parameters of Success Response
                                    new ChatApi(new ChatApi.ChatCallback() {
                                        @Override
                                        public void onResult(String api, Object... params) {
                                            // params must hold at least seven strings in the order
                                            // listed above; otherwise the cast or the index
                                            // throws.
                                            Intent i=new Intent(RankerExamActivity.this, RankersResultDisplay.class);
                                            i.putExtra("Attempted",(String)params[0]);
                                            i.putExtra("Correct",(String)params[1]);
                                            i.putExtra("Incorrect",(String)params[2]);
                                            i.putExtra("Percentage",(String)params[3]);
                                            i.putExtra("Percentile",(String)params[4]);
                                            i.putExtra("Rank",(String)params[5]);
                                            i.putExtra("Total",(String)params[6]);
                                            startActivity(i);
                                        }

                                        @Override
                                        public void onError(String api, Object... data) {
                                            // A failed lookup only logs and shows a toast; the
                                            // list stays as it is.
                                            Log.e("Failed API",api);
                                            Toast.makeText(getApplicationContext(),"Please test your Internet Connection and try again.", Toast.LENGTH_LONG).show();
                                        }
                                    }).dispatch("GetAppRanckerExamResultForUser", appID, user.getName(), "XO-"+item.getTitle()+".txt");
                                }
                            });
                    builder.create().show();
                }
            }
        });
    }

}
