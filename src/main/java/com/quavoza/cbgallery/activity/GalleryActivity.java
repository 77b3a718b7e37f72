/*
 * Shows a grid of media previews for the title passed in the intent and opens the slideshow on a
 * tap. onCreate reads the title, sets it on the toolbar and loads the list through findItems. It
 * then backs the grid with an adapter whose cells come from showPreview. A tapped position, the
 * list and the title go on to SlideshowActivity. findItems chooses by plain string matches on the
 * tile title, and showPreview chooses by matches on each item's folder.
 */
package com.quavoza.cbgallery.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.quavoza.cbgallery.R;

import app.control.MediaFinder;
import app.gallery.adapter.PreviewPagerAdapter;
import app.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

/**
 * One tile's items, newest first, under its title. Only the title travels in the intent, so the
 * list is read again here by title; tapping an item opens the slideshow on it.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate and shared by the grid adapter and the click listener, so a
     * slideshow position always indexes the list the grid shows.
     */
    public ArrayList<MediaItem> items;
    public String title;
    public GridView grid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        title = getIntent().getStringExtra("title");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);

        // A missing title extra gives null, which matches no named title, so the deleted media
        // list is shown.
        items = findItems(title);
        grid = findViewById(R.id.grid);
        // Resource id 0 is never inflated because getView is overridden. Recycled views are cast
        // to ImageView, so item_gallery's root must be one.
        grid.setAdapter(new ArrayAdapter<MediaItem>(this, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView preview = convertView != null ? (ImageView) convertView
                        : (ImageView) getLayoutInflater().inflate(R.layout.item_gallery, parent, false);
                showPreview(getItem(position), preview);
                return preview;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GalleryActivity.this, SlideshowActivity.class);
                // The position is the tapped item's index in items; for example, the third cell
                // sends 2.
                intent.putExtra("position", position);
                intent.putExtra("images", items);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });
    }

    /**
     * By the titles that the home screen's tile listeners pass.
     */
    public static ArrayList<MediaItem> findItems(String title) {
        if ("Status".equals(title)) {
            // Appending an empty string turns the File into its path. With the title Status, this
            // is WhatsApp/Media/.Statuses under the external storage root.
            return MediaFinder.getMediaInFolder(new File(Environment.getExternalStoragePublicDirectory("WhatsApp/Media/.Statuses") + ""));
        } else if ("Saved Status".equals(title)) {
            return MediaFinder.getMediaInFolder(new File(Environment.getExternalStoragePublicDirectory("ChatBin/Status") + ""));
        } else if ("Media".equals(title)) {
            return MediaFinder.getWhatsAppMedia();
        }
        return MediaFinder.getDeletedMedia();
    }

    /**
     * Images and stickers as pictures, videos by a frame, the rest by their type icon.
     */
    public void showPreview(MediaItem item, ImageView preview) {
        if ("Images".equals(item.folder) || "Stickers".equals(item.folder)) {
            Glide.with(this).load(Uri.fromFile(new File(item.path))).into(preview);
        } else if ("Video".equals(item.folder) || "Animated Gifs".equals(item.folder)) {
            // Videos and animated gifs get a micro-sized frame read from the file itself, which
            // Glide then shows.
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(item.path, MediaStore.Video.Thumbnails.MICRO_KIND);
            Glide.with(this).load(frame).into(preview);
        } else {
            preview.setImageResource(PreviewPagerAdapter.typeIcon(item.folder));
        }
    }
}
