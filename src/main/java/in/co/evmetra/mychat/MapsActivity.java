/*
 * Shows one marker on a map. Its position, title and snippet come from the launching intent's
 * extras. The extras are copied into fields in onCreate, and the map callback reads them later.
 */
package in.co.evmetra.mychat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    private double lati, longi;
    private String vno, vtime, vaddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // A missing coordinate defaults to 0, so without extras the marker is placed at latitude
        // 0, longitude 0.
        lati = getIntent().getDoubleExtra("lati", 0);
        longi = getIntent().getDoubleExtra("longi", 0);
        vno = getIntent().getStringExtra("vno");
        vtime = getIntent().getStringExtra("vtime");
        vaddress = getIntent().getStringExtra("vaddress");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, once the map is loaded. By then the fields above are already set.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng bus = new LatLng(lati, longi);
        // The title is the vno extra. The snippet is time and address on two lines; a missing
        // extra appears as the text "null".
        googleMap.addMarker(new MarkerOptions().position(bus).title(vno).snippet(vtime + "\n" + vaddress));
        // Zoom level 15 centres the camera on the marker at roughly street scale.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bus, 15));
    }
}
