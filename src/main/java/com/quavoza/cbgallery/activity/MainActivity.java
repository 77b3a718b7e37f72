/*
 * Home screen with four tiles, each previewing the first item of one media list: the statuses
 * folder, the saved-status folder, the media MediaFinder returns, and deleted media. onCreate
 * counts app opens and sends a first launch to the welcome screen. Otherwise it either asks for
 * storage permission or starts the observers and fills the tiles. loadThumbnails fills the tiles
 * again from onResume, once openGallery has set the "FromActivity" flag, and on each local
 * "update" broadcast. Preferences in sPref carry those flags between calls, and the banner ad
 * callbacks are forwarded to a shared helper.
 */
package com.quavoza.cbgallery.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.quavoza.cbgallery.R;

import app.gallery.core.listener.CancelPermissionListener;
import app.gallery.core.listener.DeletedMediaClickListener;
import app.gallery.core.listener.MediaClickListener;
import app.gallery.core.listener.PermissionSettingsListener;
import app.gallery.core.listener.SavedStatusClickListener;
import app.gallery.core.listener.StatusClickListener;
import app.ads.AdSdkInitializer;
import app.ads.BannerAdCallbacks;
import app.ads.BannerAdManager;
import app.ads.MoPubBannerListener;
import app.control.ExceptionLogger;
import app.control.MediaFinder;
import app.control.ObserverManager;
import app.control.PreferenceStore;
import app.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements MoPubBannerListener {

    /**
     * Receives each caught exception as one string made of the class name, a line number and the
     * exception text.
     */
    public ExceptionLogger errorLogger;
    public ObserverManager observerManager;
    /**
     * Wraps the shared preferences with a reader and an editor; each write in this class is
     * followed by commit(), which saves synchronously before the next step reads the value.
     */
    public PreferenceStore sPref;
    public ImageView statusImage, mediaImage, savedStatusImage, deletedMediaImage;
    /**
     * Filled by loadThumbnails, one list per tile; each stays null until its section has run once
     * and keeps its previous value when that section throws before assigning.
     */
    public ArrayList<MediaItem> whatsAppStatuses, chatBinStatuses, mediaItems, deletedMediaItems;

    public Toolbar toolbar;
    // Banner Ad Integration
    public MoPubView adView;
    public RelativeLayout bannerContainer;
    public LinearLayout mNativeAdUnit;
    public RelativeLayout adChoicesContainer;
    public BannerAdManager adManager;

    public static final int NO_FLAG = 0x00000000;
    /**
     * Paths relative to the external storage root, resolved through
     * getExternalStoragePublicDirectory in loadThumbnails.
     */
    public String STATUS_FILE_PATH = "WhatsApp/Media/.Statuses";
    public String CHATBIN_STATUS_PATH  = "ChatBin/Status";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        bannerContainer = findViewById(R.id.banner);
        adView = findViewById(R.id.adview);

        // Banner Ad Integration
        AdSdkInitializer.initialize(this);
        adManager = new BannerAdManager(this, bannerContainer, adView);
        // The native unit is inflated with attachToRoot false, so it is not added to
        // bannerContainer here; it is handed to loadBannerAd together with its ad-choices
        // container.
        mNativeAdUnit = (LinearLayout) getLayoutInflater().inflate(R.layout.native_banner_ad_unit, bannerContainer, false);
        adChoicesContainer = mNativeAdUnit.findViewById(R.id.ad_choices_container_b);
        adManager.loadBannerAd(mNativeAdUnit,adChoicesContainer);

        statusImage = (ImageView) findViewById(R.id.status_img);
        savedStatusImage = (ImageView) findViewById(R.id.sv_status_img);
        mediaImage = (ImageView) findViewById(R.id.media_img);
        deletedMediaImage = (ImageView) findViewById(R.id.del_med_img);

        observerManager = new ObserverManager(this);
        errorLogger = new ExceptionLogger(this);

        sPref = new PreferenceStore(this);
        // Read-modify-write of the open counter; the default of 0 makes the first open store 1.
        sPref.editor.putInt("AppOpened", sPref.sharedPreferences.getInt("AppOpened", 0) + 1);
        sPref.editor.commit();

        // The first-launch flag defaults to true, so with no stored value the welcome screen opens
        // and this screen closes without asking for permission or loading any tile.
        if (sPref.sharedPreferences.getBoolean("IsFirstTimeLaunch", true)) {
            try {
                startActivity(new Intent(MainActivity.this, WelcomeActivity.class));
                finish();
            } catch (Exception ex) {
                int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
                errorLogger.logException(getClass().getSimpleName() + ":: Line no." + lineNo + "::" + ex.toString());
            }
            // Runs even when starting the welcome screen throws, so this screen still closes on
            // that path.
            finish();
        } else {

            boolean hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!hasStoragePermission) {

                // Pick the dialog type: "DG" when the permission was denied or asked for before,
                // "NG" otherwise
                String DIALOG_TYPE;
                String alertMessage = "";

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    // The platform returns true only after the user has denied the request at
                    // least once without choosing not to be asked again. After "don't ask again"
                    // a request returns at once, so once asked the settings page is opened too.
                    // Only "DG" puts the explanation into the dialog; "NG" shows the title alone.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || sPref.sharedPreferences.getBoolean("StoragePermissionAsked", false)) {
                        alertMessage = "You have denied the permission for the first time, please click 'Ok' to go to application settings and provide storage permission from there";
                        DIALOG_TYPE = "DG";
                    } else {
                        alertMessage = "";
                        DIALOG_TYPE = "NG";
                    }

                } else {
                    DIALOG_TYPE = "GG";
                }

                // Both buttons get listeners that receive this activity; the positive one also
                // receives the dialog type chosen above.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                builder.setTitle("Provide permissions for accessing media and statuses");
                if ("DG".equals(DIALOG_TYPE)) {
                    builder.setMessage(alertMessage);
                }
                builder.setNegativeButton("cancel", new CancelPermissionListener(this));
                builder.setPositiveButton("Ok", new PermissionSettingsListener(this, DIALOG_TYPE));
                // A dialog shown on an activity that is already finishing can fail because its
                // window is going away, so it is skipped then.
                if(!isFinishing()){
                    builder.show();
                }
            } else {
                // With the permission held, the observers start before the tiles are filled.
                observerManager.startObservers();
                loadThumbnails();
            }
        }

        // Runs on every path through onCreate, including the first-launch one that has already
        // called finish(). It scans only packages without the system flag and stores in
        // "ChatBinInstalled" whether the package named below is among them.
        PackageManager pm = getPackageManager();
        List<PackageInfo> packages=pm.getInstalledPackages(0);
        boolean exists = false;
        for (int i=0; i< packages.size(); i++){

            ApplicationInfo appInfo = packages.get(i).applicationInfo;

            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

                String name= appInfo.packageName;
                if(name.equals("com.quavoza.chatbin")){
                    exists = true;
                    break;
                }
            }
        }
        sPref.editor.putBoolean("ChatBinInstalled", exists);
        sPref.editor.commit();

        // Registered on every path and removed in onDestroy, so the pair stays balanced even when
        // the activity finishes at once.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("update"));

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            startActivity(new Intent(MainActivity.this, AdminSettingsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // openGallery sets this flag before leaving, so coming back from the gallery refills
            // the tiles once and clears it. A flag left set by an earlier run makes the first
            // onResume load the tiles a second time right after onCreate.
            if(sPref.sharedPreferences.getBoolean("FromActivity", false)) {
                loadThumbnails();
                sPref.editor.putBoolean("FromActivity", false);
                sPref.editor.commit();
            }
        } catch (Exception ex) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            errorLogger.logException(getClass().getSimpleName() + ":: Line no." + lineNo + "::" + ex.toString());
        }
    }


    /**
     * Each local "update" broadcast refills all four tiles, whatever extras it carries.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String part = intent.getStringExtra("part");

                loadThumbnails();

            } catch(IllegalStateException ex) {
                int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
                errorLogger.logException(this.getClass().getSimpleName() + ":: Line no." + lineNo + "::" + ex.toString());
            } catch(Exception ex) {
                int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
                errorLogger.logException(getClass().getSimpleName() + ":: Line no." + lineNo + "::" + ex.toString());
            }
        }
    };

    /**
     * Opens the gallery only for a non-empty list and puts only the title into the intent. It sets
     * "FromActivity" first so onResume refills the tiles on return. An empty list shows a toast,
     * and a null list throws inside the try and is only logged.
     */
    public static void openGallery(MainActivity activity, ArrayList<MediaItem> dataList, String title) {
        try {
            if (dataList.size() > 0) {
                Intent intent = new Intent(activity, GalleryActivity.class);
                intent.putExtra("title", title);

                activity.sPref.editor.putBoolean("FromActivity", true);
                activity.sPref.editor.commit();
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, "Nothing to see here", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            activity.errorLogger.logException(activity.getClass().getSimpleName() + ":: Line no." + lineNo + "::" + ex.toString());
        }
    }

    /**
     * Each tile has its own try block, so a failure in one does not stop the others. In each, the
     * first list item becomes the preview and an empty list shows the app icon instead. The click
     * listener is set last, so a tile whose lookup throws keeps whatever listener it had before,
     * or none.
     */
    public final void loadThumbnails() {

        // Appending an empty string turns the File into its path string, from which a new File is
        // built.
        File statusFolder = new File(Environment.getExternalStoragePublicDirectory(STATUS_FILE_PATH) + "");
        try {
            whatsAppStatuses = MediaFinder.getMediaInFolder(statusFolder);
            if (whatsAppStatuses.size() > 0) {
                loadThumbnail(whatsAppStatuses.get(0), statusImage);
            } else {
                Drawable src = getResources().getDrawable(R.drawable.web_hi_res_512);
                RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                        .load(src);
                requestBuilder.thumbnail(0.5f);
                requestBuilder.into(statusImage);
            }
            statusImage.setOnClickListener(new StatusClickListener(this));
        } catch (Exception ex) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            errorLogger.logException(getClass().getSimpleName() + ":: Line no." + lineNo + "::" + ex.toString());
        }

        // The same variable is reused for the saved-status folder, and the same empty-list
        // fallback applies.
        statusFolder = new File(Environment.getExternalStoragePublicDirectory(CHATBIN_STATUS_PATH) + "");
        try {
            chatBinStatuses = MediaFinder.getMediaInFolder(statusFolder);
            if (chatBinStatuses.size() > 0) {
                loadThumbnail(chatBinStatuses.get(0), savedStatusImage);
            } else {
                Drawable src = getResources().getDrawable(R.drawable.web_hi_res_512);
                RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                        .load(src);
                requestBuilder.thumbnail(0.5f);
                requestBuilder.into(savedStatusImage);
            }
            savedStatusImage.setOnClickListener(new SavedStatusClickListener(this));
        } catch (Exception ex) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            errorLogger.logException(getClass().getSimpleName() + ":: Line no." + lineNo + "::" + ex.toString());
        }


        try {
            // The media and deleted-media tiles take their lists from MediaFinder without a folder
            // argument.
            mediaItems = MediaFinder.getWhatsAppMedia();
            if (mediaItems.size() > 0) {
                loadThumbnail(mediaItems.get(0), mediaImage);
            } else {
                Drawable src = getResources().getDrawable(R.drawable.web_hi_res_512);
                RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                        .load(src);
                requestBuilder.thumbnail(0.5f);
                requestBuilder.into(mediaImage);
            }
            mediaImage.setOnClickListener(new MediaClickListener(this));
        } catch (Exception ex) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            errorLogger.logException(getClass().getSimpleName() + ":: Line no." + lineNo + "::" + ex.toString());
        }

        try {
            deletedMediaItems = MediaFinder.getDeletedMedia();
            if (deletedMediaItems.size() > 0) {
                loadThumbnail(deletedMediaItems.get(0), deletedMediaImage);
            } else {
                Drawable src = getResources().getDrawable(R.drawable.web_hi_res_512);
                RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                        .load(src);
                requestBuilder.thumbnail(0.5f);
                requestBuilder.into(deletedMediaImage);
            }
            deletedMediaImage.setOnClickListener(new DeletedMediaClickListener(this));
        } catch (Exception ex) {
            int lineNo = Thread.currentThread().getStackTrace()[2].getLineNumber();
            errorLogger.logException(getClass().getSimpleName() + ":: Line no." + lineNo + "::" + ex.toString());
        }

    }

    /**
     * Chooses the preview by the item's folder name: images and stickers load the file itself,
     * videos and animated gifs a small frame, and any other name, including null, an icon.
     */
    public void loadThumbnail(MediaItem mediaItem, ImageView target) {

        String folder = mediaItem.folder;
        String path = mediaItem.path;

        // Show the local file as image.
        if ("Images".equals(folder) || "Stickers".equals(folder)) {
            Uri imageUri = Uri.fromFile(new File(path));
            RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                    .load(imageUri);
            requestBuilder.thumbnail(0.5f);
            requestBuilder.into(target);
        } else if ("Video".equals(folder) || "Animated Gifs".equals(folder)) {

            // Show video preview as image.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
            // createVideoThumbnail builds the frame in memory before Glide runs, and it can return
            // null for a file it cannot read; disk caching is turned off for this bitmap.
            RequestBuilder<Bitmap> requestBuilder = Glide.with(this)
                    .asBitmap();
            requestBuilder.load(bitmap);

            RequestBuilder<Bitmap> requestBuilder1 = requestBuilder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
            requestBuilder1.thumbnail(0.5f);
            requestBuilder1.into(target);

        } else {
            // empty_folder is the fallback that Audio, Voice Notes and Documents replace. Example:
            // folder "Documents" shows ic_type_doc, while a folder named "Other" keeps
            // empty_folder.
            Drawable src = getResources().getDrawable(R.drawable.empty_folder);

            if ("Audio".equals(folder)) {
                src = getResources().getDrawable(R.drawable.ic_type_audio);
            } else if ("Voice Notes".equals(folder)) {
                src = getResources().getDrawable(R.drawable.ic_type_voice);
            } else if ("Documents".equals(folder)) {
                src = getResources().getDrawable(R.drawable.ic_type_doc);
            }

            RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                    .load(src);
            requestBuilder.thumbnail(0.5f);
            requestBuilder.into(target);
        }

    }

    //Banner Ad Override methods
    @Override
    public void onBannerLoaded(@NonNull MoPubView banner) {
        // Each banner callback passes this activity and the banner, plus the error code on
        // failure, on to BannerAdCallbacks unchanged.
        BannerAdCallbacks.onBannerLoaded(this, banner);
    }

    @Override
    public void onBannerCollapsed(@NonNull MoPubView banner) {
        BannerAdCallbacks.onBannerCollapsed(this, banner);

    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        BannerAdCallbacks.onBannerFailed(this, banner, errorCode);

    }

    @Override
    public void onBannerClicked(@NonNull MoPubView banner) {
        BannerAdCallbacks.onBannerClicked(this, banner);

    }

    @Override
    public void onBannerExpanded(@NonNull MoPubView banner) {
        BannerAdCallbacks.onBannerExpanded(this, banner);

    }
}
