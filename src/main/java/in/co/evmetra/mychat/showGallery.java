package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class showGallery extends AppCompatActivity {
    private ZoomImage image;
    private Context mContext;
    String s_code;
    private ArrayList<String> imageURLs = new ArrayList<String>();
    private int index = 0;
    private Navigation_menu nmenu;
    private SigninActivity mysign;
    private String gno;
    private BroadcastReceiver receiver;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The list must hold at least one entry, because the entry at index 0 (or the restored
        // index) is fetched right away; an empty list makes get throw IndexOutOfBoundsException.
        imageURLs = intent.getStringArrayListExtra("list");
        setContentView(R.layout.gallery1);
        s_code  = PreferenceManager.getDefaultSharedPreferences(this).getString("SCODE", "");
        image = (ZoomImage) findViewById(R.id.IMAGEID);
        mContext = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Restoring the saved position keeps the same image after rotation; the saved value must
        // still be within the list size.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("TAB_NUMBER");
        }
        Picasso.with(this)
                .load("https://"+s_code+"."+QuickstartPreferences.url_name+imageURLs.get(index)).placeholder(R.drawable.pbar)
                .into(image);

        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Picasso.with(showGallery.this)
                        .load("https://"+s_code+"."+QuickstartPreferences.url_name+ getNextImage()).placeholder(R.drawable.pbar)
                        .into(image);
            }
        });

        findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Picasso.with(showGallery.this)
                        .load("https://"+s_code+"."+QuickstartPreferences.url_name+getPreviousImage()).placeholder(R.drawable.pbar)
                        .into(image);
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the current position under the key onCreate reads back.
        savedInstanceState.putInt("TAB_NUMBER", index);
        super.onSaveInstanceState(savedInstanceState);

    }
    /**
     * Gets the next image
     */
    protected String getNextImage() {
        // Wraps past the end: with 3 entries, index 2 becomes 3, which equals the size, so it
        // resets to 0 and the first path is returned.
        index++;
        if (index== imageURLs.size()){
            index = 0;
        }
        return imageURLs.get(index);
    }

    /**
     * Gets the previous image
     */
    protected String getPreviousImage() {
        // Wraps before the start: with 3 entries, index 0 becomes -1 and is set to size minus 1,
        // so the last path (index 2) is returned.
        index--;
        if (index < 0)
            index = imageURLs.size()-1;
        return imageURLs.get(index);
    }

    @Override
    protected void onStop() {


        super.onStop();



    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return false;

            case R.id.dload:
                // The drawing cache holds the view as currently rendered, so the saved file is
                // what is on screen rather than the downloaded original.
                image.buildDrawingCache();

                Bitmap bmap = image.getDrawingCache();

                StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder()
                        .build();
                StrictMode.setVmPolicy(vmpolicy);

                File extstore = Environment.getExternalStorageDirectory();
                String path = extstore.getAbsolutePath();

                // The millisecond timestamp keeps names distinct between saves.
                String fname = "image"+System.currentTimeMillis()+".jpg";


                File file = new File(path + "/DCIM/Camera" +"/"+ fname);

                try

                {
                    // If creating or writing the file throws, the exception is dropped and the
                    // share chooser below still opens with the same Uri.
                    file.createNewFile();
                    FileOutputStream ostream = new FileOutputStream(file);

                    bmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                    ostream.close();
                }
                catch (Exception e)

                {

                }

                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(Intent.createChooser(intent, "Share via"));

                return false;
        }
        return false;
    }

}
