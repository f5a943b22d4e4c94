/*
 * Binds a flat list of strings to list rows, reading it in groups of three: a title, a detail line
 * and an image path. getCount and getView index the list as position*3, so each row needs all
 * three entries. A non-empty path is fetched with Picasso from a host built from the stored SCODE;
 * an empty one shows a fixed drawable.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.content.SharedPreferences;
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

public class classMateAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<String> listData;
    String s_code;
    public classMateAdapter(Context sd, ArrayList<String>data)
    {
        this.listData = data;
        layoutInflater = LayoutInflater.from(sd);
        context=sd;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(sd);

        s_code = preferences.getString("SCODE", "");
    }
    @Override
    public int getCount() {
        // Integer division: 7 entries give 2 rows, and the incomplete trailing group is not shown.
        return listData.size()/3;
    }

    @Override
    public Object getItem(int position) {
        // Returns only the group's first string; for example, position 2 reads index 6.
        return listData.get(position * 3);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's views in the view's tag, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        protected TextView text;
        protected TextView text1;
        protected ImageView image;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.label);
            // Colours are set only when a row is first inflated; recycled rows keep them.
            viewHolder.text.setTextColor(Color.BLACK);
            viewHolder.text1 = (TextView) convertView.findViewById(R.id.label1);
            viewHolder.text1.setTextColor(Color.DKGRAY);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Row 1, for example, reads indices 3, 4 and 5.
        viewHolder.text.setText(listData.get(position*3));
        viewHolder.text1.setText(listData.get((position*3)+1));
        // Both branches set the image, so a recycled row does not keep the previous row's picture.
        // The path is appended directly after url_name.
        if(!listData.get((position*3)+2).isEmpty()) {
            Picasso.with(context).load("https://"+s_code+"."+QuickstartPreferences.url_name+ listData.get((position*3)+2)).placeholder(R.drawable.pbar).into(viewHolder.image);
        }
        else
        {
            viewHolder.image.setImageResource(R.drawable.sm);
        }
        return convertView;
    }
}
