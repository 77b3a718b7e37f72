/*
 * Fills each row of the app list from one AppInfo, reusing a recycled row view when the list
 * offers one and inflating item_app otherwise.
 */
package app.gallery.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavoza.cbgallery.R;

import app.model.AppInfo;

import java.util.ArrayList;

/**
 * Rows of OurOtherAppActivity: icon, name, text and whether the app is installed.
 */
public class AppListAdapter extends ArrayAdapter<AppInfo> {

    public AppListAdapter(Activity activity, ArrayList<AppInfo> apps) {
        // The layout id given to the superclass is not used for drawing, since getView inflates
        // item_app itself.
        super(activity, R.layout.item_app, apps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : View.inflate(getContext(), R.layout.item_app, null);
        // The name view gets the item's id and the text view its label, and the status reads
        // installed only when enabled is true.
        AppInfo app = getItem(position);
        ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
        ((TextView) row.findViewById(R.id.app_name)).setText(app.id);
        ((TextView) row.findViewById(R.id.app_text)).setText(app.label);
        ((TextView) row.findViewById(R.id.app_status)).setText(app.enabled ? R.string.installed : R.string.not_installed);
        return row;
    }
}
