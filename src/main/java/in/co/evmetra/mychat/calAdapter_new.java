/*
 * Same three-entry row adapter as calAdapter, with no added behaviour.
 */
package in.co.evmetra.mychat;

import android.content.Context;

import java.util.ArrayList;

public class calAdapter_new extends calAdapter {
    public calAdapter_new(Context context, ArrayList<String> listData) {
        super(context, listData);
    }
}
