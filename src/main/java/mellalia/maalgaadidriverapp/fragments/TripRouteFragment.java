package mellalia.maalgaadidriverapp.fragments;

import android.support.v4.app.Fragment;

/**
 * Named only by the back handling of HomeActivity and AccountSummaryActivity, which pop the back
 * stack when it is on top. Nothing opens it.
 */
public class TripRouteFragment extends Fragment {
}
