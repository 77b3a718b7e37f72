/*
 * Holds an id, package name, label, icon drawable and enabled flag, all set by the constructor and
 * kept as public mutable fields.
 */
package app.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public String id;
    public String packageName;
    public String label;
    public Drawable icon;
    public boolean enabled;

    public AppInfo(String id, String pkgName, String name, Drawable img, boolean enabled){
        this.id = id;
        packageName = pkgName;
        label = name;
        icon = img;
        this.enabled = enabled;
    }
}
