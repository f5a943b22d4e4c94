/*
 * Turns a flat list of strings into discussion rows, three entries per row: date, author line and
 * text. getView fills a recycled row through a ViewHolder and picks its background from the row
 * position and the author text. updateList swaps the backing list but does not notify the view
 * itself.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ansAdapter extends BaseAdapter {
    private ArrayList<String> listData;
    private LayoutInflater layoutInflater;

    public ansAdapter(Context context, ArrayList<String> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
    }

    // each row uses three consecutive entries: date, author, text
    @Override
    public int getCount() {
        // Integer division drops a trailing incomplete group; 7 entries give 2 rows.
        return listData.size() / 3;
    }

    public void updateList(ArrayList<String> list) {
        listData = list;
    }

    @Override
    public Object getItem(int position) {
        // Returns a new three-element list copied from indices position*3 to position*3+2;
        // position 1 reads indices 3, 4 and 5.
        ArrayList<String> blank = new ArrayList<>();
        blank.add(listData.get(position * 3));
        blank.add(listData.get(position * 3 + 1));
        blank.add(listData.get(position * 3 + 2));
        return blank;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            // The row is inflated only when there is no view to recycle; otherwise the holder
            // stored as its tag is reused.
            convertView = layoutInflater.inflate(R.layout.discu_and, null);
            holder = new ViewHolder();
            holder.qdate = (TextView) convertView.findViewById(R.id.sdate);
            holder.addedby = (TextView) convertView.findViewById(R.id.addedby);
            holder.topic = (TextView) convertView.findViewById(R.id.topic);
            holder.my_layout = (LinearLayout) convertView.findViewById(R.id.my_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.qdate.setText(listData.get(position * 3));
        holder.addedby.setText(listData.get(position * 3 + 1));
        holder.topic.setText(listData.get(position * 3 + 2));

        // Background rules run in order, with later ones overriding: row 0 gets rejected and other
        // rows get approved. "Answer by Me" then switches to pending, and an author containing "
        // (Admin) " switches to adminand.
        if (position > 0) {
            holder.my_layout
                    .setBackgroundResource(R.drawable.approved);
        } else {
            holder.my_layout
                    .setBackgroundResource(R.drawable.rejected);
        }

        if (listData.get(position * 3 + 1).equals("Answer by Me")) {
            holder.my_layout
                    .setBackgroundResource(R.drawable.pending);
        }

        // The test is > 0, so a match at the very start does not count; answer_discussion builds
        // "Answer by : name (Admin) ", which never starts with it.
        if (listData.get(position * 3 + 1).indexOf(" (Admin) ") > 0) {
            holder.my_layout
                    .setBackgroundResource(R.drawable.adminand);
        }


        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        TextView qdate;
        TextView addedby;
        TextView topic;
        LinearLayout my_layout;
    }
}
