/*
 * Opens a per-user web page from a per-school server address inside a WebView with JavaScript, DOM
 * storage and zoom enabled. The user name and school code come from default shared preferences.
 * The school code becomes the host prefix and the user name becomes the regno query parameter. A
 * progress dialog is shown before loading and dismissed when a page finishes. Without a
 * connection, only a toast is shown and nothing loads.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class zoom_class extends AppCompatActivity {
    private ProgressDialog progressDialog;
    private Navigation_menu nmenu;

    private class WebViewInterface {
        @JavascriptInterface
        public void onError(String error) throws Error {
            Error ex = new Error(error);
            throw ex;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation menu handles the item first; Up only closes the screen when the menu does
        // not consume it.
        if (nmenu.t.onOptionsItemSelected(item) == true) return true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mytimetable);
        View root = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, root);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // When there is no connection, the WebView is left unconfigured and no dialog is created.
        if (!DetectConnection.checkInternetConnection(this)) {
            Toast.makeText(getApplicationContext(), "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
        } else {
            WebView webView = (WebView) findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccess(true);
            SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(this);
            String uname = prefManager.getString("UNAME", "");
            String sname = prefManager.getString("SNAME", "");
            String scode = prefManager.getString("SCODE", "");
            progressDialog = new ProgressDialog(this, R.style.MyTheme);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links containing android_asset stay inside the WebView; every other link is
                    // handed to an external viewer through ACTION_VIEW and is not loaded here.
                    if (url.contains("android_asset")) {
                        return false;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs after each finished page load; the dialog already exists because it is
                    // created before this client is set.
                    progressDialog.dismiss();
                }
            });
            webView.loadUrl("https://" + scode + "." + QuickstartPreferences.url_name + "get_zoom_class.php?regno=" + uname);
        }
    }
}
