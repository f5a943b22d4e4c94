/*
 * If a connection is available, loads the class test results page for the saved registration
 * number into a WebView. A progress dialog is shown until the page finishes loading. Without a
 * connection, it shows a toast and leaves the WebView empty.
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

public class TestResults extends AppCompatActivity {
    private Navigation_menu nmenu;
    private ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu helper's t is tried first, and a true result ends handling before the home
        // case.
        if(nmenu.t.onOptionsItemSelected(item))
            return true;
        switch(item.getItemId())
        {

            case android.R.id.home:

                finish();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mytimetable);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The check is made once, in onCreate, so the screen does not retry when the connection
        // returns.
        if (!DetectConnection.checkInternetConnection(this)) {
            Toast.makeText(getApplicationContext(), "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
        } else {
            WebView webview = (WebView) findViewById(R.id.webView);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            String uname = preferences.getString(QuickstartPreferences.USERNAME, "");
            String sname = preferences.getString(QuickstartPreferences.STUDENTNAME, "");
            String s_code = preferences.getString(QuickstartPreferences.SCODE, "");
            // The dialog is stored in a field because the WebViewClient closes it later, from its
            // callback.
            progressDialog = new ProgressDialog(this, R.style.MyTheme);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
            // Setting a client keeps navigation inside this WebView. onPageFinished may fire more
            // than once, and dismissing a dialog that is already closed has no effect.
            webview.setWebViewClient(new WebViewClient(){
                public void onPageFinished(WebView view, String url){
                    progressDialog.dismiss();
                }
            });
            webview.loadUrl("https://" + s_code + "." + QuickstartPreferences.url_name + "get_classtestresult.php?regno=" + uname);
        }
    }
}
