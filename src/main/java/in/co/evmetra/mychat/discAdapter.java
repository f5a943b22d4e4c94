/*
 * Binds a flat list of strings to a list view, reading six consecutive entries per row. The first
 * four entries give a row's date, adder, topic and answer count, and the fifth picks its
 * background. getView reuses rows through a ViewHolder, and updateList swaps the backing list for
 * a new one.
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

public class discAdapter extends BaseAdapter {
    private ArrayList<String> listData;
    private LayoutInflater layoutInflater;

    public discAdapter(Context context, ArrayList<String> listData) {
        this.listData = listData;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Integer division drops an incomplete trailing group: 14 strings give 2 rows and the last 2
     * strings are never shown.
     */
    public int getCount() {
        return listData.size() / 6;
    }

    /**
     * Only replaces the reference; the list view redraws from it once notifyDataSetChanged is
     * called on this adapter.
     */
    public void updateList(ArrayList<String> listData) {
        this.listData = listData;
    }

    /**
     * Returns a fresh list of the row's six entries, including the sixth that getView never shows;
     * position 2 copies indexes 12 to 17.
     */
    public Object getItem(int position) {
        ArrayList<String> newlist = new ArrayList<>();
        newlist.add(this.listData.get(position * 6));
        newlist.add(this.listData.get((position * 6) + 1));
        newlist.add(this.listData.get((position * 6) + 2));
        newlist.add(this.listData.get((position * 6) + 3));
        newlist.add(this.listData.get((position * 6) + 4));
        newlist.add(this.listData.get((position * 6) + 5));
        return newlist;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.discu, null);
            holder = new ViewHolder();
            holder.qdate = (TextView) convertView.findViewById(R.id.sdate);
            holder.addedby = (TextView) convertView.findViewById(R.id.addedby);
            holder.topic = (TextView) convertView.findViewById(R.id.topic);
            holder.anscount = (TextView) convertView.findViewById(R.id.anscount);
            holder.my_layout = (LinearLayout) convertView.findViewById(R.id.my_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.qdate.setText(this.listData.get(position * 6));
        holder.addedby.setText(this.listData.get((position * 6) + 1));
        holder.topic.setText(this.listData.get((position * 6) + 2));
        holder.anscount.setText(this.listData.get((position * 6) + 3));
        // Status flag: "P" gives the pending background, "R" the rejected one, and any other value
        // the approved one. The background is set on every bind, so a recycled row never keeps an
        // earlier row's color.
        if (this.listData.get((position * 6) + 4).equals("P")) {
            holder.my_layout.setBackgroundResource(R.drawable.pending);
        } else if (this.listData.get((position * 6) + 4).equals("R")) {
            holder.my_layout.setBackgroundResource(R.drawable.rejected);
        } else {
            holder.my_layout.setBackgroundResource(R.drawable.approved);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView addedby;
        TextView anscount;
        LinearLayout my_layout;
        TextView qdate;
        TextView topic;
    }
}
