/*
 * Uploads proof-of-delivery data on the IntentService worker thread for request id 101. It uses
 * the parameters passed in the intent when there are any; otherwise it sends each row the local
 * database returns, one upload per row.
 */
package mellalia.maalgaadidriverapp.services;

import android.app.IntentService;
import android.content.Intent;

import mellalia.maalgaadidriverapp.Logs;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.network.APIRequests;
import mellalia.maalgaadidriverapp.utils.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadPODService extends IntentService {

    public UploadPODService() {
        super(UploadPODService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The platform may pass null when the service is restarted after its process ended;
        // nothing is done then.
        if (intent != null) {
            //Get request ID
            int serviceRequestID = intent.getIntExtra("service_request_id", 0);
            //Check which service request is received
            if (serviceRequestID == 101)
            {
                //Call upload pod API
                Logs.setLog("POD Upload Service", "POD is uploading...");

                // Explicit parameters upload a single item and skip the database.
                if(intent.hasExtra("service_params"))
                {
                    // The extra must hold a serializable HashMap of strings, or the cast fails.
                    APIRequests.uploadPOD((HashMap<String, String>) intent.getSerializableExtra("service_params"), UploadPODService.this);
                }
                else
                {
                    Logs.setLog("POD Upload Service", "POD is uploading... ***");

                    DataBaseHelper helper = new DataBaseHelper(this);

                    ArrayList<HashMap<String, String>> tables = helper.getPODImage();

                    if(tables != null)
                    {
                        for (int i = 0; i < tables.size(); i++) {

                            // Connectivity is checked before each row, so rows reached after the
                            // connection drops are skipped in this run.
                            if (ConnectionDetector.isConnectingToInternet(this)) {

                                APIRequests.uploadPOD(tables.get(i), UploadPODService.this);
                            }
                        }
                    }
                }

            }

        }
    }
}
