/*
 * Puts SettingsFragment in place of the activity's content view on a fresh start.
 */
package com.quavoza.cbgallery.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.SettingsFragment;

/**
 * Hosts SettingsFragment, a framework PreferenceFragment, through the framework's fragment
 * manager.
 */
public class AdminSettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
