/*
 * Shows one test question and its options as radio buttons, and records the chosen option. The
 * question data goes from newInstance into the arguments, then onCreate copies it into fields for
 * onCreateView. Each choice is written into TestReviewActivity.reviewItems at the position taken
 * from the title. The choice also sets answerState to 1 if correct, 0 if wrong, or -1 when no
 * correct option is known.
 */
package gk.hindi.offline.ExamTest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import gk.hindi.offline.Choice;
import gk.hindi.offline.Question;
import gk.hindi.offline.R;

import java.util.ArrayList;

public class TestQuestionFragment extends Fragment {
    private String questionNumber;
    private String questionText;
    private ArrayList<String> options;
    private int selected = -1;
    private String correctOption;

    /**
     * Drops options whose text is the literal "null". Stores the correct option's text under
     * "optCorrect", and the last correct one wins.
     */
    public static TestQuestionFragment newInstance(String title, Question q) {
        TestQuestionFragment fragment = new TestQuestionFragment();
        Bundle args = new Bundle();
        args.putString("quesTitle", title);
        args.putString("quesText", q.text);
        ArrayList<String> optionTexts = new ArrayList<String>();
        for (Choice c : q.options) {
            if (!c.text.equals("null")) optionTexts.add(c.text);
            if (c.correct) args.putString("optCorrect", c.text);
        }
        args.putStringArrayList("options", optionTexts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.fragment_test_question, container,
                false);
        // title
        TextView title = v.findViewById(R.id.txtTQuesNO);
        title.setText(this.questionNumber);
        // Title reads "Question N"; N is 1-based
        String index = this.questionNumber.substring(this.questionNumber.indexOf(" ") + 1);
        final int quesIndex = Integer.decode(index) - 1;

        // Display question
        TextView txtQues = v.findViewById(R.id.txtTQuesText);
        txtQues.setText(Html.fromHtml(this.questionText));

        // Display options
        ViewGroup optionView = v.findViewById(R.id.TOptiongroup);
        LinearLayout ll = new LinearLayout(v.getContext());
        ll.setOrientation(LinearLayout.VERTICAL);


        // A single option is shown as a written answer with no radio buttons, so answerState stays
        // -1.
        if (this.options.size() == 1) {

            TextView txtAnswer = v.findViewById(R.id.txtSubjectiveAnswer);
            String subjAnswer = "<u><b>Answer: </b></u>" + this.options.get(0);
            txtAnswer.setText(Html.fromHtml(subjAnswer));

        } else {

            final RadioGroup rg = new RadioGroup(v.getContext());
            rg.setOrientation(RadioGroup.VERTICAL);
            ll.addView(rg);

            for (int i = 1; i <= this.options.size(); i++) {
                RadioButton rb = new RadioButton(v.getContext());
                rb.setText(this.options.get(i - 1));
                rg.addView(rb);
            }
            // Store selected answers in reviewItems
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    int selectedId = rg.getCheckedRadioButtonId();
                    View radioButton = rg.findViewById(selectedId);
                    final int selectedIndex = rg.indexOfChild(radioButton);
                    final String selectedAnswer = "" + ((RadioButton) rg.getChildAt(selectedIndex)).getText();
                    // Stores the position among the filtered options so the review screen can
                    // re-check it.
                    TestReviewActivity.reviewItems.get(quesIndex).selectedIndex = selectedIndex;
                    // Kept in a field so that a view recreated for the same fragment re-checks the
                    // choice.
                    selected = selectedIndex;
                    if (correctOption != null) {
                        // The comparison ignores all spaces.
                        if (selectedAnswer.replaceAll(" ", "").equals(correctOption.replaceAll(" ", "")))
                            answerState = 1;
                        else answerState = 0;
                    } else answerState = -1;
                }
            });
            optionView.addView(ll);

            // Re-checking fires the listener, which recomputes answerState.
            if (selected != -1) {
                ((RadioButton) rg.getChildAt(selected)).setChecked(true);
            }
        }
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.questionNumber = getArguments().getString("quesTitle");
            this.questionText = getArguments().getString("quesText");
            this.options = getArguments().getStringArrayList("options");
            this.correctOption = getArguments().getString("optCorrect");
        }
    }

    /**
     * Read from outside the fragment. It stays -1 until an option is chosen.
     */
    public int answerState = -1;
}
