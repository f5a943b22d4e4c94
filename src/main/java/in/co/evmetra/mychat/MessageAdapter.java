/*
 * Feeds a list view from a flat list in which each row takes two entries: the even index holds the
 * question and the next odd index holds the answer. getCount halves the size, getItem returns the
 * even entry, and getView fills one row layout from both entries. Each row's two text views are
 * cached in a ViewHolder tag so recycled rows skip the lookups.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {

    private ArrayList<String> listData;

    private LayoutInflater layoutInflater;

    public MessageAdapter(Context aContext, ArrayList<String> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
    }

    @Override
    public int getCount() {
        // Integer division drops a trailing unpaired entry, e.g. size 5 gives 2 rows that read
        // indices 0 to 3.
        return listData.size()/2;
    }

    /**
     * Only the reference is swapped; no change notification is sent here, so the list redraws only
     * once notifyDataSetChanged is called.
     */
    public void updateList( ArrayList<String> listData){
        this.listData = listData;
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position * 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so findViewById runs only when
        // a row is first inflated.
        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.right, null);
            holder = new ViewHolder();
            holder.ans = (TextView) convertView.findViewById(R.id.ans);
            holder.qes = (TextView) convertView.findViewById(R.id.ques);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.qes.setText(listData.get(position*2));
        if(!listData.get((position*2)+1).isEmpty()) {
            holder.ans.setVisibility(View.VISIBLE);
            holder.ans.setText(listData.get((position * 2) + 1));
        }
        else{
            // INVISIBLE keeps the answer's space in the row, where GONE would collapse it.
            holder.ans.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView qes;
        TextView ans;
    }
}
