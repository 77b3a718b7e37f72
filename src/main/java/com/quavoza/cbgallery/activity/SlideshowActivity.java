package com.quavoza.cbgallery.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.quavoza.cbgallery.R;

import media.util.MediaUtils;
import app.ads.AdSdkInitializer;
import app.ads.BannerAdCallbacks;
import app.ads.BannerAdManager;
import app.ads.MoPubBannerListener;
import app.control.ExceptionLogger;
import app.gallery.adapter.PreviewPagerAdapter;
import app.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Full-screen pager over the media list passed in the intent, with share, an optional download and
 * a banner ad.
 */
public class SlideshowActivity extends AppCompatActivity implements MoPubBannerListener {

    public static final int NO_FLAG = 0x00000000;

    public ExceptionLogger exceptionLogger;
    public PreviewPagerAdapter adapter;
    public ArrayList<MediaItem> images;
    public String title;
    public TextView countLabel;
    public ImageView shareButton, downloadButton;
    public ViewPager viewPager;

    // Banner Ad Integration
    public MoPubView adView;
    public RelativeLayout bannerContainer;
    public LinearLayout mNativeAdUnit;
    public RelativeLayout adChoicesContainer;
    public BannerAdManager adManager;

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrollStateChanged(int state) {}

        // This method will be invoked when the current page is scrolled
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        public void onPageSelected(int position) {
            showPage(position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_slideshow);

        viewPager = findViewById(R.id.viewpager);
        countLabel = findViewById(R.id.lbl_count);
        downloadButton = findViewById(R.id.download);
        shareButton = findViewById(R.id.share);

        exceptionLogger = new ExceptionLogger(this);

        // Handle the intent here..
        // Determines recieving position and media list
        // Registers page change listener
        // initiates adapter and assign media
        bannerContainer = findViewById(R.id.banner);
        adView = findViewById(R.id.adview);

        // Banner Ad Integration
        AdSdkInitializer.initialize(this);
        adManager = new BannerAdManager(this, bannerContainer, adView);
        mNativeAdUnit = (LinearLayout) getLayoutInflater().inflate(R.layout.native_banner_ad_unit, bannerContainer, false);
        adChoicesContainer = mNativeAdUnit.findViewById(R.id.ad_choices_container_b);
        adManager.loadBannerAd(mNativeAdUnit,adChoicesContainer);

        try {

            // Without extras nothing is set up and images stays null, so showPage is never called.
            if(getIntent().getExtras() != null)
            {
                startPosition = getIntent().getIntExtra("position", 0);
                // Expects the extras "position", "images" (a serializable list of MediaItem) and
                // "title".
                images = (ArrayList<MediaItem>)getIntent().getSerializableExtra("images");
                title = getIntent().getExtras().getString("title");

                // Download shows only for the "Status" title; a null title keeps the layout's own
                // visibility.
                if(title!=null){
                    if("Status".equals(title)){
                        downloadButton.setVisibility(View.VISIBLE);
                    } else {
                        downloadButton.setVisibility(View.GONE);
                    }
                }
                adapter = new PreviewPagerAdapter(this, images);
                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(pageChangeListener);

                viewPager.setCurrentItem(startPosition, false);

                // Called directly because setting the current item reports no selection when the
                // pager is already on that page, as it is for position 0.
                showPage(startPosition);
            }

        } catch (Exception ex) {
            int lineNo = ex.getStackTrace()[0].getLineNumber();
            exceptionLogger.logException(getClass().getSimpleName() + ":: Line no." + lineNo + "::" + ex.toString());
        }
    }

    public int startPosition = 0;
    /**
     * -1 means no page has been shown yet, so the first skip always moves forward.
     */
    public int lastPosition = -1;

    public final void showPage(int position)
    {
        try {
            // The count is one-based: position 2 of five items reads "3 of 5".
            countLabel.setText((position+1) + " of " + images.size());

            final MediaItem item = images.get(position);

            // Both listeners are replaced on every page so they act on the current page's item.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Example: ".../Media/.Statuses/a.jpg" splits into ".../Media/." and
                        // "a.jpg", and "Statuses/" is added back to form the source folder. A path
                        // without "Statuses/" yields one part, so pathName[1] throws and the user
                        // is told the download failed.
                        String pathName[] = item.path.split("Statuses/", 2);
                        MediaUtils.copyFile(pathName[0].trim() +"Statuses/", pathName[1].trim(),
                                Environment.getExternalStoragePublicDirectory("ChatBin/Status")+"/", SlideshowActivity.this);
                        Toast.makeText(SlideshowActivity.this, "Downloaded to /ChatBin/Status/", Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception hex)
                    {
                        Calendar c = Calendar.getInstance();
                        System.out.println("issue => " + hex.toString() + " Current time => " + c.getTime());
                        Toast.makeText(SlideshowActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The authority must match a FileProvider declared as packageName +
                        // ".provider", and the file must lie under one of its configured paths;
                        // otherwise getUriForFile throws and the user is told it cannot be shared.
                        Uri fileUri = FileProvider.getUriForFile(
                                getApplicationContext(),
                                getPackageName() + ".provider",
                                new File(item.path));

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        shareIntent.setType(MediaUtils.getMimeType(item.path));

                        startActivity(Intent.createChooser(shareIntent, "Share "));
                    }
                    catch (Exception hex)
                    {
                        Calendar c = Calendar.getInstance();
                        System.out.println("issue => " + hex.toString() + " Current time => " + c.getTime());
                        Toast.makeText(SlideshowActivity.this, "This file cannot be shared", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            String folder = images.get(position).folder;

            // If the current media is image then there is no syncronization required
            // Otherwise validate the folder change by validating trend of scrolling, For example
            // back transition likely to be from next to previous
            // forward transition likely t be from previous to next
            if(isVisual(folder))
            {
                lastPosition = position;
            } else {
                // Worked numbers with five items: back from 3 lands on 2, back at 0 goes to 1,
                // forward at 4 goes to 3. lastPosition is set before setCurrentItem, which
                // reenters showPage through the listener. A run of non-visual items therefore
                // keeps skipping the same way until an edge turns it.
                boolean backSwipe = lastPosition > position;
                lastPosition = position;

                // With no image or video in the list the skipping would turn at both edges for
                // ever, so each page is shown as it is.
                boolean anyVisual = false;
                for (MediaItem each : images) {
                    anyVisual = anyVisual || isVisual(each.folder);
                }
                if (!anyVisual) {
                    return;
                }

                if (backSwipe) {
                    position = position == 0 ? 1 : position - 1;
                } else {
                    position = position == (images.size() - 1) ? position - 1 : position + 1;
                }

                viewPager.setCurrentItem(position);
            }
        } catch (Exception ex) {
            int lineNo = ex.getStackTrace()[0].getLineNumber();
            exceptionLogger.logException(getClass().getSimpleName() + ":: Line no." + lineNo + "::" + ex.toString());
        }

    }

    /**
     * Images, stickers, videos and animated gifs are shown; the other folders are skipped.
     */
    public static boolean isVisual(String folder) {
        return "Images".equals(folder) || "Stickers".equals(folder) ||
                "Video".equals(folder) || "Animated Gifs".equals(folder);
    }

    //Banner Ad Override methods
    @Override
    public void onBannerLoaded(@NonNull MoPubView banner) {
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
