/*
 * Opens the local SQLite database at schema version 8 and builds or patches its tables. A fresh
 * install runs onCreate, which creates the VOD charge, message, message content and purchase
 * tables and then calls updateToLatestDB. An install older than version 8 runs onUpgrade, which
 * creates any missing tables the same way and calls the same helper. That helper probes each
 * late-added column and adds it only when the probe throws, so both paths end with the same
 * columns.
 */
package com.bradabex.viggoandroidtvlauncher.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs. onUpgrade acts only
     * when the stored version is below 8, so a step for version 9 needs its own branch.
     */
    private static final int DATABASE_VERSION = 8;
    public static final String DB_NAME = "bradabex.db";

    public static final String TABLE_PRIVATE_MESSAGES = "PrivateMessage";
    /**
     * These names match the literals inside the CREATE statements below, which do not use the
     * constants, so renaming a constant does not rename the column.
     */
    public static final String TABLE_PRIVATE_MESSAGES_ID = "s_id";
    public static final String TABLE_PRIVATE_MESSAGES_M_ID = "m_id";
    public static final String TABLE_PRIVATE_MESSAGES_CONTENT_TABLE = "content";
    public static final String TABLE_PRIVATE_MESSAGES_GUEST_RESERVATION_ID = "guest_reservation_id";

    @SuppressWarnings("WeakerAccess")
    public static final String TABLE_PRIVATE_MESSAGES_TYPE_TABLE = "type";
    @SuppressWarnings("WeakerAccess")
    public static final String TABLE_PRIVATE_MESSAGES_STATUS_TABLE = "status";
    @SuppressWarnings("WeakerAccess")
    public static final String TABLE_PRIVATE_MESSAGES_TIMESTAMP_TABLE = "time_stamp";


    /**
     * A table name, not a column. TABLE_PRIVATE_MESSAGES_CONTENT_TABLE above is the content
     * column.
     */
    public static final String TABLE_PRIVATE_MESSAGES_CONTENT = "PrivateMessageContent";
    public static final String TABLE_PRIVATE_MESSAGES_CONTENT_LANG_CODE = "lang_code";

    public static final String TABLE_PURCHASES = "Purchases";
    public static final String TABLE_PURCHASES_ID = "s_id";
    public static final String TABLE_PURCHASES_TILE_ID = "tile_id";
    public static final String TABLE_PURCHASES_STATUS = "status";
    public static final String TABLE_PURCHASES_EXPIRY = "expiry";
    public static final String TABLE_PURCHASES_DATE_PURCHASE = "date_purchased";


    public static final String DB_VOD_CHARGE_TABLE_NAME = "VODCharge";

    private String TAG = DBHelper.class.getSimpleName();

    /**
     * Lacks IF NOT EXISTS and runs only from onCreate, where the database is empty. onUpgrade
     * never reruns it.
     */
    private static final String sqlCreateVODChargeTable = "CREATE TABLE " + DB_VOD_CHARGE_TABLE_NAME
            + " (s_id INTEGER PRIMARY KEY autoincrement,"
            + "movie_id TEXT not null,"
            + "status INTEGER not null,"
            + "expiry TEXT)";

    /**
     * Already includes guest_reservation_id, so on a fresh database the first probe in
     * updateToLatestDB succeeds and no ALTER runs for it.
     */
    private static final String sqlCreateMessagesTable = "CREATE TABLE IF NOT EXISTS " + TABLE_PRIVATE_MESSAGES
            + " (s_id INTEGER PRIMARY KEY autoincrement," +
            "m_id INTEGER NOT NULL," +
            "content TEXT NOT NULL," +
            "type INTEGER NOT NULL," +
            "status INTEGER NOT NULL," +
            "time_stamp TEXT NOT NULL," +
            TABLE_PRIVATE_MESSAGES_GUEST_RESERVATION_ID + " TEXT DEFAULT NULL)";

    private static final String sqlCreateMessagesContentTable = "CREATE TABLE IF NOT EXISTS " + TABLE_PRIVATE_MESSAGES_CONTENT
            + " (s_id INTEGER PRIMARY KEY autoincrement," +
            "m_id INTEGER NOT NULL," +
            "content TEXT NOT NULL," +
            "lang_code TEXT NOT NULL)";

    /**
     * Has no date_purchased column, so on a fresh database the second probe fails and
     * updateToLatestDB adds it as nullable TEXT.
     */
    private static final String sqlCreatePurchasesTable = "CREATE TABLE IF NOT EXISTS " + TABLE_PURCHASES
            + " (s_id INTEGER PRIMARY KEY autoincrement," +
            "tile_id INTEGER NOT NULL," +
            "status INTEGER NOT NULL," +
            "expiry TEXT NOT NULL)";

    private static final String SQL_CHECK_IF_GUEST_RESERVARTION_ID_EXISTS_IN_PRIVATE_MESSAGES_TABLE =
            "SELECT "+ TABLE_PRIVATE_MESSAGES_GUEST_RESERVATION_ID + " FROM " + TABLE_PRIVATE_MESSAGES;

    /**
     * Adding a column with a NULL default leaves every existing row holding NULL in that column.
     */
    private static final String SQL_UPDATE_MESSAGES_TABLES_ADD_GUEST_RESERVATION_ID = "ALTER TABLE "
            + TABLE_PRIVATE_MESSAGES
            + " ADD COLUMN " + TABLE_PRIVATE_MESSAGES_GUEST_RESERVATION_ID + " TEXT DEFAULT NULL";


    private static final String SQL_CHECK_IF_TABLE_PURCHASES_DATE_PURCHASE_EXISTS =
            "SELECT "+ TABLE_PURCHASES_DATE_PURCHASE + " FROM " + TABLE_PURCHASES;

    private static final String SQL_UPDATE_TABLE_PURCHASES_ADD_DATE_PURCHASED = "ALTER TABLE "
            + TABLE_PURCHASES
            + " ADD COLUMN " + TABLE_PURCHASES_DATE_PURCHASE + " TEXT DEFAULT NULL";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "creating db tables");
        db.execSQL(sqlCreateVODChargeTable);
        db.execSQL(sqlCreateMessagesTable);
        db.execSQL(sqlCreateMessagesContentTable);
        db.execSQL(sqlCreatePurchasesTable);

        // Must follow the CREATE statements, since the probes query those tables. On a fresh
        // database it adds date_purchased to Purchases.
        updateToLatestDB(db);

        Log.d(TAG, "onCreate");
    }

    /** Adds columns that are missing from tables created by older schemas;
     *  querying a missing column throws, which triggers the ALTER TABLE. */
    private void updateToLatestDB(SQLiteDatabase db){
        // The two probes are independent, so finding one column present does not skip the check
        // for the other.
        try {
            db.rawQuery(SQL_CHECK_IF_GUEST_RESERVARTION_ID_EXISTS_IN_PRIVATE_MESSAGES_TABLE, null);
            Log.d(TAG, "Column \'" + TABLE_PRIVATE_MESSAGES_GUEST_RESERVATION_ID + "\' already exists in " + TABLE_PRIVATE_MESSAGES);
        } catch (Exception e) {
            db.execSQL(SQL_UPDATE_MESSAGES_TABLES_ADD_GUEST_RESERVATION_ID);
            Log.d(TAG, "New column \'" + TABLE_PRIVATE_MESSAGES_GUEST_RESERVATION_ID + "\' added to " + TABLE_PRIVATE_MESSAGES);
        }

        try {
            db.rawQuery(SQL_CHECK_IF_TABLE_PURCHASES_DATE_PURCHASE_EXISTS, null);
            Log.d(TAG, "Column \'" + TABLE_PURCHASES_DATE_PURCHASE + "\' already exists in " + TABLE_PURCHASES);
        } catch (Exception e) {
            db.execSQL(SQL_UPDATE_TABLE_PURCHASES_ADD_DATE_PURCHASED);
            Log.d(TAG, "New column \'" + TABLE_PURCHASES_DATE_PURCHASE + "\' added to " + TABLE_PURCHASES);
        }
    }

    /**
     * Locks this helper while delegating. The base call opens the database and, on the first open,
     * may run onCreate or onUpgrade.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        Log.d(TAG, "getReadableDatabase");
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        Log.d(TAG, "getWritableDatabase");
        return super.getWritableDatabase();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {

        super.onOpen(db);
        Log.d(TAG, "onOpen");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "OnUpgrade from " + oldVersion + " to " + newVersion);

        //If upgrading from a version older than 8 create Message Tables and update to latest
        if (oldVersion < 8) {
            db.execSQL(sqlCreateMessagesTable);
            db.execSQL(sqlCreateMessagesContentTable);
            db.execSQL(sqlCreatePurchasesTable);

            updateToLatestDB(db);
        }
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws. This override only logs, so opening with a
     * lower version number proceeds and leaves the existing tables as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onDowngrade from " + oldVersion + " to " + newVersion);
    }
}
