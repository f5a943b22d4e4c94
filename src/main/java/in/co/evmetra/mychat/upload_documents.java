/*
 * Upload screen from uploadPhoto with the upload type set to "document".
 */
package in.co.evmetra.mychat;

import android.os.Bundle;

public class upload_documents extends uploadPhoto {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate, so they are already in place while uploadPhoto's
        // onCreate runs.
        qtype = "document";
        what = "Upload Document of ";
        super.onCreate(savedInstanceState);
    }
}
