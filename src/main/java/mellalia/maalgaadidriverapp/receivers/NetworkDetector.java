/*
 * Reacts to connectivity broadcasts while the app is in the foreground, checks whether any network
 * is connected, and reports the result to one static listener.
 */
package mellalia.maalgaadidriverapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import mellalia.maalgaadidriverapp.utils.UtilityMethods;

public class NetworkDetector extends BroadcastReceiver
{
    /**
     * Shared by all instances and set through setNetworkChangeListener.
     */
    static NetworkChangeListener listener;
    /**
     * Per-instance last known state; it decides whether a connected event is reported again.
     */
    boolean isConnected;
    boolean previousIsConnected=false;


    public NetworkDetector() {
        super();
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // In the background the broadcast is ignored and no listener call is made.
        if(UtilityMethods.isForeground(context)) {
           isNetworkAvailable(context);
        }
    }

    /**
     * Returns true at the first network in CONNECTED state. A connected result notifies only when
     * this instance last saw false, while a disconnected result notifies on every call.
     */
    private boolean isNetworkAvailable(final Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
        {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null)
            {
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        if(!isConnected) {
                            Log.e("NetworkDetector", "Now you are connected to Internet!");
                            isConnected=true;
                            if(listener!=null){
                                listener.onNetworkChanged(isConnected);
                            }
                        }

                        return true;
                    }

            }
        }
        Log.e("NetworkDetector", "You are not connected to Internet!");
        isConnected=false;
        if(listener!=null){
            listener.onNetworkChanged(isConnected);
        }
        return false;
    }

    public interface NetworkChangeListener{
        void onNetworkChanged(boolean isConnected);
    }

    public static void setNetworkChangeListener(NetworkChangeListener callback){
        listener=callback;
    }

}
