/*
 * Shows the connect_main screen with the shared navigation menu and an up arrow, and opens one of
 * two further screens from its handlers: writetous starts write_to_us and presponse starts
 * parent_feedback.
 */
package in.co.evmetra.mychat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class connectmain extends AppCompatActivity {
    private Navigation_menu nmenu;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        setContentView(R.layout.connect_main);
        View rootView = getWindow().getDecorView().getRootView();
        this.nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void writetous(View view) {
        startActivity(new Intent(this, write_to_us.class));
    }

    public void presponse(View view) {
        startActivity(new Intent(this, parent_feedback.class));
    }
}
