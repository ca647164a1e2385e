/*
 * Process-wide static list of pending request maps, with a helper that clears a list chosen by
 * numeric id.
 */
package mellalia.maalgaadidriverapp.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

public class PendingRequestList {
    /**
     * Shared by every caller through static access; nothing synchronizes it.
     */
    public static ArrayList<Map<String, String>> pendingList_1 = new ArrayList<Map<String, String>>();

    /**
     * Only id 1 is recognized; any other id logs an error and leaves the list untouched.
     */
    public static void clearList(int listId) {
        switch (listId){
            case 1:pendingList_1.clear();
            break;
            default:Log.e("PendingRequestList", "There is no list with this id -> " + listId);
        }
    }
}
