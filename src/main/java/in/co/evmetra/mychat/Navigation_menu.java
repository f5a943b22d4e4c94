/*
 * Wires the side navigation drawer that a screen builds in onCreate after setting its layout. The
 * constructor reads UNAME and SCODE from preferences and loads the student's record through
 * DBHelper to fill the drawer header. It attaches home and exit buttons found in a footer menu
 * item. It also connects an ActionBarDrawerToggle, exposed as t, to which the hosting activity
 * forwards option taps. Each drawer item starts its screen and finishes the current activity, so
 * the host is replaced rather than stacked.
 */
package in.co.evmetra.mychat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Navigation_menu {
    private DrawerLayout dl;
    private Context context_m;
    /**
     * Public so hosting activities can pass menu taps to it from onOptionsItemSelected.
     */
    public ActionBarDrawerToggle t;
    public NavigationView nv;
    public Navigation_menu(final Activity activity, View v) {
        context_m=activity.getApplicationContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        String uid = settings.getString("UNAME", "");
        String sname = settings.getString("SNAME", "");
        String schcode = settings.getString("SCODE", "");
        DBHelper mydb=new DBHelper(activity);
        // The header reads fixed positions of this list: 0 fills sregno, 1 fills sname, 5 and 6
        // fill sclass, and 11 is the photo path. The list must hold at least 12 entries, or get
        // throws.
        ArrayList<String> details=mydb.getAllCotactsnew(uid,schcode);



        // The activity's content view must already be set, because the drawer comes from its
        // layout.
        nv=activity.findViewById(R.id.nv);

        // Index 0 is the first header view attached to the drawer.
        View headerview=nv.getHeaderView(0);
        ((TextView)headerview.findViewById(R.id.sname)).setText(details.get(1));
        ((TextView)headerview.findViewById(R.id.sregno)).setText(details.get(0));
        ((TextView)headerview.findViewById(R.id.sclass)).setText(details.get(5)+" - "+details.get(6));
        // An empty photo path skips the image request, and the header keeps the image from its
        // layout.
        if(!details.get(11).equals("")) {
            // Picasso loads asynchronously and shows the pbar drawable until the image arrives.
            // The URL joins the scheme, the school code, url_name and the stored relative path.
            Picasso.with(activity)
                    .load("https://" + schcode + "." + QuickstartPreferences.url_name + details.get(11))
                    .placeholder(R.drawable.pbar).into(((ImageView)headerview.findViewById(R.id.sphoto)));
        }

        dl = (DrawerLayout)activity.findViewById(R.id.menu_right);
        MenuItem item = nv.getMenu().findItem(R.id.nav_footers);
        // The footer buttons live inside the action view of the nav_footers menu item, so they are
        // found through that view rather than through the activity.
        View nav_footer_main = MenuItemCompat.getActionView(item);
        hbut=nav_footer_main.findViewById(R.id.homebtn);
        hbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home opens nextpage and finishes the current screen.
                Intent intent = new Intent(activity,nextpage.class);
                dl.closeDrawers();
                activity.startActivity(intent);
                activity.finish();
            }
        });
        lbut=nav_footer_main.findViewById(R.id.exitbtn);
        lbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and every activity below it in the task that
                // shares its affinity.
                activity.finishAffinity();
            }
        });

        // The toggle ties the action bar's home icon to the drawer; the two strings describe the
        // open and close actions for accessibility.
        t = new ActionBarDrawerToggle(activity,dl,R.string.Open,R.string.Close);
        dl.addDrawerListener(t);
        // syncState makes the icon match the drawer's current open or closed state.
        t.syncState();

        nv.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Each case closes the drawer, starts its screen and finishes the current
                // activity, so pressing Back from the new screen does not return to this one.
                switch (menuItem.getItemId()){
                    case R.id.academic:
                        Intent intent = new Intent(activity,AcademicsMain.class);
                        dl.closeDrawers();
                        activity.startActivity(intent);
                        activity.finish();
                        break;
                    case R.id.acal:
                        Intent intent1 = new Intent(activity,School_Calendar.class);
                        dl.closeDrawers();
                        activity.startActivity(intent1);
                        activity.finish();
                        break;
                    case R.id.achieve:
                        Intent intent2 = new Intent(activity,sachievement.class);
                        dl.closeDrawers();
                        activity.startActivity(intent2);
                        activity.finish();
                        break;
                    case R.id.attn:
                        Intent intent3 = new Intent(activity,mycal.class);
                        dl.closeDrawers();
                        activity.startActivity(intent3);
                        activity.finish();
                        break;
                    case R.id.buslo:
                        Intent intent4 = new Intent(activity,sbuslocation.class);
                        dl.closeDrawers();
                        activity.startActivity(intent4);
                        activity.finish();
                        break;
                    case R.id.cdesc:
                        Intent intent5 = new Intent(activity,class_discussion.class);
                        dl.closeDrawers();
                        activity.startActivity(intent5);
                        activity.finish();
                        break;
                    case R.id.classmate:
                        Intent intent6 = new Intent(activity,classmates.class);
                        dl.closeDrawers();
                        activity.startActivity(intent6);
                        activity.finish();
                        break;
                     case R.id.communication:
                        Intent intent7 = new Intent(activity,communications_main.class);
                        dl.closeDrawers();
                        activity.startActivity(intent7);
                        activity.finish();
                        break;
                    case R.id.comps:
                        Intent intent8 = new Intent(activity,scomplaint.class);
                        dl.closeDrawers();
                        activity.startActivity(intent8);
                        activity.finish();
                        break;
                    case R.id.connect:
                        Intent intent9 = new Intent(activity,connectmain.class);
                        dl.closeDrawers();
                        activity.startActivity(intent9);
                        activity.finish();
                        break;

                    case R.id.feedetail:
                        Intent intent10 = new Intent(activity,feesmain.class);
                        dl.closeDrawers();
                        activity.startActivity(intent10);
                        activity.finish();
                        break;

                    case R.id.homework:
                        Intent intent11 = new Intent(activity,hwork.class);
                        dl.closeDrawers();
                        activity.startActivity(intent11);
                        activity.finish();
                        break;
                    case R.id.pgal:
                        Intent intent12 = new Intent(activity,photogallery.class);
                        dl.closeDrawers();
                        activity.startActivity(intent12);
                        activity.finish();
                        break;
                    case R.id.profile:
                        Intent intent13 = new Intent(activity,profile.class);
                        dl.closeDrawers();
                        activity.startActivity(intent13);
                        activity.finish();
                        break;
                    case R.id.selfservice:
                        Intent intent14 = new Intent(activity,self_care_main.class);
                        dl.closeDrawers();
                        activity.startActivity(intent14);
                        activity.finish();
                        break;
                    case R.id.transd:
                        Intent intent15 = new Intent(activity,svehicle.class);
                        dl.closeDrawers();
                        activity.startActivity(intent15);
                        activity.finish();
                        break;
                    case R.id.uchange:
                        Intent intent16 = new Intent(activity,addStudent.class);
                        dl.closeDrawers();
                        activity.startActivity(intent16);
                        activity.finish();
                        break;
                }
                // Returning true for every id, including ids not matched above, shows the tapped
                // item as selected.
                return true;
            }
        });

    }
    /**
     * Assigned in the constructor to the footer's exit and home buttons.
     */
    Button lbut,hbut;
}
