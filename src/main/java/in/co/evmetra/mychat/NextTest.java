/*
 * Shows the next class test page for the signed-in student, reusing the mytimetable layout and the
 * shared navigation drawer. When a connection is reported, it loads get_nextclasstest.php from the
 * school's subdomain with UNAME as regno. It keeps a progress dialog up until the page finishes,
 * and otherwise shows a toast. Unlike MyTimeTable, it leaves the WebView settings at their
 * defaults, so JavaScript stays disabled.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class NextTest extends AppCompatActivity {
    private Navigation_menu  nmenu;
    private ProgressDialog progressDialog;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle gets the tap before the Up arrow check.
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mytimetable);

        View v = this.getWindow().getDecorView().getRootView();

        // Built after setContentView so the drawer views already exist.
        nmenu=new Navigation_menu(this, v);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final boolean net;
        net= DetectConnection.checkInternetConnection(this);


        if(!net){
                Toast.makeText(getApplicationContext(), "Internet Connection Not Available ! \n Can not Fetch Data !",
                        Toast.LENGTH_SHORT).show();
        }
        else {
            WebView webView=(WebView) findViewById(R.id.webView);

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            String uname = settings.getString("UNAME", "");
            String sname = settings.getString("SNAME", "");
            String scode = settings.getString("SCODE", "");

            progressDialog = new ProgressDialog(this, R.style.MyTheme);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();

            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    progressDialog.dismiss();
                }
            });
            // Same host pattern as MyTimeTable: scode "abc" and uname "123" request
            // get_nextclasstest.php?regno=123 from the abc subdomain.
            String strin="https://"+ scode +"."+QuickstartPreferences.url_name+"get_nextclasstest.php?regno="+uname;
            webView.loadUrl(strin);

        }
    }
}
