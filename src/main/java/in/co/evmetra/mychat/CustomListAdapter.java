/*
 * Adapter that shows a flat string list as rows of four entries. Each row gets subject, date, text
 * and an optional attachment link that opens in a browser. The school code is read from shared
 * preferences once, in the constructor, and is reused for every link.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// each row uses four consecutive entries: subject, date or title, attached file or subtitle, text
public class CustomListAdapter extends BaseAdapter {
    private ArrayList<String> listData;
    private Context context;
    String s_code, att_url;
    private LayoutInflater layoutInflater;

    public CustomListAdapter(Context context, ArrayList<String> listData) {
        this.listData = listData;
        this.context = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The school code is read once here. A later change to the preference is not seen until a
        // new adapter is built.
        s_code = preferences.getString(QuickstartPreferences.SCODE, "");
        att_url = QuickstartPreferences.attach_url_name;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Leftover entries that do not make a full row are dropped. For example, 10 entries give 2
        // rows, and entries 8 and 9 are not shown.
        return listData.size() / 4;
    }

    @Override
    public Object getItem(int position) {
        // The item for a row is its first entry, the subject.
        return listData.get(position * 4);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when there is none to recycle. Its four TextViews are found once
        // and kept in the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.custom_list_row, null);
            holder = new ViewHolder();
            holder.subject = (TextView) convertView.findViewById(R.id.cl_subject);
            holder.date = (TextView) convertView.findViewById(R.id.cl_date);
            holder.file = (TextView) convertView.findViewById(R.id.cl_file);
            holder.text = (TextView) convertView.findViewById(R.id.cl_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row n uses entries 4n to 4n+3. For example, row 2 reads entries 8 to 11.
        int i = position * 4;
        holder.subject.setText(listData.get(i));
        holder.date.setText(listData.get(i + 1));
        holder.text.setText(listData.get(i + 3));
        final String file = listData.get(i + 2);
        // The link is hidden again for rows without a file, because a recycled view may still be
        // visible from an earlier row that had one.
        if (file != null && !file.isEmpty()) {
            holder.file.setVisibility(View.VISIBLE);
            holder.file.setText(file);
            holder.file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + s_code + "." + att_url + file));
                    context.startActivity(intent);
                }
            });
        } else {
            holder.file.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView subject;
        TextView date;
        TextView file;
        TextView text;
    }
}
