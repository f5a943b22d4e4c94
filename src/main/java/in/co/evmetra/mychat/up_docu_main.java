/*
 * Shows the documents screen, whose ten handlers each start upload_documents with the string extra
 * who set to a code equal to the handler's own name, such as mi or tc. The started screen can
 * therefore tell which handler fired from that one extra.
 */
package in.co.evmetra.mychat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class up_docu_main extends AppCompatActivity{
    private Navigation_menu nmenu;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu's t handles the item first; otherwise the Up button finishes this screen.
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The layout documents_main supplies the views whose clicks reach the handlers below.
        setContentView(R.layout.documents_main);

        View rootview = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(up_docu_main.this, rootview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    /**
     * Each handler ignores the View it receives and differs only in the who value it sends.
     */
    public void mi(View xx)
    {
        Intent i = new Intent(up_docu_main.this, upload_documents.class);
        i.putExtra("who", "mi");
        startActivity(i);
    }
    public void fi(View xx)
    {
        Intent i = new Intent(up_docu_main.this, upload_documents.class);
        i.putExtra("who", "fi");
        startActivity(i);
    }
    public void ma(View xx)
    {
        Intent i = new Intent(up_docu_main.this, upload_documents.class);
        i.putExtra("who", "ma");
        startActivity(i);
    }
    public void fa(View xx)
    {
        Intent i = new Intent(up_docu_main.this, upload_documents.class);
        i.putExtra("who", "fa");
        startActivity(i);
    }
    public void sa(View xx)
    {
        Intent i = new Intent(up_docu_main.this, upload_documents.class);
        i.putExtra("who", "sa");
        startActivity(i);
    }
    public void ic(View xx)
    {
        Intent i = new Intent(up_docu_main.this, upload_documents.class);
        i.putExtra("who", "ic");
        startActivity(i);
    }
    public void dc(View xx)
    {
        Intent i = new Intent(up_docu_main.this, upload_documents.class);
        i.putExtra("who", "dc");
        startActivity(i);
    }
    public void cc(View xx)
    {
        Intent i = new Intent(up_docu_main.this, upload_documents.class);
        i.putExtra("who", "cc");
        startActivity(i);
    }
    public void bc(View xx)
    {
        Intent i = new Intent(up_docu_main.this, upload_documents.class);
        i.putExtra("who", "bc");
        startActivity(i);
    }
    /**
     * Passing the same who value from two handlers would make them indistinguishable to
     * upload_documents.
     */
    public void tc(View xx)
    {
        Intent i = new Intent(up_docu_main.this, upload_documents.class);
        i.putExtra("who", "tc");
        startActivity(i);
    }


}
