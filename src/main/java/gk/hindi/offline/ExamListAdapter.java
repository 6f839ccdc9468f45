package gk.hindi.offline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row a file. The items stay the full names (the click handler reads them back); a row shows
 * the name without its three-character prefix.
 */
public class ExamListAdapter extends ArrayAdapter<String> {

    public ExamListAdapter(Context context, ArrayList<String> names) {
        super(context, R.layout.exam_list_item, R.id.txtExamRow, names);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.txtExamRow)).setText(getItem(position).substring(3));
        return row;
    }
}
