/*
 * Plain ArrayAdapter of strings that uses the base class's behaviour unchanged.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class Custom_view extends ArrayAdapter<String> {
    public Custom_view(Context context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);
    }
}
