/*
 * Displays a server-generated page inside a WebView for the stored user. The caller's "phpfile"
 * extra names the page and "title" sets the screen title, to which the stored SNAME is appended in
 * parentheses. The address joins the stored SCODE subdomain, QuickstartPreferences.url_name, the
 * page name and the stored UNAME as regno, and a progress dialog covers the wait until the page
 * finishes loading.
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

public class feedetails extends AppCompatActivity {
    private Navigation_menu nmenu;
    private ProgressDialog progressDialog;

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
        setContentView(R.layout.mytimetable);
        View rootView = getWindow().getDecorView().getRootView();
        this.nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without a connection only a toast is shown and the method returns early, so the web view
        // stays blank and no dialog appears.
        if (!DetectConnection.checkInternetConnection(this)) {
            Toast.makeText(getApplicationContext(), "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
            return;
        }
        String fname = "";
        String title = "";
        WebView wview = (WebView) findViewById(R.id.webView);
        wview.getSettings().setJavaScriptEnabled(true);
        wview.getSettings().setSupportMultipleWindows(true);
        wview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        Bundle extras = getIntent().getExtras();
        // Extras are optional; without them fname and title keep the values they were initialised
        // with above.
        if (extras != null) {
            fname = (String) extras.get("phpfile");
            title = (String) extras.get("title");
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String user_name = preferences.getString("UNAME", "");
        setTitle(title + " (" + preferences.getString("SNAME", "") + ")");
        String server_code = preferences.getString("SCODE", "");
        this.progressDialog = new ProgressDialog(this, R.style.MyTheme);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage("Please Wait...");
        this.progressDialog.show();
        // The dialog is dismissed from onPageFinished, so it has to be shown before loadUrl starts
        // the request.
        wview.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
            }
        });
        wview.loadUrl("https://" + server_code + "." + QuickstartPreferences.url_name + fname + "?regno=" + user_name);
    }
}
