/*
 * SQLite helper for three tables: saved VPN profiles (vpntable), package names kept out of the VPN
 * (the disallowed-apps table) and recently used servers. onCreate builds all three tables, and
 * onUpgrade brings older files up to schema version 7. Each public method opens the database
 * through getWritableDatabase or getReadableDatabase and runs one statement or one transaction.
 * Methods that write close the handle afterwards, while read methods leave it open. SQLite errors
 * are logged or swallowed and surface only as a default result: 0, false, an empty list, null, ""
 * or "-1".
 */
package com.valtavo.evoguard.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.valtavo.evoguard.model.AppsListModel;
import com.valtavo.evoguard.model.ServerListModel;
import com.valtavo.evoguard.model.VPNProfileModelClasss;

import java.util.ArrayList;

public class VPNProfileDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "vpndatabase.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. Any schema
     * change therefore needs both an updated CREATE string and a new guarded step in onUpgrade.
     */
    private static final int DATABASE_VERSION = 7;
    public static final String VPNTABLE = "vpntable";
    public static final String TABLEVPNDISALLOWEDAPPS = "vpndisallowedappstable";
    public static final String VPNRECENTTABLE = "vpnrecenttable";
    /**
     * Shared handle that many methods reassign on every call. Methods that use a local database
     * variable leave it untouched.
     */
    private SQLiteDatabase db;
    /**
     * Only read by getProfileID, to show a Toast.
     */
    private Context context;
    private static final String KEY_ID = "id";
    private static final String KEY_ID_APPS = "keyidapps";
    private static final String KEY_FILE_NAME = "filename";
    private static final String KEY_FILE_PATH = "filepath";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "userPassword";
    private static final String KEY_FLAG = "userflag";
    private static final String KEY_PROFILE_NAME = "profilename";
    private static final String KEY_PKG_NAME = "pkagname";
    private static final String KEY_APP_NAME = "appname";
    private static final String KEY_IS_ALLOWED = "isallowed";
    private static final String KEY_SERVER_IP = "server_ip";

    //VPNRECENT TABLE
    private static final String KEY_RECENT_PROFILE_NAME = "Profilename";
    /**
     * Column positions in CREATE_VPN_RECENT_TABLE must stay in this order, because getAllVPNRecent
     * reads them by index 1 to 10.
     */
    private static final String KEY_RECENT_FLAG_URL = "flagURL";
    private static final String KEY_RECENT_SERVER_IP = "serverIP";
    private static final String KEY_RECENT_SERVER_PORT_OPENVPN = "serverPort_OpenVPN";
    private static final String KEY_RECENT_SERVER_PORT_IKEV2 = "serverPort_IKEV2";
    private static final String KEY_RECENT_TYPE = "type";
    private static final String KEY_RECENT_OVPN = "ovpn";
    private static final String KEY_RECENT_PEM = "pem";
    private static final String KEY_RECENT_GROUP_NAME = "groupname";
    private static final String KEY_RECENT_FILEPATH = "filePath";

    // Disallowed Apps TABLE

    String CREATE_VPN_DISALLOWED_APPS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLEVPNDISALLOWEDAPPS + "("
            + KEY_ID_APPS + " INTEGER PRIMARY KEY,"
            + KEY_PKG_NAME + " TEXT" + ")";


    /**
     * Adds server_ip to files created before version 6. Fresh files already get that column from
     * CREATE_VPN_TABLE, so this must run only from onUpgrade.
     */
    private String ALTER_VPN_TABLE_1 = "ALTER TABLE " + VPNTABLE + " ADD COLUMN " + KEY_SERVER_IP + " TEXT;";

    /**
     * On a fresh file, profilename sits at index 7. On an upgraded file, ALTER appends server_ip
     * last, leaving profilename at 6. Only indexes 0 to 4 are the same in both layouts, so later
     * columns must be read by name.
     */
    String CREATE_VPN_TABLE = "CREATE TABLE IF NOT EXISTS " + VPNTABLE + "("
            + KEY_ID + " INTEGER PRIMARY KEY," + KEY_FILE_NAME + " TEXT,"
            + KEY_FILE_PATH + " TEXT,"
            + KEY_USERNAME + " TEXT,"
            + KEY_PASSWORD + " TEXT,"
            + KEY_FLAG + " TEXT,"
            + KEY_SERVER_IP + " TEXT,"
            + KEY_PROFILE_NAME + " TEXT" + ")";

    /**
     * Column order here fixes the indexes read in getAllVPNRecent: 0 is id, 1 is Profilename, and
     * so on up to 10, which is filePath.
     */
    String CREATE_VPN_RECENT_TABLE = "CREATE TABLE IF NOT EXISTS " + VPNRECENTTABLE + "("
            + KEY_ID + " INTEGER PRIMARY KEY," + KEY_RECENT_PROFILE_NAME + " TEXT,"
            + KEY_RECENT_FLAG_URL + " TEXT,"
            + KEY_RECENT_SERVER_IP + " TEXT,"
            + KEY_RECENT_SERVER_PORT_OPENVPN + " TEXT,"
            + KEY_RECENT_SERVER_PORT_IKEV2 + " TEXT,"
            + KEY_RECENT_TYPE + " TEXT,"
            + KEY_RECENT_OVPN + " TEXT,"
            + KEY_RECENT_PEM + " TEXT,"
            + KEY_RECENT_GROUP_NAME + " TEXT,"
            + KEY_RECENT_FILEPATH + " TEXT" + ")";

    /**
     * The file is not opened here. onCreate or onUpgrade runs on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public VPNProfileDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when no database file exists, and also from deleteAndRecreateVPNProfile. In that
        // second case IF NOT EXISTS leaves the other tables and their rows alone.
        db.execSQL(CREATE_VPN_TABLE);
        db.execSQL(CREATE_VPN_DISALLOWED_APPS_TABLE);
        db.execSQL(CREATE_VPN_RECENT_TABLE);
    }

    /**
     * oldVersion is the stored version and newVersion the target. The guards are cumulative, so a
     * version-5 database gets both steps, in this order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Without this guard the ALTER would fail with a duplicate-column error on files that
        // already have server_ip. Example: oldVersion 6 skips this step and only runs the next
        // one.
        if (oldVersion < 6) {
            db.execSQL(ALTER_VPN_TABLE_1);
        }
        if (oldVersion < 7) {
            // IF NOT EXISTS makes this step harmless even if the table is already there.
            db.execSQL(CREATE_VPN_RECENT_TABLE);
        }
    }


    /**
     * Delete table and recreate
     */
    public void deleteAndRecreateVPNProfile() {
        // Only vpntable is dropped, and onCreate recreates it empty. Disallowed apps and recent
        // servers keep their rows.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Drop the table
            db.execSQL("DROP TABLE IF EXISTS " + VPNTABLE);
            onCreate(db);
            // Skipped when an exception is thrown, because both catch blocks only log.
            db.close();
        } catch (SQLiteDatabaseLockedException e) {
            Log.w("msg", "exception");
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }

    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. It returns 0 if a
     * SQLiteException is thrown before the insert. Flag and server_ip are stored here, but
     * getAllVPNProfile does not read them back.
     */
    public int addVpnProfile(VPNProfileModelClasss data) {

        int rowId = 0;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_FILE_NAME, data.getFilename());
            values.put(KEY_PROFILE_NAME, data.getProfilename());
            values.put(KEY_FILE_PATH, data.getFilepath());
            values.put(KEY_USERNAME, data.getUsername());
            values.put(KEY_PASSWORD, data.getPassword());
            values.put(KEY_FLAG, data.getFlag());
            values.put(KEY_SERVER_IP, data.getServerip());
            // Inserting Row
            rowId = (int) db.insert(VPNTABLE, null, values);
            db.close();// Closing database connection
        } catch (SQLiteException ce) {

        }
        return rowId;
    }


    public void emptyAppListTable() {
        try {
            this.getReadableDatabase();
            SQLiteDatabase database = this.getWritableDatabase();
            // A DELETE with no WHERE clause removes every row but keeps the table.
            String deleteQuery = "delete from " + TABLEVPNDISALLOWEDAPPS;
            database.execSQL(deleteQuery);
            database.close();

        } catch (SQLiteDatabaseLockedException e) {
            Log.w("msg", "exception");
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Inserts every package in one transaction, so the whole list is committed together. The table
     * has no unique constraint, so a package that is already stored gets a second row;
     * checkPkgExists detects it. An empty list just commits an empty transaction.
     */
    public void addDisallowedApps(ArrayList<AppsListModel> appsListModel) {
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            int size = appsListModel.size();
            if (size != 0) {

                for (int count = 0; count < size; count++) {
                    // The single ContentValues is reused. Overwriting its only key on each pass
                    // means each insert carries just the current package name.
                    values.put(KEY_PKG_NAME, appsListModel.get(count).getPkgName());
                    database.insert(TABLEVPNDISALLOWEDAPPS, null, values);

                }
            }
            // Marking the transaction successful before endTransaction is what makes
            // endTransaction commit rather than roll back.
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        } catch (SQLiteDatabaseLockedException e) {
            Log.w("msg", "exception");
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Each delete removes every row with that package name, so duplicates go in one step, and
     * names not present change nothing. String.valueOf turns a null entry into the text "null".
     */
    public void removeDisallowedApps(ArrayList<String> pkgNames) {
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            int size = pkgNames.size();
            if (size != 0) {

                for (int count = 0; count < size; count++) {
                    database.delete(TABLEVPNDISALLOWEDAPPS, KEY_PKG_NAME + "=?", new String[]{String.valueOf(pkgNames.get(count))});

                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        } catch (SQLiteDatabaseLockedException e) {
            Log.w("msg", "exception");
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

    /**
     * Reads by position: index 0 is keyidapps, parsed from its text form, and index 1 is pkagname.
     * Returns an empty list for an empty table but null on any exception, so callers must handle
     * null.
     */
    public ArrayList<AppsListModel> getDisallowedApps() {
        ArrayList<AppsListModel> appsList = new ArrayList<>();


        String selectQuery = "SELECT  * FROM " + TABLEVPNDISALLOWEDAPPS;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    AppsListModel appsListModel = new AppsListModel();
                    appsListModel.setId(Integer.parseInt(cursor.getString(0)));
                    appsListModel.setPkgName(cursor.getString(1));
                    appsList.add(appsListModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ce) {

            return null;
        }
        return appsList;
    }

    /**
     * Single-row variant with no duplicate check. Every call adds a row even if the package is
     * already listed.
     */
    public void addDisallowedApps(AppsListModel appsListModel) {

        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_PKG_NAME, appsListModel.getPkgName());
            // Inserting Row
            db.insert(TABLEVPNDISALLOWEDAPPS, null, values);
            db.close();// Closing database connection
        } catch (SQLiteException ce) {

        }
    }

    public void removeFromDisallowedList(AppsListModel appsListModel) {
        String pkgName = appsListModel.getPkgName();
        try {
            db = this.getWritableDatabase();
            // Removes all rows with this package name, not just one.
            db.delete(TABLEVPNDISALLOWEDAPPS, KEY_PKG_NAME + "=?", new String[]{String.valueOf(pkgName)});
            db.close();
        } catch (Exception ce) {

        }

    }

    /**
     * True when at least one row matches. False both when none match and when a SQLiteException
     * occurs.
     */
    public boolean checkPkgExists(String pkgName) {
        String selectQuery = "SELECT  * FROM " + TABLEVPNDISALLOWEDAPPS + " WHERE  " + KEY_PKG_NAME + "=?";


        try {
            db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(pkgName)});
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {

                return true;
            } else {
                return false;
            }

        } catch (SQLiteException se) {

        }

        return false;
    }

    /**
     * Builds one model per vpntable row with id, filename, profilename, filepath, username and
     * password; flag and server_ip are not loaded. On a SQLiteException it returns whatever rows
     * were collected before the error.
     */
    public ArrayList<VPNProfileModelClasss> getAllVPNProfile() {
        ArrayList<VPNProfileModelClasss> vpnList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + VPNTABLE;
        try {
            db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    VPNProfileModelClasss vpnProfile = new VPNProfileModelClasss();
                    vpnProfile.setId(cursor.getInt(0));
                    vpnProfile.setFilename(cursor.getString(1));
                    // Looked up by name because profilename's index differs between fresh and
                    // upgraded files (7 versus 6).
                    vpnProfile.setProfilename(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME)));
                    vpnProfile.setFilepath(cursor.getString(2));
                    vpnProfile.setUsername(cursor.getString(3));
                    vpnProfile.setPassword(cursor.getString(4));

                    vpnList.add(vpnProfile);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException ce) {

        }
        return vpnList;
    }

    public int getVpnProfileCount(String deviceId) {
        int count = 0;
        try {
            db = this.getReadableDatabase();
            // COUNT(*) always yields exactly one row, so moveToFirst succeeds even on an empty
            // table and count reads 0.
            String countQuery = "SELECT  COUNT(*) FROM " + VPNTABLE;
            Cursor cursor = db.rawQuery(countQuery, null);
            cursor.moveToFirst(); // this will position the cursor at the first row
            count = cursor.getInt(0); //THIS gives you ROW count
            cursor.close();
        } catch (SQLiteException ce) {

        }
        return count;
    }

    //Delete the profile with the given id
    public void deleteVpnProfile(int profileId) {
        try {
            this.db = this.getWritableDatabase();
            // The id is written as a quoted text literal. It still matches because SQLite applies
            // the id column's INTEGER affinity to it, so id='5' deletes row 5.
            db.delete(VPNTABLE, KEY_ID + "='" + profileId + "'", null);
            db.close();
        } catch (Exception ce) {

        }

    }

    /**
     * Finds the row whose profilename, server_ip, username and password all match exactly. If
     * several match, the loop keeps the last id read. Returns "" when nothing matches and "-1" on
     * a SQLite error. A null getter value becomes the text "null" and so never matches a NULL
     * column.
     */
    public String getProfileID(VPNProfileModelClasss data) {
        String profileId = "";
        String selectQuery = "SELECT id FROM " + VPNTABLE + " WHERE " + KEY_PROFILE_NAME + " = ? AND " + KEY_SERVER_IP + " = ? AND " + KEY_USERNAME + " = ? AND " + KEY_PASSWORD + " =?";

        try {
            this.getReadableDatabase();
            Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(data.getProfilename()), String.valueOf(data.getServerip()), String.valueOf(data.getUsername()), String.valueOf(data.getPassword())});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Parsing and re-formatting turns the stored id into a plain decimal
                        // string, for example "12".
                        profileId = String.valueOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_ID))));
                    } while (cursor.moveToNext());
                }
            } else {
                if (this.context != null) {
                    Toast.makeText(this.context, "cursor is null", Toast.LENGTH_LONG).show();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLiteDatabaseLockedException e) {
            Log.w("msg", "exception");
            profileId = "-1";
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
            profileId = "-1";
        }
        return profileId;
    }

    /**
     * The first argument is compared against the filename column, not profilename. Returns true
     * for one or more matches, and false for none or on a SQLiteException.
     */
    public boolean checkProfile(String profileName, String userName, String password, String serverIP) {

        String selectQuery = "SELECT  * FROM " + VPNTABLE + " WHERE  " + KEY_FILE_NAME + "=?" + " " + " AND " + KEY_USERNAME + "=? AND " + KEY_PASSWORD + "=?" + " AND " + KEY_SERVER_IP + "=?";


        try {
            db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(profileName), String.valueOf(userName), String.valueOf(password), String.valueOf(serverIP)});
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {

                return true;
            } else {
                return false;
            }

        } catch (SQLiteException se) {

        }
        return false;
    }


    /**
     * Maps indexes 1 to 10 onto the model and ignores the id at index 0. NULL columns replace the
     * model's "" defaults with null.
     */
    public ArrayList<ServerListModel> getAllVPNRecent() {
        ArrayList<ServerListModel> recentList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + VPNRECENTTABLE;
        try {
            db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ServerListModel server = new ServerListModel();

                    server.setServerName(cursor.getString(1));
                    server.setFlagURL(cursor.getString(2));
                    server.setServerIP(cursor.getString(3));
                    server.setServerPort_OpenVPN(cursor.getString(4));
                    server.setServerPort_IKEV2(cursor.getString(5));
                    server.setType(cursor.getString(6));
                    server.setOVPN(cursor.getString(7));
                    server.setPem(cursor.getString(8));
                    server.setGroupName(cursor.getString(9));
                    server.setServerFilePath(cursor.getString(10));

                    recentList.add(server);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLiteException ce) {

        }
        return recentList;
    }

    /**
     * Appends rows without clearing old ones, so replacing the list needs emptyVPNRecentTable
     * first. All rows go in one transaction.
     */
    public void addVPNRecent(ArrayList<ServerListModel> serverListModels) {


        try {
            SQLiteDatabase database = this.getWritableDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            int size = serverListModels.size();
            if (size != 0) {

                for (int count = 0; count < size; count++) {
                    // All ten keys are overwritten on every pass, so no value from the previous
                    // server is carried into the next insert.
                    values.put(KEY_RECENT_PROFILE_NAME, serverListModels.get(count).getServerName());
                    values.put(KEY_RECENT_FLAG_URL, serverListModels.get(count).getFlagURL());
                    values.put(KEY_RECENT_SERVER_IP, serverListModels.get(count).getServerIP());
                    values.put(KEY_RECENT_SERVER_PORT_OPENVPN, serverListModels.get(count).getServerPort_OpenVPN());
                    values.put(KEY_RECENT_SERVER_PORT_IKEV2, serverListModels.get(count).getServerPort_IKEV2());
                    values.put(KEY_RECENT_TYPE, serverListModels.get(count).getType());
                    values.put(KEY_RECENT_OVPN, serverListModels.get(count).getOVPN());
                    values.put(KEY_RECENT_PEM, serverListModels.get(count).getPem());
                    values.put(KEY_RECENT_GROUP_NAME, serverListModels.get(count).getGroupName());
                    values.put(KEY_RECENT_FILEPATH, serverListModels.get(count).getServerFilePath());
                    database.insert(VPNRECENTTABLE, null, values);

                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        } catch (SQLiteDatabaseLockedException e) {
            Log.w("msg", "exception");
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }


    public void emptyVPNRecentTable() {
        try {
            this.getReadableDatabase();
            SQLiteDatabase database = this.getWritableDatabase();
            // Clears every recent-server row while keeping the table and its schema.
            String deleteQuery = "delete from " + VPNRECENTTABLE;
            database.execSQL(deleteQuery);
            database.close();

        } catch (SQLiteDatabaseLockedException e) {
            Log.w("msg", "exception");
        } catch (SQLiteException e) {
            Log.w("msg", "exception");
        }
    }

}
