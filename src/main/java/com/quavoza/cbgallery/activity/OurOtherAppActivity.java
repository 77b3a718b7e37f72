/*
 * Shows a featured-apps list in which each entry records whether its package is installed. The
 * list is rebuilt from the installed non-system packages in both onCreate and onResume. That way,
 * returning to the screen after installing or removing an app refreshes the flag. Each rebuild
 * puts a new adapter on the list view.
 */
package com.quavoza.cbgallery.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quavoza.cbgallery.R;

import app.gallery.adapter.AppListAdapter;
import app.model.AppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class OurOtherAppActivity extends AppCompatActivity {

    public ListView appList;
    public ArrayList<AppInfo> apps;
    public AppListAdapter appAdapter;
    public Set<String> installedPackageNames;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_other_app);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // requireNonNull makes a missing action bar fail here, before ab is used on the next
        // lines.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        ab.setTitle("Featured Apps");


        appList = (ListView)findViewById(R.id.appList);
        installedPackageNames = getInstalledPackageNames();
        apps = buildAppList();
        appAdapter = new AppListAdapter(this, apps);

        appList.setAdapter(appAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The set is refreshed before buildAppList, which both reads and changes it.
        installedPackageNames = getInstalledPackageNames();
        apps = buildAppList();
        appAdapter = new AppListAdapter(this, apps);

        appList.setAdapter(appAdapter);

    }

    /**
     * Collects the names of installed packages whose system flag is clear, so a system package
     * with a matching name would not count as installed.
     */
    public final Set<String> getInstalledPackageNames() {
        PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        Set<String> installedPackageNames = new HashSet<>();

        for (int i=0; i< packages.size(); i++){

            ApplicationInfo appInfo = packages.get(i).applicationInfo;

            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                installedPackageNames.add(appInfo.packageName);
            }
        }
        return installedPackageNames;
    }

    /**
     * Needs installedPackageNames to be set first. Its add() check also inserts the name into that
     * set, so calling this again without refreshing the set reports the app as installed.
     */
    public final ArrayList<AppInfo> buildAppList() {
        ArrayList<AppInfo> apps = new ArrayList<>();

        Drawable icon = getResources().getDrawable(R.drawable.ic_chatbin);
        // add() returns false when the package is already installed
        boolean installed = !installedPackageNames.add("com.quavoza.chatbin");
        apps.add(new AppInfo("Chat bin", "com.quavoza.chatbin",
                "Chat bin is parent application of CB gallery. " +
                        "Chat bin is great tool to recover deleted chat from many chatting applications, " +
                        "You can send WhatsApp message without saving the number, " +
                        "save status, recover deleted media and more.", icon,
                installed));

        return apps;
    }
}
