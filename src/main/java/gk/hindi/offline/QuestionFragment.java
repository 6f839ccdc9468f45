/*
 * Builds a read-only practice page from a Question. newInstance takes the argument bundle that
 * TestQuestionFragment builds and adds the solution, and onCreateView reads the keys back into the
 * layout, so the key names must match. Options appear as numbered HTML lines only when there are
 * two or more. The answer and solution views are filled only when a value is present.
 */
package gk.hindi.offline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import gk.hindi.offline.ExamTest.TestQuestionFragment;

import java.util.ArrayList;

/**
 * A practice page: the title, the question, its options, the answer and the solution.
 */
public class QuestionFragment extends Fragment {

    public static QuestionFragment newInstance(String title, Question q) {
        QuestionFragment fragment = new QuestionFragment();
        // the same arguments as a test page, and the solution
        Bundle args = TestQuestionFragment.newInstance(title, q).getArguments();
        // A null solution is allowed; onCreateView checks for it.
        args.putString("solution", q.solution);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_question, container, false);
        Bundle args = getArguments();
        ((TextView) v.findViewById(R.id.txtQuesNO)).setText(args.getString("quesTitle"));
        ((TextView) v.findViewById(R.id.txtQuesText)).setText(Html.fromHtml(args.getString("quesText")));
        // The list must be present, since options.size() is called on it.
        ArrayList<String> options = args.getStringArrayList("options");
        LinearLayout optionGroup = (LinearLayout) v.findViewById(R.id.QOptiongroup);
        // A single option marks a subjective question, so no option list is drawn and only the
        // answer line shows it.
        if (options.size() > 1) {
            for (int i = 0; i < options.size(); i++) {
                TextView option = new TextView(v.getContext());
                option.setText(Html.fromHtml((i + 1) + ". " + options.get(i)));
                optionGroup.addView(option);
            }
        }
        String answer = args.getString("optCorrect");
        if (answer != null) {
            ((TextView) v.findViewById(R.id.txtQAnswer)).setText(Html.fromHtml("<u><b>Answer: </b></u>" + answer));
        }
        String solution = args.getString("solution");
        // A null or empty solution leaves the view as the layout defines it.
        if (solution != null && !solution.isEmpty()) {
            ((TextView) v.findViewById(R.id.txtQSolution)).setText(solution);
        }
        return v;
    }
}
