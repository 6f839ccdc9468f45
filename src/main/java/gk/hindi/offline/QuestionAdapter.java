/*
 * Lists quiz questions and renders each row's number and text together as HTML.
 */
package gk.hindi.offline;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row a question: its number and text.
 */
public class QuestionAdapter extends ArrayAdapter<Question> {

    public QuestionAdapter(Context context, ArrayList<Question> questions) {
        super(context, R.layout.question_list_item, R.id.txtQuestionRow, questions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        TextView text = (TextView) row.findViewById(R.id.txtQuestionRow);
        // Position 0 shows "1. ". The number is part of the HTML string, so any markup in the
        // question text is rendered, not shown raw.
        text.setText(Html.fromHtml((position + 1) + ". " + getItem(position).text));
        return row;
    }
}
