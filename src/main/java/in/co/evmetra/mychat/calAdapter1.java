/*
 * Same three-entry row adapter as calAdapter, under its own name.
 */
package in.co.evmetra.mychat;

import android.content.Context;

import java.util.ArrayList;

public class calAdapter1 extends calAdapter {
    public calAdapter1(Context context, ArrayList<String> listData) {
        super(context, listData);
    }
}
