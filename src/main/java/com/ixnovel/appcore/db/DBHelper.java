/*
 * Wraps one shared SQLiteOpenHelper whose schema comes from a DBLinker. createInstance must run
 * before getInstance, which otherwise returns null, and before the database is first opened,
 * because onCreate and onUpgrade read the static linker. Row helpers address rows through an ID
 * column and report success as booleans, while the query helpers hand back open cursors. A version
 * change wipes the data by running the linker's delete queries and then its create queries.
 */
package com.ixnovel.appcore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Replaced on every createInstance call; an earlier helper is not kept.
     */
    private static DBHelper dbHelper;
    private static DBLinker linker;

    private DBHelper(Context context) {
        // Name and version come from DBLinker's public static fields as they stand when
        // createInstance runs.
        super(context, DBLinker.DB_NAME, null, DBLinker.VERSION);
    }

    private DBHelper(Context context, String name,
                     SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static void createInstance(Context context, DBLinker lnk) {
        dbHelper = new DBHelper(context);
        linker = lnk;
    }

    public static DBHelper getInstance() {
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        for (String query : linker.getCreateQueries()) {
            sqLiteDatabase.execSQL(query);
        }
    }

    public boolean insert(String tableName, ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        long val = db.insert(tableName, null, values);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return val != -1;
    }

    public Cursor getData(String tableName, String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from  " + tableName + " where ID=?",
                new String[]{String.valueOf(id)});
    }

    public int numberOfRows(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, tableName);
    }

    public int numberOfRows(String tableName, String condition) {
        SQLiteDatabase db = this.getReadableDatabase();
        // condition is a WHERE clause without the keyword, for example "ID > 5".
        return (int) DatabaseUtils.queryNumEntries(db, tableName, condition);
    }

    public boolean update(String tableName, String id, ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        // True when at least one row with that ID changed.
        return db.update(tableName, values, "ID = ? ", new String[]{id}) > 0;
    }

    public boolean delete(String tableName, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(tableName, "ID = ? ", new String[]{id}) > 0;
    }

    public Cursor getAll(String tableName, String condition) {
        SQLiteDatabase db = this.getReadableDatabase();
        // condition is appended after "where" as written, so it must be a non-empty SQL
        // expression.
        return db.rawQuery("select * from " + tableName + " where " + condition, null);
    }

    public Cursor runQuery(String query) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery(query, null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Old and new version numbers are ignored; every upgrade clears and recreates.
        clearAllData(sqLiteDatabase);
    }

    public void clearAllData() {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        clearAllData(sqLiteDatabase);
    }

    private void clearAllData(SQLiteDatabase sqLiteDatabase) {
        for (String query : linker.getDeleteQueries()) {
            sqLiteDatabase.execSQL(query);
        }
        // Recreating right after the delete queries relies on them removing whatever the create
        // queries build.
        onCreate(sqLiteDatabase);
    }
}
