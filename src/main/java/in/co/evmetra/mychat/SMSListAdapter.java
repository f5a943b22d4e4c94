/*
 * Shows a flat list of strings as rows of pairs. In each pair, the even element goes in the date
 * view and the odd element in the reporter view. getCount, getItem and getView all map a row
 * position p to indices 2p and 2p+1, so the list must hold whole pairs in that order. A ViewHolder
 * stored as the view's tag caches the two TextView lookups, so recycled rows skip findViewById.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Custom ListAdapter to use the list item layout
 */
public class SMSListAdapter extends BaseAdapter {
    private ArrayList<String> listData;
    String s_code, att_url;
    private LayoutInflater layoutInflater;
    public SMSListAdapter(Context context, ArrayList<String> listData) {
        this.listData = listData;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        s_code = preferences.getString(QuickstartPreferences.SCODE, "");
        att_url=QuickstartPreferences.attach_url_name;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Integer division: 5 strings give 2 rows, and the unpaired fifth string is never shown.
        return listData.size()/2;
    }

    @Override
    public Object getItem(int position) {
        // Returns the date-side string of the pair, at index 2p.
        return listData.get(position * 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_row_layout_new, null);
            holder = new ViewHolder();
            holder.reporterNameView = (TextView) convertView.findViewById(R.id.reporter);
            holder.reportedDateView = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so only the texts change below.
            holder = (ViewHolder) convertView.getTag();
        }
        // Row 1 reads indices 2 and 3: index 3 goes to the reporter view and index 2 to the date
        // view.
        int i = position*2;
        holder.reporterNameView.setText(listData.get(i+1));
        holder.reportedDateView.setText(listData.get(i));
        return convertView;
    }
    static class ViewHolder {
        TextView reporterNameView;
        TextView reportedDateView;

    }
}
