/*
 * Defines the app's SQLite database with two tables, one for logged exceptions and one for
 * deleted-media records, and answers whether a file name is absent from the deleted-media table.
 * isMediaNew opens the database itself, keeps it in the public db field and closes it before
 * returning.
 */
package app.control;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        // onUpgrade has no body, so raising this version number leaves existing tables exactly as
        // they are.
        super(context, "SQLiteDatabase.db", null, 13);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Table for logged exceptions
        db.execSQL("create table EXCEPTION ( EXCEPTION_ID INTEGER PRIMARY KEY AUTOINCREMENT,EXCEPTION_TIME VARCHAR, EXCEPTION_DETAILS VARCHAR);");
        db.execSQL("create table DELETED_MEDIA ( MEDIA_ID INTEGER PRIMARY KEY AUTOINCREMENT,COLUMN_MEDIA VARCHAR,DELETED_BY INTEGER,TIME VARCHAR);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public Boolean isMediaNew(String fileName)
    {
        db = this.getReadableDatabase();
        Cursor mCursor = db.rawQuery("SELECT COUNT(1) FROM DELETED_MEDIA WHERE COLUMN_MEDIA = ?",
                new String[]{String.valueOf(fileName)});
        mCursor.moveToFirst();
        int count = mCursor.getInt(0);
        mCursor.close();
        db.close();
        // COUNT(1) always yields one row, so moveToFirst succeeds; any count of 1 or more means
        // the name is already recorded and false is returned.
        if(count > 0) {
            return false;
        }
        else
            return true;
    }
}
