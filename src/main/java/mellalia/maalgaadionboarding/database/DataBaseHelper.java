/*
 * Stores vehicle categories in a local SQLite table and reads them back by category id. The helper
 * creates the single table on first open. On any version change it drops and recreates the table,
 * so stored rows are lost on upgrade. Inserts, the bulk delete and lookups each open the database
 * through the helper. The lookup keeps its cursor in a field and closes both the cursor and the
 * database before it returns.
 */
package mellalia.maalgaadionboarding.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import mellalia.maalgaadionboarding.Model.VehicleCategory;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "MGOnBoardingDB";
    /**
     * Raising this number makes the framework call onUpgrade on the next open, which leaves the
     * table empty.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_VEHICLE_CATEGORY = "vehicle_category";

    private static final String KEY_ID = "id";

    private static final String KEY_CATEGORY_ID = "category_id";
    private static final String KEY_CATEGORY_NAME = "category_name";


    /**
     * The local id is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out.
     * Category ids are plain text with no uniqueness rule, so the same category id can be stored
     * more than once.
     */
    private final String CREATE_VEHICLE_CATEGORY_QUERY = "CREATE TABLE " + TABLE_VEHICLE_CATEGORY + " ( "
            + KEY_ID + " INTEGER PRIMARY KEY, "
            + KEY_CATEGORY_ID + " TEXT, "
            + KEY_CATEGORY_NAME + " TEXT" + " )";

    private final Context context;
    private Cursor cursor;

    public DataBaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Log.e("Query category",CREATE_VEHICLE_CATEGORY_QUERY);
        db.execSQL(CREATE_VEHICLE_CATEGORY_QUERY);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VEHICLE_CATEGORY);
        // Create tables again
        onCreate(db);
    }

    /**
     * Inserts one row holding the category's id and name and lets SQLite pick the row id. The
     * result of insert is not checked, and false is returned on every path, so the return value
     * says nothing about whether the row was saved.
     */
    public boolean setVehicleCategory(final VehicleCategory vehicleCategory) {

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CATEGORY_ID, vehicleCategory.getId());
        contentValues.put(KEY_CATEGORY_NAME, vehicleCategory.getVehicleName());

       database.insert(TABLE_VEHICLE_CATEGORY, null, contentValues);
        Log.e("VehicleCat. Database ", "Vehicle Category has been saved successfully");
        Log.e("Rows Database", contentValues.toString());
        database.close();
        return false;
    }

    /**
     * Passes a null where clause, so every row is removed. Returns how many rows went, which is 0
     * for an empty table. The table itself stays.
     */
    public int deleteVehicleCategoryTable() {
        int rows = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        rows = database.delete(TABLE_VEHICLE_CATEGORY, null, null);
        Log.e("VehicleCategory ",  rows + " rows deleted");
        return rows;
    }


    /**
     * Gets the VehicleCategory.
     *
     */
    public VehicleCategory getVehicleCategory(String id) {

        // The id is bound to the ? placeholder as a value, not spliced into the SQL.
        // String.valueOf turns a null id into the text "null", which then matches no stored id in
        // the usual case.
        String selectQuery = "SELECT * FROM " + TABLE_VEHICLE_CATEGORY + " WHERE " + KEY_CATEGORY_ID + " = ?;";
        VehicleCategory vehicleCategory = new VehicleCategory();
        SQLiteDatabase db = this.getReadableDatabase();
        cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        Log.e("DATABASE", "Category cursor size : " + cursor.getCount());
        if(cursor == null) {
            db.close();
            return null;
        } else if(cursor.getCount() == 0) {
            Log.e("DATABASE", "Category cursor size : " + cursor.getCount());
            if (!cursor.isClosed()) {
                cursor.close();
            }
            db.close();
            return null;
        } else {
            // Only the first matching row is read. With duplicate category ids, any later rows are
            // ignored.
            if (cursor.moveToFirst()) {
                // An exception while reading a column is logged and swallowed, so the returned
                // object may still have unset fields.
                try {
                    vehicleCategory.setId(cursor.getString(cursor.getColumnIndex(KEY_CATEGORY_ID)));
                    vehicleCategory.setVehicleName(cursor.getString(cursor.getColumnIndex(KEY_CATEGORY_NAME)));

                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            db.close();
            return vehicleCategory;
        }
    }
}
