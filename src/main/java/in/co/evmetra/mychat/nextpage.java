/*
 * Main menu screen. It sets up the navigation menu, appends the stored class name to its title,
 * and opens other screens from its buttons. Each public method that takes a View has the signature
 * a layout's onClick attribute needs, and each starts one activity. On creation it asks DBHelper
 * for the registration status of the stored user and school code. When that status is 0, it starts
 * GooglePlayServicesActivity on top of this screen.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.navigation.NavigationView;

public class nextpage extends AppCompatActivity {

    private Navigation_menu nmenu;
    private ActionBarDrawerToggle t;
    private NavigationView nv;
    private DrawerLayout dl;
    private Context context_m;
    /**
     * Request code passed to the Play services error dialog. The outcome of the resolution returns
     * to onActivityResult under 9000.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(nmenu.t.onOptionsItemSelected(item))
            return true;
        int id = item.getItemId();
        if(id==android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nextpage);
        View rootView = this.getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this,rootView);
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
        String sreg = pref.getString("UNAME","");
        String cls = pref.getString("SNAME","");
        String schoolcode = pref.getString("SCODE","");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The image button opens the profile screen through goToSecondActivity.
        ImageButton profile = (ImageButton) findViewById(R.id.imageButton);
        profile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToSecondActivity();
            }
        });
        String title = getTitle() +" (" + cls + ")";
        setTitle(title);
        DBHelper db = new DBHelper(this);
        // Any status other than 0 leaves the user on this screen.
        int imm = db.getregstatus(sreg,schoolcode);
        if(imm == 0)
            startActivity(new Intent(this, GooglePlayServicesActivity.class));
    }
    private void goToSecondActivity() {
        startActivity(new Intent(this, profile.class));
    }
    public void myFunction(View v) {
        startActivity(new Intent(this, communications_main.class));
    }
    public void showgal(View v) {
        startActivity(new Intent(this, photogallery.class));
    }
    public void mymates(View v) {
        startActivity(new Intent(this, classmates.class));
    }
    public void sCal(View v) {
        startActivity(new Intent(this, School_Calendar.class));
    }
    public void busloca(View v) {
        startActivity(new Intent(this, sbuslocation.class));
    }
    public void svehicle(View v) {
        startActivity(new Intent(this, svehicle.class));
    }
    public void ssubject(View v) {
        startActivity(new Intent(this, ssubject.class));
    }
    public void academicmain(View v) {
        startActivity(new Intent(this, AcademicsMain.class));
    }
    public void attend(View v) {
        startActivity(new Intent(this, mycal.class));
    }
    public void achieve(View v) {
        startActivity(new Intent(this, sachievement.class));
    }
    public void scomplain(View v) {
        startActivity(new Intent(this, scomplaint.class));
    }
    public void schoold(View v) {
        startActivity(new Intent(this, schoolDetails.class));
    }
    public void circular(View v) {
        startActivity(new Intent(this, self_care_main.class));
    }
    public void homework(View v) {
        startActivity(new Intent(this, hwork.class));
    }
    public void addstudent(View v) {
        startActivity(new Intent(this, addStudent.class));
    }
    public void showstudent(View v) {
        startActivity(new Intent(this, class_discussion.class));
    }
    public void writeus(View v) {
        startActivity(new Intent(this, connectmain.class));
    }
    public void showfee(View v) {
        startActivity(new Intent(this, feesmain.class));
    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it shows Google's resolution
     * dialog if the user can fix the problem, or closes this screen if not. It returns false in
     * both cases.
     */
    private boolean checkPlayServices() {
        int status;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        status = googleAPI.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(status)) {
                googleAPI.getErrorDialog(this, status,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else  {
                finish();
            }
            return false;
        }
        return true;
    }
}
