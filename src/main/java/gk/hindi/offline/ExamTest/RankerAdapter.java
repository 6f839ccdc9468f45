/*
 * Turns a list of ExamItem into list rows. Completed items become non-clickable headers showing
 * only the title. Every other item gets a row with its title and an "Attempted" or "Not Attempted"
 * status. A fresh view is inflated on every call; convertView is never reused.
 */
package gk.hindi.offline.ExamTest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gk.hindi.offline.R;

import java.util.ArrayList;

public class RankerAdapter extends ArrayAdapter {
    LayoutInflater inflater;

    public RankerAdapter(Context context, ArrayList<ExamItem> examItems) {
        // Resource id 0 is passed because getView inflates its own layouts.
        super(context, 0, examItems);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ExamItem item = (ExamItem) getItem(position);

        // The completed flag picks the header layout over the normal row.
        if (item.getCompleted()) {
            convertView = inflater.inflate(R.layout.ranker_header, null);
            convertView.setClickable(false);
            ((TextView) convertView.findViewById(R.id.ranker_header))
                    .setText(item.getTitle());
        } else {
            convertView = inflater.inflate(R.layout.ranker_item, null);
            final TextView cExamTitle = (TextView) convertView
                    .findViewById(R.id.name);
            final TextView rankerStatus = (TextView) convertView.findViewById(R.id.rankerStatus);
            cExamTitle.setText(item.getTitle());
            rankerStatus.setText(item.getAttempted()? "Attempted" : "Not Attempted");
        }

        return convertView;
    }
}
