package mellalia.maalgaadidriverapp.fragments;

import android.support.v4.app.Fragment;

/**
 * Named only by the back handling of HomeActivity, which pops the back stack when it is on top.
 * Nothing opens it.
 */
public class BilltyBoxLocationFragment extends Fragment {
}
