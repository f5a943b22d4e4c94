/*
 * Binds a flat list of strings to rows of label, sub-label and image, taking three consecutive
 * entries per row. The third entry is a relative image path resolved against the school's server,
 * whose code is read once from SCODE in the constructor, and Picasso fetches it into the row
 * behind a loading placeholder.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class galAdapter extends BaseAdapter {
    String s_code;
    private Context context;
    private ArrayList<String> listData;
    private LayoutInflater layoutInflater;

    public galAdapter(Context context, ArrayList<String> listData) {
        this.listData = listData;
        this.layoutInflater = LayoutInflater.from(context);
        this.s_code = PreferenceManager.getDefaultSharedPreferences(context).getString("SCODE", "");
        this.context = context;
    }

    /**
     * Integer division ignores a trailing incomplete group: 7 strings make 2 rows.
     */
    public int getCount() {
        return this.listData.size() / 3;
    }

    /**
     * Returns only the row's first entry, not its sub-label or image path.
     */
    public Object getItem(int position) {
        return this.listData.get(position * 3);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.list_layout1, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.label);
            // Colors are set once at inflation; recycled rows keep them through the holder.
            holder.text.setTextColor(Color.BLACK);
            holder.text1 = (TextView) convertView.findViewById(R.id.label1);
            holder.text1.setTextColor(Color.DKGRAY);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(this.listData.get(position * 3));
        holder.text1.setText(this.listData.get((position * 3) + 1));
        if (!this.listData.get((position * 3) + 2).isEmpty()) {
            Picasso.with(this.context).load("https://" + this.s_code + "." + QuickstartPreferences.url_name + this.listData.get((position * 3) + 2)).placeholder(R.drawable.pbar).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.sm);
        }
        return convertView;
    }

    static class ViewHolder {
        protected ImageView image;
        protected TextView text;
        protected TextView text1;
    }
}
