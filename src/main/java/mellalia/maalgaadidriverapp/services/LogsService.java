/*
 * Handles log-save requests on the IntentService worker thread: for request id 102 it writes a log
 * file through Logs and reports the result in a long toast.
 */
package mellalia.maalgaadidriverapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.Logs;

public class LogsService extends IntentService {

    public LogsService() {
        super(LogsService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra reads as 0, so any intent without id 102 is ignored.
        int serviceRequestID = intent.getIntExtra("service_request_id", 0);
       if (serviceRequestID == 102)
       {

           Log.e("Logs Service", "Logs are being saved...");

           Logs log = new Logs();

           boolean isLogMade = log.createLogFile();

           if (isLogMade) {
               Toast.makeText(this, "Logs Saved Successfully", Toast.LENGTH_LONG).show();
           } else {
               Toast.makeText(this, "Logs Not Saved", Toast.LENGTH_LONG).show();
           }
       }

    }
}
