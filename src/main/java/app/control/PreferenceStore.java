/*
 * Wraps the private cbGalleryPref SharedPreferences file and writes the FromSupport flag through a
 * single editor created at construction.
 */
package app.control;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    public Context context;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    public PreferenceStore (Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("cbGalleryPref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void setFromSupport (boolean isFromSupport) {
        editor.putBoolean("FromSupport", isFromSupport);
        // commit writes synchronously and blocks the caller until stored; the same editor is
        // reused on every call.
        editor.commit();
    }
}
