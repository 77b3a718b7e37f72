/*
 * Checks that DebugLogger.report writes one EXCEPTION row whose details are the prefix followed by
 * the exception's text and whose time is a formatted timestamp.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import common.logging.DebugLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {

    @Test
    public void reportStoresPrefixAndExceptionWithItsTime() {
        ExceptionLogger logger = new ExceptionLogger(RuntimeEnvironment.getApplication());

        DebugLogger.report(new IllegalStateException("boom"), new StringBuilder("Main:: Line no.7::"), logger);

        SQLiteDatabase db = logger.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT EXCEPTION_DETAILS, EXCEPTION_TIME FROM EXCEPTION", null);
        // Robolectric gives each test a fresh application, so the table starts empty and holds
        // only this report.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Main:: Line no.7::java.lang.IllegalStateException: boom", cursor.getString(0));
        // Only the shape of the time is checked: two, two and four digits split by slashes, then a
        // time of three two-digit parts.
        assertTrue(cursor.getString(1).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        cursor.close();
    }
}
