/*
 * Academics hub screen. It sets its layout, attaches a Navigation_menu to the window's root view
 * and turns on the Up arrow. Each show method opens one academics screen as a new activity. A menu
 * click goes to the navigation menu first, and the Up arrow closes the screen.
 */
package in.co.evmetra.mychat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class AcademicsMain extends AppCompatActivity {
    private Navigation_menu nmenu;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If nmenu.t returns true, the item counts as handled, so neither the Up check nor the
        // default handling runs.
        if (this.nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.academics_main);
        // The layout is set first, so the root view given to Navigation_menu already contains the
        // academics_main views.
        View rootView = getWindow().getDecorView().getRootView();
        this.nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * These public void methods take a View, which is the form a layout's android:onClick
     * attribute can call.
     */
    public void showtimetable(View view) {
        startActivity(new Intent(this, MyTimeTable.class));
    }

    public void shownexttest(View view) {
        startActivity(new Intent(this, NextTest.class));
    }

    public void showtestresults(View view) {
        startActivity(new Intent(this, TestResults.class));
    }

    public void showwalloffame(View view) {
        startActivity(new Intent(this, WallofFame.class));
    }

    public void showliveclass(View view) {
        startActivity(new Intent(this, zoom_class.class));
    }
}
