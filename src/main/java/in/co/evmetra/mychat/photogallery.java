/*
 * Shows a list of photo galleries and, when one is tapped, fetches that gallery's photo names and
 * opens showGallery with them. Each request runs through a SigninActivity held in mysign, and a
 * progress dialog stays up until the local broadcast receiver fires and reads mysign.webresult.
 * The istat field tells the receiver which request a result belongs to: 0 for the gallery list
 * started in onCreate, 1 for a photo list started by a row click. The receiver is registered only
 * between onResume and onPause.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class photogallery extends AppCompatActivity {

    /**
     * The request whose webresult the receiver reads. It is replaced on each new request, so the
     * receiver always reads the latest one.
     */
    private SigninActivity mysign;
    private BroadcastReceiver receiver;
    private Navigation_menu nmenu;
    private String uname,s_code;
    private ProgressDialog progressDialog;
    /**
     * Holds three display strings per gallery: the name, the created-date and photo-count text,
     * then the picture. galAdapter receives this whole flat list.
     */
    private ArrayList<String> results = new ArrayList<String>();
    /**
     * Holds one gallery number per gallery, in arrival order, so index i matches the ith gallery
     * and the ith triple in results.
     */
    private ArrayList<String> gno = new ArrayList<String>();
    /**
     * Holds the photo names from the latest get_photo.php reply.
     */
    private ArrayList<String> imageURLs = new ArrayList<String>();
    /**
     * Picks the reply branch in the receiver: 0 while the gallery list is pending, 1 after any row
     * click. Nothing here sets it back to 0, so every later broadcast is parsed as a photo list.
     */
    private int istat;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // nmenu.t is offered the item first; true there means the item is consumed.
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        // The Up arrow enabled in onCreate closes this screen.
        if(item.getItemId()==android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_list);
        final View view = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(photogallery.this, view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(photogallery.this);
        uname = preferences.getString("UNAME", "");
        s_code = preferences.getString("SCODE", "");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dismisses the current dialog, which is the one created with the request that
                // just finished.
                progressDialog.dismiss();
                // "Nonet", "Error" and "NO" are sentinel replies checked before any JSON parsing.
                // Any other reply must be a JSON object with a "result" array.
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
                } else {
                    if(istat==0) {
                        if (!mysign.webresult.equals("Error")) {
                            if (!mysign.webresult.equals("NO")) {
                                try {
                                    JSONObject jsonRootObject = new JSONObject(mysign.webresult);
                                    JSONArray jsonArray = jsonRootObject.getJSONArray("result");

                                    // Each gallery adds three entries to results and one to gno,
                                    // so two galleries give six strings and two numbers. On a
                                    // JSONException, the entries already added are kept.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        results.add(jsonObject.getString("name"));
                                        results.add("Created on : "+ jsonObject.getString("gdate")+"\nPhotos : "+jsonObject.getString("count"));
                                        results.add(jsonObject.getString("picture"));
                                        gno.add(jsonObject.getString("gno"));
                                    }
                                } catch (JSONException e) {
                                }
                            } else {
                                Toast.makeText(context, "No Data Available !", Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            Toast.makeText(context, "Error Connecting Server !", Toast.LENGTH_SHORT).show();
                        }

                        // The list is rebuilt after every gallery-list reply, including error and
                        // empty ones, from whatever results holds. setSelection then scrolls to
                        // the last row.
                        ListView lstview = (ListView) findViewById(R.id.matelist);
                        galAdapter adapter = new galAdapter(context, results);
                        lstview.setAdapter(adapter);
                        lstview.setSelection(adapter.getCount() - 1);
                        lstview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                String res = "";
                                // Set before the request starts so that the coming broadcast is
                                // routed to the photo branch.
                                istat=1;
                                try {
                                    // Builds the form body "gno=<value>" with both parts
                                    // URL-encoded, so gallery number 12 gives "gno=12". If
                                    // encoding throws, res stays empty.
                                    String data = URLEncoder.encode("gno", "UTF-8") + "=" + URLEncoder.encode(gno.get(i), "UTF-8");
                                    res = data;
                                } catch (Exception ignored) {
                                }
                                // A new request object replaces mysign and a new dialog replaces
                                // progressDialog; the receiver then reads and dismisses these.
                                mysign = new SigninActivity(photogallery.this, 1, "https://" + s_code + "." + QuickstartPreferences.url_name + "get_photo.php", res);
                                mysign.execute("aaa", "bbb");
                                progressDialog = new ProgressDialog(photogallery.this, R.style.MyTheme);
                                progressDialog.setIndeterminate(true);
                                progressDialog.setMessage("Please Wait...");
                                progressDialog.show();
                            }
                        });

                    } else {
                        if (!mysign.webresult.equals("Error")) {
                            if (!mysign.webresult.equals("NO")) {
                                try {
                                    // Clearing first keeps names from a previously opened gallery
                                    // out of this one.
                                    imageURLs.clear();
                                    JSONObject jsonRootObject = new JSONObject(mysign.webresult);
                                    JSONArray jsonArray = jsonRootObject.getJSONArray("result");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        imageURLs.add(jsonObject.getString("name"));
                                    }

                                    // showGallery receives the photo names under the extra key
                                    // "list". It is not started when parsing fails or when the
                                    // reply is "NO" or "Error".
                                    Intent q = new Intent(photogallery.this, showGallery.class).putStringArrayListExtra("list", imageURLs);
                                    startActivity(q);
                                } catch (JSONException e) {
                                }
                            } else {
                                Toast.makeText(context, "No Data Available !", Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            Toast.makeText(context, "Error Connecting Server !", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
        istat=0;
        // The gallery-list request sends an empty body.
        mysign = new SigninActivity(photogallery.this, 1, "https://" + s_code + "." + QuickstartPreferences.url_name + "get_gallery.php", "");
        mysign.execute("aaa", "bbb");
        // The dialog stays up until the receiver dismisses it.
        progressDialog = new ProgressDialog(photogallery.this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so a broadcast sent while this screen is paused does not
        // reach the receiver.
        LocalBroadcastManager.getInstance(photogallery.this).registerReceiver((receiver),
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT")
        );
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so the receiver is
        // registered at most once at a time.
        LocalBroadcastManager.getInstance(photogallery.this).unregisterReceiver(receiver);
        super.onPause();
    }
}
