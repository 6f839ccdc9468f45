/*
 * Shows one question from TestReviewActivity.reviewItems for review, with its text, optional
 * solution and options. A single option is shown directly as the answer. Several options become
 * radio buttons, and picking one shows the answer in green or "Wrong Answer" in red. onCreate must
 * read the index from the arguments before onCreateView looks up the question. The fragment also
 * builds share text from the question and options, and offers a button that opens the question's
 * web page by id.
 */
package gk.hindi.offline.ExamTest;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import gk.hindi.offline.Choice;
import gk.hindi.offline.R;

public class ReviewQuestionFragment extends Fragment {
    /**
     * Bundle key holding the 0-based position in reviewItems.
     */
    private static String KEY_INDEX = "QuesIndex";
    private String correctAnswer;
    private TextView answerView;
    private int index;
    private String questionId;
    private ReviewState reviewState;

    /**
     * Compares with all spaces removed, so "New Delhi" matches "NewDelhi". Does nothing when no
     * option is marked correct.
     */
    private void checkAnswer(String answer) {
        if (this.correctAnswer != null) {
            if (correctAnswer.replaceAll(" ", "").equals(answer.replaceAll(" ", ""))) {
                answerView.setTextColor(Color.rgb(4, 138, 10));
                answerView.setText("Answer:" + answer);
            } else {
                answerView.setTextColor(Color.RED);
                answerView.setText("Wrong Answer");
            }
        }
    }

    public static Fragment newInstance(int index) {
        ReviewQuestionFragment fragment = new ReviewQuestionFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = layoutInflater.inflate(R.layout.fragment_review_ques, container,
                false);
        // Relies on index having been set in onCreate; it stays 0 when there are no arguments.
        this.reviewState = TestReviewActivity.reviewItems.get(this.index);
        this.questionId = this.reviewState.question.id;
        for (Choice c : reviewState.question.options) {
            // If several options are marked correct, the last one wins.
            if (c.correct) this.correctAnswer = c.text;
        }
        // title
        final TextView title = (TextView) v.findViewById(R.id.txtRQuesNO);
        title.setText("Question " + (index + 1));
        // Display question
        final TextView txtQues = (TextView) v.findViewById(R.id.txtRQuesText);
        txtQues.setText(Html.fromHtml(this.reviewState.question.text));

        // Display Solution
        final TextView txtSolution = (TextView) v.findViewById(R.id.txtSolution);
        // The solution is shown only when it is non-null and non-empty, after a leading newline.
        if (!(reviewState.question.solution == null) && !reviewState.question.solution.isEmpty()) {
            txtSolution.setText("\n" + this.reviewState.question.solution);
        }

        // Buffer to share whole question
        final StringBuilder sb = new StringBuilder(txtQues.getText());
        // Display options

        final TextView txtAnswer = (TextView) v.findViewById(R.id.txtReviewAnswer);
        answerView = txtAnswer;
        final LinearLayout ll = new LinearLayout(v.getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        // A single option is treated as a written answer, so no radio group is built.
        if (this.reviewState.question.options.size() == 1) {
            final TextView txtAnswers = (TextView) v.findViewById(R.id.txtReviewAnswer);
            String subjAnswer = "<u><b>Answer: </b></u>" + this.reviewState.question.options.get(0).text;
            txtAnswers.setText(Html.fromHtml(subjAnswer));
            sb.append("\n" + Html.fromHtml(subjAnswer));
        } else {
            final RadioGroup rg = new RadioGroup(v.getContext());
            rg.setOrientation(RadioGroup.VERTICAL);
            ll.addView(rg);
            for (int i = 1; i <= this.reviewState.question.options.size(); i++) {
                // Options whose text is the literal "null" are skipped, but i still counts them,
                // e.g. options A, "null", C are shared as "1- A" and "3- C".
                if (!this.reviewState.question.options.get(i - 1).text.equals("null")) {

                    final RadioButton rb = new RadioButton(v.getContext());
                    rb.setText(Html.fromHtml(this.reviewState.question.options.get(i - 1).text));
                    rg.addView(rb);
                    sb.append("\n" + i + "- " + rb.getText());
                }
            }
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the checked id back to its child position to read the button's label.
                    int selectedId = rg.getCheckedRadioButtonId();
                    View radioButton = rg.findViewById(selectedId);
                    int selectedIndex = rg.indexOfChild(radioButton);
                    String selectedAnswer = "" + ((RadioButton) rg.getChildAt(selectedIndex)).getText();
                    checkAnswer(selectedAnswer);
                }
            });
            ViewGroup oPG = (ViewGroup) v.findViewById(R.id.ROptiongroup);
            oPG.addView(ll);
            // Restores the option chosen during the test. The listener is already attached, so
            // checking it immediately shows the right or wrong verdict.
            if (this.reviewState.selectedIndex != -1) {
                ((RadioButton) rg.getChildAt(this.reviewState.selectedIndex))
                        .setChecked(true);
            }
        }
        final ImageButton btnWeb = (ImageButton) v.findViewById(R.id.buttonWebViewFragment);
        btnWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is addressed by the question's id.
                String url = "http://www.quiz-site.example/question/index/id/" + questionId;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Any exception from startActivity is swallowed, so the click then does nothing.
                try {
                    view.getContext().startActivity(i);
                } catch (Exception e) {
                }
            }
        });
        final ImageButton btnShare = (ImageButton) v.findViewById(R.id.btnshareQsn);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The app's own label becomes the share subject.
                String appName = view.getContext().getString(view.getContext().getApplicationInfo().labelRes);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String shareBody = sb.toString() + "\n\n" + getString(R.string.ShareFooterContent);
                String shareSubject = appName;

                i.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                i.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(i, "Share via"));
            }
        });
        return v;
    }

    @Override
    public void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        // Without arguments index keeps its default of 0.
        if (getArguments() != null) {
            this.index = getArguments().getInt(KEY_INDEX);
        }
    }
}
