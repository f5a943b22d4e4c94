/*
 * Checks Google Play services at startup. If they are available, it starts
 * RegistrationIntentService and closes itself. If not, it either shows the fix dialog or closes.
 */
package in.co.evmetra.mychat;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GooglePlayServicesActivity extends AppCompatActivity {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the check fails, the activity only stays open if the error dialog is showing.
        if (checkPlayServices()) {
            startService(new Intent(this, RegistrationIntentService.class));
            finish();
        }
    }

    private boolean checkPlayServices() {
        int status;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        status = googleAPI.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(status)) {
                // A fixable problem, such as an outdated services package, gets the system dialog.
                // PLAY_SERVICES_RESOLUTION_REQUEST is the request code for the result of that
                // dialog.
                googleAPI.getErrorDialog(this, status,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else  {
                finish();
            }
            return false;
        }
        return true;
    }
}
