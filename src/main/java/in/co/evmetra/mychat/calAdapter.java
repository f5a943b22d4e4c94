/*
 * Adapter that shows a flat string list as rows of three entries: two detail lines, then a
 * heading. Views are recycled through a holder, so each row is only filled with text again.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// each row uses three consecutive entries: two detail lines, then the heading
public class calAdapter extends BaseAdapter {
    private ArrayList<String> listData;
    private LayoutInflater layoutInflater;

    public calAdapter(Context context, ArrayList<String> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Leftover entries are dropped. For example, 7 entries give 2 rows.
        return listData.size() / 3;
    }

    @Override
    public Object getItem(int position) {
        // The item for a row is its heading, the third entry.
        return listData.get(position * 3 + 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when there is none to recycle. Its TextViews are kept in the
        // tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.cal_row, null);
            holder = new ViewHolder();
            holder.head = (TextView) convertView.findViewById(R.id.cal_head);
            holder.line1 = (TextView) convertView.findViewById(R.id.cal_line1);
            holder.line2 = (TextView) convertView.findViewById(R.id.cal_line2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row n reads entries 3n, 3n+1 and 3n+2. For example, row 2 reads 6, 7 and 8.
        holder.line1.setText(listData.get(position * 3));
        holder.line2.setText(listData.get(position * 3 + 1));
        holder.head.setText(listData.get(position * 3 + 2));
        return convertView;
    }

    static class ViewHolder {
        TextView head;
        TextView line1;
        TextView line2;
    }
}
