/*
 * Writes an error message to the Android debug log under the tag exceptionDetails and stores it,
 * with a day/month/year hours:minutes:seconds timestamp, as a row in the EXCEPTION table that
 * DatabaseHelper creates.
 */
package app.control;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ExceptionLogger {
    public DatabaseHelper dbHelper;
    /**
     * SimpleDateFormat is not thread-safe, and this one instance is shared by every call on the
     * same logger.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    public ExceptionLogger(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public void logException(String exceptionDetails) {
        Calendar cal = Calendar.getInstance();
        Log.d("exceptionDetails", exceptionDetails);
        String exceptionTime = dateFormat.format(cal.getTime());
        // The database is opened and closed on every call, and dbHelper.db is replaced each time.
        dbHelper.db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("EXCEPTION_DETAILS", exceptionDetails);
        contentValues.put("EXCEPTION_TIME", exceptionTime);
        dbHelper.db.insert("EXCEPTION", null, contentValues);
        dbHelper.db.close();
    }
}
