/*
 * Shows the free driver's name, vehicle, GPS and internet state, readiness for bookings and free
 * distance, with updateUI doing all the refreshing. newInstance puts the driver details in the
 * arguments, onCreate reads them back, and onCreateView fills the name and vehicle rows once.
 * While resumed, the fragment is HomeActivity's connectivity listener, so onConnected can repaint
 * it from any thread by moving the work to the UI thread; onDestroyView removes that registration.
 * The distance view is also placed in HomeActivity's static textViewDistance from view creation
 * until view destruction, so code there can write to it while the view exists.
 */
package mellalia.maalgaadidriverapp.fragments;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.DistanceTravelled;
import mellalia.maalgaadidriverapp.model.DriverDetails;
import mellalia.maalgaadidriverapp.utils.ConnectionDetector;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;

/**
 * The free driver's home: name and vehicle, whether the driver is online and waiting for a
 * booking, GPS and internet state, and the distance driven while free. HomeActivity calls
 * onConnected on GPS changes, and LocationService (through HomeActivity) after each status tick;
 * each call refreshes the screen.
 */
public class HomeFragment extends Fragment implements HomeActivity.ConnectivityListener {

    /**
     * Read from the arguments in onCreate; it stays null when the fragment was made without
     * newInstance, and then onCreateView leaves the name and vehicle rows alone.
     */
    private DriverDetails mDriverDetails;
    /**
     * Bound in onCreateView and null before it; updateUI tests textViewStatus to learn whether
     * they exist yet.
     */
    private TextView textViewName, textViewVehicle, textViewStatus, textViewGps, textViewNetwork, textViewDistance;

    /**
     * The details travel as a Serializable argument under "driver_details", so they come back with
     * the fragment when the system recreates it.
     */
    public static HomeFragment newInstance(DriverDetails driverDetails) {
        Bundle args = new Bundle();
        args.putSerializable("driver_details", driverDetails);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDriverDetails = (DriverDetails) getArguments().getSerializable("driver_details");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        textViewName = (TextView) view.findViewById(R.id.textView_home_driver_name);
        textViewVehicle = (TextView) view.findViewById(R.id.textView_home_vehicle);
        textViewStatus = (TextView) view.findViewById(R.id.textView_home_status);
        textViewGps = (TextView) view.findViewById(R.id.textView_home_gps);
        textViewNetwork = (TextView) view.findViewById(R.id.textView_home_network);
        textViewDistance = (TextView) view.findViewById(R.id.textView_home_distance);
        // Shares this distance view through HomeActivity's static field; onDestroyView sets the
        // field back to null so nothing writes to a view that is gone.
        HomeActivity.textViewDistance = textViewDistance;

        // Without driver details the name and vehicle keep their empty layout texts.
        if (mDriverDetails != null) {
            textViewName.setText(mDriverDetails.getDriverName());
            textViewVehicle.setText(mDriverDetails.getVehicleName() + "  " + mDriverDetails.getVehicleRegNumber());
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set on every resume, so a fragment shown again after a pause gets
        // callbacks again; under any other host there are no callbacks, only this one refresh.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setOnConnectivityListener(this);
        }
        // Refreshes at once, since GPS or internet may have changed while the fragment was hidden.
        updateUI();
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setOnConnectivityListener(null);
        }
        HomeActivity.textViewDistance = null;
        super.onDestroyView();
    }

    @Override
    public void onConnected() {
        // Called from the service's handler as well, so the views are touched on the UI thread.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable, because the fragment can lose its view
                    // between posting and running.
                    if (isAdded() && getView() != null) {
                        updateUI();
                    }
                }
            });
        }
    }

    /**
     * Reads GPS and network state fresh on each call and the free distance from the database, then
     * sets the text and a green or red colour on every status row. A call before onCreateView or
     * after detaching does nothing.
     */
    private void updateUI() {
        Context context = getActivity();
        if (context == null || textViewStatus == null) {
            return;
        }
        boolean isNetwork = ConnectionDetector.isConnectingToInternet(context);
        boolean isGps = false;
        // If the location service can't be asked, isGps stays false, so the screen shows GPS off
        // and the driver offline.
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Log.e("HomeFragment", e.toString());
        }

        textViewGps.setText(isGps ? R.string.home_gps_on : R.string.home_gps_off);
        textViewGps.setTextColor(getResources().getColor(isGps ? R.color.colorGreen : R.color.colorRed));
        textViewNetwork.setText(isNetwork ? R.string.home_internet_on : R.string.home_internet_off);
        textViewNetwork.setTextColor(getResources().getColor(isNetwork ? R.color.colorGreen : R.color.colorRed));
        // The driver is reachable for bookings only with both GPS and internet.
        textViewStatus.setText(isGps && isNetwork ? R.string.home_status_waiting : R.string.home_status_offline);
        textViewStatus.setTextColor(getResources().getColor(isGps && isNetwork ? R.color.colorGreen : R.color.colorRed));

        // The free distance is kept in metres in the distance row that FusedLocationService writes.
        double distanceFree = 0;
        // With no stored row the distance shows as zero.
        DistanceTravelled distanceTravelled = new DataBaseHelper(context).getDistance();
        if (distanceTravelled != null) {
            distanceFree = distanceTravelled.getDistanceFree();
        }
        // Metres become kilometres before UtilityMethods formats the value: a stored 12345 m is
        // passed on as 12.345.
        textViewDistance.setText(UtilityMethods.roundOneDecimalsForDistance(distanceFree / 1000) + " " + getResources().getString(R.string.km1));
    }
}
