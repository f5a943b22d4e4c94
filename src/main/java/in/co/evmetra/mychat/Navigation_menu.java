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
    public ActionBarDrawerToggle t;
    public NavigationView nv;
    public Navigation_menu(final Activity activity, View v) {
        final Context l = activity;
        context_m=activity.getApplicationContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        String uid = settings.getString("UNAME", "");
        String sname = settings.getString("SNAME", "");
        String schcode = settings.getString("SCODE", "");
        DBHelper mydb=new DBHelper(activity);
        ArrayList<String> details=mydb.getAllCotactsnew(uid,schcode);



        nv=activity.findViewById(R.id.nv);

        View headerview=nv.getHeaderView(0);
        ((TextView)headerview.findViewById(R.id.sname)).setText(details.get(1).toString());
        ((TextView)headerview.findViewById(R.id.sregno)).setText(details.get(0).toString());
        ((TextView)headerview.findViewById(R.id.sclass)).setText(details.get(5).toString()+" - "+details.get(6).toString());
        if(!details.get(11).toString().equals("")) {
            Picasso.with(activity)
                    .load("https://" + schcode + "." + QuickstartPreferences.url_name + details.get(11).toString())
                    .placeholder(R.drawable.pbar).into(((ImageView)headerview.findViewById(R.id.sphoto)));
        }

        dl = (DrawerLayout)activity.findViewById(R.id.menu_right);
        MenuItem item = nv.getMenu().findItem(R.id.nav_footers);
        View nav_footer_main = MenuItemCompat.getActionView(item);
        hbut=nav_footer_main.findViewById(R.id.homebtn);
        hbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(l,nextpage.class);
                dl.closeDrawers();
                l.startActivity(intent);
                ((Activity) l).finish();
            }
        });
        lbut=nav_footer_main.findViewById(R.id.exitbtn);
        lbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)l).finishAffinity();
            }
        });

        t = new ActionBarDrawerToggle(activity,dl,R.string.Open,R.string.Close);
        dl.addDrawerListener(t);
        t.syncState();

        nv.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.academic:
                        Intent intent = new Intent(l,AcademicsMain.class);
                        dl.closeDrawers();
                        l.startActivity(intent);
                        ((Activity) l).finish();
                        break;
                    case R.id.acal:
                        Intent intent1 = new Intent(l,School_Calendar.class);
                        dl.closeDrawers();
                        l.startActivity(intent1);
                        ((Activity) l).finish();
                        break;
                    case R.id.achieve:
                        Intent intent2 = new Intent(l,sachievement.class);
                        dl.closeDrawers();
                        l.startActivity(intent2);
                        ((Activity) l).finish();
                        break;
                    case R.id.attn:
                        Intent intent3 = new Intent(l,mycal.class);
                        dl.closeDrawers();
                        l.startActivity(intent3);
                        ((Activity) l).finish();
                        break;
                    case R.id.buslo:
                        Intent intent4 = new Intent(l,sbuslocation.class);
                        dl.closeDrawers();
                        l.startActivity(intent4);
                        ((Activity) l).finish();
                        break;
                    case R.id.cdesc:
                        Intent intent5 = new Intent(l,class_discussion.class);
                        dl.closeDrawers();
                        l.startActivity(intent5);
                        ((Activity) l).finish();
                        break;
                    case R.id.classmate:
                        Intent intent6 = new Intent(l,classmates.class);
                        dl.closeDrawers();
                        l.startActivity(intent6);
                        ((Activity) l).finish();
                        break;
                     case R.id.communication:
                        Intent intent7 = new Intent(l,communications_main.class);
                        dl.closeDrawers();
                        l.startActivity(intent7);
                        ((Activity) l).finish();
                        break;
                    case R.id.comps:
                        Intent intent8 = new Intent(l,scomplaint.class);
                        dl.closeDrawers();
                        l.startActivity(intent8);
                        ((Activity) l).finish();
                        break;
                    case R.id.connect:
                        Intent intent9 = new Intent(l,connectmain.class);
                        dl.closeDrawers();
                        l.startActivity(intent9);
                        ((Activity) l).finish();
                        break;

                    case R.id.feedetail:
                        Intent intent10 = new Intent(l,feesmain.class);
                        dl.closeDrawers();
                        l.startActivity(intent10);
                        ((Activity) l).finish();
                        break;

                    case R.id.homework:
                        Intent intent11 = new Intent(l,hwork.class);
                        dl.closeDrawers();
                        l.startActivity(intent11);
                        ((Activity) l).finish();
                        break;
                    case R.id.pgal:
                        Intent intent12 = new Intent(l,photogallery.class);
                        dl.closeDrawers();
                        l.startActivity(intent12);
                        ((Activity) l).finish();
                        break;
                    case R.id.profile:
                        Intent intent13 = new Intent(l,profile.class);
                        dl.closeDrawers();
                        l.startActivity(intent13);
                        ((Activity) l).finish();
                        break;
                    case R.id.selfservice:
                        Intent intent14 = new Intent(l,self_care_main.class);
                        dl.closeDrawers();
                        l.startActivity(intent14);
                        ((Activity) l).finish();
                        break;
                    case R.id.transd:
                        Intent intent15 = new Intent(l,svehicle.class);
                        dl.closeDrawers();
                        l.startActivity(intent15);
                        ((Activity) l).finish();
                        break;
                    case R.id.uchange:
                        Intent intent16 = new Intent(l,addStudent.class);
                        dl.closeDrawers();
                        l.startActivity(intent16);
                        ((Activity) l).finish();
                        break;
                }
                return true;
            }
        });

    }
    Button lbut,hbut;
}
