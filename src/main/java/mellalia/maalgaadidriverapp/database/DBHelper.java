/*
 * Keeps payment-gateway transaction records in a local SQLite database so a result can be held on
 * the device and handled later. Two tables share the same columns, the service table adding an
 * owner number; onCreate creates both, and onUpgrade runs onCreate again. Each table has its own
 * save, read-last and delete-by-order-id method. Every one of these methods opens the database
 * through the helper and closes it before returning, so callers hold no connection between calls.
 * The order id column is the key the delete methods match on.
 */
package mellalia.maalgaadidriverapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import mellalia.maalgaadidriverapp.paymentCCAvenue.Model.PaymentTransactionDataModel;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "MGDriverrDB";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, with the
     * stored version as oldVersion; onUpgrade only acts on old versions 1 to 25.
     */
    private static final int DATABASE_VERSION = 26;
    private static final String TABLE_PAYMENT_GATEWAY_TRANSACTION = "payment_gateway_transactions";
    private static final String TABLE_SERVICE_PAYMENT_GATEWAY_TRANSACTION = "service_payment_gateway_transactions";
    private static final String KEY_ID = "id";
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_ENC_RESPONSE = "enc_response";
    private static final String KEY_CUSTOMER_ID = "customer_id";
    private static final String KEY_TRASNSACTION_STATUS = "transaction_status";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_OWNERNUMBER = "owner_number";
    private static final String KEY_AMOUNT = "amount";

    /**
     * Set only in onCreate, to the database passed there; the save, read and delete methods open
     * their own handles through getWritableDatabase or getReadableDatabase instead.
     */
    private SQLiteDatabase db;
    private final Context mContext;

    /**
     * Every value, amount included, is stored as TEXT; id is an autoincrement key that grows with
     * each insert and is never written by the save methods.
     */
    private final String QUERY_CREATE_PAYMENT_TRANSACTION_TABLE = ("CREATE TABLE IF NOT EXISTS " + TABLE_PAYMENT_GATEWAY_TRANSACTION
            + " ( " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_ORDER_ID + " TEXT, " +
            KEY_TRASNSACTION_STATUS + " TEXT, " + KEY_ENC_RESPONSE + " TEXT, " +
            KEY_CUSTOMER_ID + " TEXT, " + KEY_MESSAGE + " TEXT, " + KEY_AMOUNT + " TEXT)");

    /**
     * Same columns as the payment table plus owner_number. Both statements use IF NOT EXISTS, so
     * running them on a database that already has the table does nothing.
     */
    private final String QUERY_CREATE_SERVICE_PAYMENT_TRANSACTION_TABLE = ("CREATE TABLE IF NOT EXISTS " + TABLE_SERVICE_PAYMENT_GATEWAY_TRANSACTION
            + " ( " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_ORDER_ID + " TEXT, " +
            KEY_TRASNSACTION_STATUS + " TEXT, " + KEY_ENC_RESPONSE + " TEXT, " +
            KEY_CUSTOMER_ID + " TEXT, " + KEY_MESSAGE + " TEXT, "+KEY_OWNERNUMBER+" TEXT, " + KEY_AMOUNT + " TEXT)");


    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;

    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        db = database;
        db.execSQL(QUERY_CREATE_PAYMENT_TRANSACTION_TABLE);
        db.execSQL(QUERY_CREATE_SERVICE_PAYMENT_TRANSACTION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every old version from 1 to 25 falls through to the single onCreate call. Upgrading from
        // 20 to 26, for example, only runs the two CREATE TABLE IF NOT EXISTS statements: a
        // missing table is created, while an existing table keeps its columns and rows. An
        // oldVersion outside 1 to 25 matches no case and changes nothing.
        int version = oldVersion;
        switch (version) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                onCreate(db);
        }

    }

    public boolean savePaymentTransaction(PaymentTransactionDataModel paymentTransactionDataModel) {

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ORDER_ID, paymentTransactionDataModel.getOrderid());
        values.put(KEY_AMOUNT, paymentTransactionDataModel.getAmount());
        values.put(KEY_CUSTOMER_ID, paymentTransactionDataModel.getCustomerId());
        values.put(KEY_ENC_RESPONSE, paymentTransactionDataModel.getEncResp());
        values.put(KEY_TRASNSACTION_STATUS, paymentTransactionDataModel.getStatus());
        values.put(KEY_MESSAGE, paymentTransactionDataModel.getMessage());
        // insert returns the new row id, or -1 when the row could not be written; that value
        // becomes the boolean result. The connection is closed on both branches before returning.
        long id = database.insert(TABLE_PAYMENT_GATEWAY_TRANSACTION, null, values);
        if (id != -1) {
            database.close();
            Log.e("Database", "Offline data has been saved successfully");
            return true;
        } else {
            database.close();
            return false;
        }

    }

    /**
     * Same as savePaymentTransaction, but writes to the service table and also stores the owner
     * number from the model.
     */
    public boolean saveServicePaymentTransaction(PaymentTransactionDataModel paymentTransactionDataModel) {

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ORDER_ID, paymentTransactionDataModel.getOrderid());
        values.put(KEY_AMOUNT, paymentTransactionDataModel.getAmount());
        values.put(KEY_CUSTOMER_ID, paymentTransactionDataModel.getCustomerId());
        values.put(KEY_ENC_RESPONSE, paymentTransactionDataModel.getEncResp());
        values.put(KEY_TRASNSACTION_STATUS, paymentTransactionDataModel.getStatus());
        values.put(KEY_MESSAGE, paymentTransactionDataModel.getMessage());
        values.put(KEY_OWNERNUMBER, paymentTransactionDataModel.getOwnerNumber());
        long id = database.insert(TABLE_SERVICE_PAYMENT_GATEWAY_TRANSACTION, null, values);
        if (id != -1) {
            database.close();
            Log.e("Database", "Offline data has been saved successfully");
            return true;
        } else {
            database.close();
            return false;
        }

    }


    /**
     * Returns only the last row of the table (the transaction saved last), or null when the table
     * is empty or no cursor came back. Any other rows stay until they are deleted by order id.
     */
    public PaymentTransactionDataModel getPaymentTransactionData() {

        SQLiteDatabase database = this.getReadableDatabase();
        PaymentTransactionDataModel paymentTransaction = null;
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_PAYMENT_GATEWAY_TRANSACTION, null);

        // The null check comes before getCount, so a missing cursor returns null without any call
        // on it.
        if (cursor == null)
        {
            database.close();
            return null;
        }

        if (cursor.getCount() == 0) {

            Log.e("DATABASE", "Offline data cursor size : " + cursor.getCount());

            if (!cursor.isClosed()) {
                cursor.close();
            }
            database.close();
            return null;
        } else {

            Log.d("paymentdata count", cursor.getCount() + "");

            // moveToLast picks the cursor's final row. With 3 saved rows, only the third becomes a
            // model and the first two are left in the table.
            if (cursor.moveToLast()) {

                // Columns are looked up by name, so their order in the table does not matter.
                String amount = cursor.getString(cursor.getColumnIndex(KEY_AMOUNT));
                String order_id = cursor.getString(cursor.getColumnIndex(KEY_ORDER_ID));
                String customer_id = cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_ID));
                String message = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                String status = cursor.getString(cursor.getColumnIndex(KEY_TRASNSACTION_STATUS));
                String enc_response = cursor.getString(cursor.getColumnIndex(KEY_ENC_RESPONSE));

                paymentTransaction = new PaymentTransactionDataModel(amount, customer_id, enc_response, message, order_id, status);

            }

            // The cursor and database are both closed before the model is returned, so the caller
            // receives plain values with no open resource.
            cursor.close();
            database.close();
            return paymentTransaction;
        }

    }

    /**
     * Works like getPaymentTransactionData on the service table. It returns null on a null or
     * empty cursor; otherwise it returns the last row with its owner number attached.
     */
    public PaymentTransactionDataModel getServicePaymentTransactionData() {

        SQLiteDatabase database = this.getReadableDatabase();
        PaymentTransactionDataModel paymentTransaction = null;
        Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_SERVICE_PAYMENT_GATEWAY_TRANSACTION, null);

        if (cursor == null)
        {
            database.close();
            return null;
        }

        if (cursor.getCount() == 0) {

            Log.e("DATABASE", "Offline data cursor size : " + cursor.getCount());

            if (!cursor.isClosed()) {
                cursor.close();
            }
            database.close();
            return null;
        } else {

            Log.d("paymentdata count", cursor.getCount() + "");

            if (cursor.moveToLast()) {

                String amount = cursor.getString(cursor.getColumnIndex(KEY_AMOUNT));
                String order_id = cursor.getString(cursor.getColumnIndex(KEY_ORDER_ID));
                String customer_id = cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_ID));
                String message = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                String status = cursor.getString(cursor.getColumnIndex(KEY_TRASNSACTION_STATUS));
                String enc_response = cursor.getString(cursor.getColumnIndex(KEY_ENC_RESPONSE));
                String ownerNumber = cursor.getString(cursor.getColumnIndex(KEY_OWNERNUMBER));

                // The model constructor takes no owner number, so the owner number is set
                // afterwards through the setter.
                paymentTransaction = new PaymentTransactionDataModel(amount, customer_id, enc_response, message, order_id, status);
                paymentTransaction.setOwnerNumber(ownerNumber);

            }

            cursor.close();
            database.close();
            return paymentTransaction;
        }

    }

    /**
     * Deletes every row whose order id equals orderID and returns how many rows went: 2 if the
     * same order id was saved twice, 0 if none matched. The id is passed as a bound argument, not
     * spliced into the SQL text. Any exception is logged, and the method returns 0.
     */
    public int deletePaymentTransactionEntry(String orderID) {
        SQLiteDatabase database = this.getWritableDatabase();
        int rows = 0;
        try {
            String deleteQuery = KEY_ORDER_ID + " = ?";
            rows = database.delete(TABLE_PAYMENT_GATEWAY_TRANSACTION, deleteQuery, new String[]{orderID});
        } catch (Exception e) {
            Log.e("Offline data", "Error while deleting row -> " + e.toString());
        }
        Log.e("Offline data", rows + " rows deleted");
        // Runs after the try, so the connection is closed whether the delete succeeded or threw.
        database.close();

        return rows;
    }

    /**
     * Same delete and return value as deletePaymentTransactionEntry, on the service table.
     */
    public int deleteServicePaymentTransactionEntry(String orderID) {
        SQLiteDatabase database = this.getWritableDatabase();
        int rows = 0;
        try {
            String deleteQuery = KEY_ORDER_ID + " = ?";
            rows = database.delete(TABLE_SERVICE_PAYMENT_GATEWAY_TRANSACTION, deleteQuery, new String[]{orderID});
        } catch (Exception e) {
            Log.e("Offline data", "Error while deleting row -> " + e.toString());
        }
        Log.e("Offline data", rows + " rows deleted");
        database.close();

        return rows;
    }


}
