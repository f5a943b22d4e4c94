/*
 * Offers the fee menu: each of four public handlers with a single View parameter, the signature a
 * layout onClick attribute uses, starts feedetails with a server page name and a screen title. The
 * school fee and transport fee summaries, the transport payment history and the general fee
 * history all reuse that one screen, which builds the request address from these extras.
 */
package in.co.evmetra.mychat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class feesmain extends AppCompatActivity {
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
        setContentView(R.layout.feesmain);
        View rootView = getWindow().getDecorView().getRootView();
        this.nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void showschoolfeesummary(View view) {
        Intent intent = new Intent(this, feedetails.class);
        intent.putExtra("phpfile", "app_getstudentfee.php");
        intent.putExtra("title", "School Fee");
        startActivity(intent);
    }

    public void showtransfeesummary(View view) {
        Intent intent = new Intent(this, feedetails.class);
        intent.putExtra("phpfile", "app_getstudenttfee.php");
        intent.putExtra("title", "Transport Fee");
        startActivity(intent);
    }

    public void showtranshistory(View view) {
        Intent intent = new Intent(this, feedetails.class);
        intent.putExtra("phpfile", "app_gettpayhistory.php");
        // Shares the "Transport Fee" title with the transport summary, so only the page name tells
        // the two screens apart.
        intent.putExtra("title", "Transport Fee");
        startActivity(intent);
    }

    public void showfeehistory(View view) {
        Intent intent = new Intent(this, feedetails.class);
        intent.putExtra("phpfile", "app_getpayhistory.php");
        intent.putExtra("title", "Fee History");
        startActivity(intent);
    }
}
