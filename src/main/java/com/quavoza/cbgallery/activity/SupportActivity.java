/*
 * Backs the support screen: on creation it binds the layout views, marks the preference store as
 * coming from support, and fills in the installed version name. Taps then lead to intents or
 * dialogs: the profile row opens a web address, the share row builds a plain-text share through a
 * chooser, the flag icon shows a dialog fragment, and the version text, store icon and store text
 * all call requestReview. Most failures are caught and passed to DebugLogger together with the
 * ExceptionLogger built at the start of onCreate, so that logger must exist before any guarded
 * step runs.
 */
package com.quavoza.cbgallery.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.quavoza.cbgallery.R;

import app.control.ExceptionLogger;
import app.control.PreferenceStore;
import app.gallery.common.listener.ReviewRequestListener;
import app.ui.FlagDialogFragment;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import common.logging.DebugLogger;

public class SupportActivity extends AppCompatActivity {
    public TextView versionText,playStoreText;
    public ImageView flagIcon,playStoreIcon;
    public LinearLayout profileLayout,shareLayout;
    /**
     * Web address the profile row hands to ACTION_VIEW; changing it changes only that tap.
     */
    public String instagramUrl="https://www.instagram.com/example_profile/";
    public ExceptionLogger crashReporter;
    public PreferenceStore preferences;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        // Created before the view lookups and the guarded blocks, since every catch in this class
        // passes it to DebugLogger.
        crashReporter = new ExceptionLogger(SupportActivity.this);
        versionText=findViewById(R.id.version);
        profileLayout=findViewById(R.id.profile);
        shareLayout=findViewById(R.id.share);
        playStoreIcon=findViewById(R.id.playstoreicon);
        flagIcon=findViewById(R.id.flag);
        playStoreText=findViewById(R.id.playstoretext);
        preferences=new PreferenceStore(this);
        preferences.setFromSupport(true);
        try {
            // Flags of 0 ask for no extra package data, and only versionName is read. If the
            // lookup throws, the catch leaves the version text as the layout set it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText("Version : "+pInfo.versionName);
        }catch (Exception e){

            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            // Tags the report with the simple class name and a line number read from the current
            // thread's stack, then hands it and crashReporter to DebugLogger.
            DebugLogger.report(e,new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(line).append("::"),crashReporter);
        }
        // OR-ing the flag keeps the paint flags the view already had and adds underlining; it runs
        // whether or not the version lookup succeeded.
        versionText.setPaintFlags(versionText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.parse does not check the address; the system picks the app that handles
                // viewing it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagramUrl));
                startActivity(intent);
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "CB Gallery");
                    String shareMessage = "CB is a smart and compact tool to save status " +
                            "automatically, recover deleted multimedia chat and more." +
                            "Install and explore now:\n";
                    // The store link is appended after the line break that ends the message, so it
                    // lands on its own line.
                    shareMessage = shareMessage + "https://play.google.com/store/" +
                            "apps/details?id=com.example.cbgallery";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    // createChooser wraps the send intent so the user picks a target on each tap,
                    // with the given title shown above the list.
                    startActivity(Intent.createChooser(shareIntent, "How do you want to share chat bin?"));
                } catch (Exception e) {
                    int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    DebugLogger.report(e,new StringBuilder().append(SupportActivity.this.getClass().getSimpleName()).append(":: Line no.").append(line).append("::"),crashReporter);
                }
            }
        });
        flagIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FlagDialogFragment flagDialog = new FlagDialogFragment();
                    // The tag is the name the fragment manager files the dialog under; each tap
                    // creates and shows a new instance.
                    flagDialog.show(fragmentManager, "Flag Fragment");
                } catch (Exception e) {
                    int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    DebugLogger.report(e,new StringBuilder().append(SupportActivity.this.getClass().getSimpleName()).append(":: Line no.").append(line).append("::"),crashReporter);
                }
            }
        });
        // The version text, store icon and store text share one behaviour: each tap starts a fresh
        // review request.
        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestReview();
            }
        });
        playStoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               requestReview();
            }
        });
        playStoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestReview();
            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();

    }
    /**
     * Each call builds a new manager and a new request; nothing is reused between clicks. The
     * result is handed to ReviewRequestListener on the main thread.
     */
    public void requestReview(){
        try {
            // The application context is preferred for the review manager; the activity is the
            // fallback only when none is returned.
            Context context = this.getApplicationContext();
            if (context == null) {
                context = this;
            }

            final ReviewManager manager = ReviewManagerFactory.create(context);
            // Start the in-app review request and hand its result to the listener
            ReviewRequestListener listener = new ReviewRequestListener(this, manager);
            // requestReviewFlow is asynchronous, so a failure of the request itself arrives
            // through the listener, not the catch below; the catch only sees exceptions thrown
            // while building and registering.
            manager.requestReviewFlow().addOnCompleteListener(listener);
        }
        catch(Exception e)
        {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            DebugLogger.report(e,new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(line).append("::"),crashReporter);
        }
    }
}
