/*
 * Robolectric tests of GalleryActivity and SlideshowActivity working as a pair. The helpers write
 * small files into public storage folders with set modification times, open the gallery under a
 * title extra, tap a grid item and start the slideshow from the intent the gallery queued. Along
 * the way they check that the position, the item list and the title pass through. The tests then
 * check newest-first order, the count label, share and download for statuses, and how the pager
 * moves past items that are neither images nor videos.
 */
package com.quavoza.cbgallery.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import app.model.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Writes the file's own name as its content so a copy can be compared byte for byte, and sets
     * the modification time that decides the listing order.
     */
    static File file(String dir, String name, long time) throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(dir);
        // The result is ignored, since mkdirs returns false when the folder already exists.
        folder.mkdirs();
        File f = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(name.getBytes());
        }
        // Explicit times fix the expected order: a larger value is newer and is listed earlier.
        f.setLastModified(time);
        return f;
    }

    /** Opens the gallery under a title, taps an item and starts the slideshow it asks for. */
    static SlideshowActivity open(String title, int position) {
        Intent start = new Intent().putExtra("title", title);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, start).setup().get();
        gallery.grid.performItemClick(gallery.grid.getAdapter().getView(position, null, gallery.grid), position, position);
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SlideshowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(position, next.getIntExtra("position", -1));
        // The whole list travels to the slideshow as a serializable extra, so the slideshow holds
        // the gallery's items in the same order.
        assertEquals(gallery.items, next.getSerializableExtra("images"));
        assertEquals(title, next.getStringExtra("title"));
        // The slideshow is built from the exact intent the gallery produced, so it sees what a
        // real start would carry.
        return Robolectric.buildActivity(SlideshowActivity.class, next).setup().get();
    }

    static String[] names(ArrayList<MediaItem> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            // Each entry becomes file name, colon and folder label, e.g. b.jpg:Images, so one
            // array checks both order and labelling.
            names[i] = new File(items.get(i).path).getName() + ":" + items.get(i).folder;
        }
        return names;
    }

    @Test
    public void statusGalleryListsNewestFirstAndSlideshowSharesAndDownloads() throws IOException {
        String statuses = "WhatsApp/Media/.Statuses";
        file(statuses, "a.jpg", 1_000_000L);
        File b = file(statuses, "b.jpg", 2_000_000L);
        file(statuses, "clip.mp3", 3_000_000L);

        // Times of 3, 2 and 1 million sort the files as clip.mp3, b.jpg, a.jpg, so position 1 is
        // b.jpg.
        SlideshowActivity show = open("Status", 1);

        // getMediaInFolder labels everything that is not an image "Video", so the mp3 counts as visual
        assertArrayEquals(new String[] {"clip.mp3:Video", "b.jpg:Images", "a.jpg:Images"}, names(show.images));
        // The label counts from one, so index 1 reads 2 of 3.
        assertEquals("2 of 3", show.countLabel.getText().toString());
        assertEquals(1, show.viewPager.getCurrentItem());
        // Download is offered in the Status slideshow; the Media slideshow below hides it.
        assertEquals(View.VISIBLE, show.downloadButton.getVisibility());

        // On a device the public folders lie under the external storage root that the provider's
        // external-path serves; Robolectric keeps the two apart unless told.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Share wraps an ACTION_SEND with the JPEG type in a chooser and passes a content URI from
        // the app's FileProvider whose path ends with the file's place under the storage root.
        show.shareButton.performClick();
        Intent chooser = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.quavoza.cbgallery.provider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("/WhatsApp/Media/.Statuses/b.jpg"));

        // Download copies the current item into ChatBin/Status under the public storage root, and
        // the toast names that folder relative to the root.
        show.downloadButton.performClick();
        File copy = new File(Environment.getExternalStoragePublicDirectory("ChatBin/Status"), "b.jpg");
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("Downloaded to /ChatBin/Status/", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slideshowSkipsNonVisualItemsBothWaysAndHidesDownload() throws IOException {
        file("WhatsApp/Media/WhatsApp Images", "old.jpg", 1_000_000L);
        file("WhatsApp/Media/WhatsApp Audio", "song.mp3", 2_000_000L);
        file("WhatsApp/Media/WhatsApp Images", "new.jpg", 3_000_000L);

        SlideshowActivity show = open("Media", 0);

        // Order follows time across folders, and the audio file keeps its Audio label, unlike the
        // status gallery, which labels every non-image Video.
        assertArrayEquals(new String[] {"new.jpg:Images", "song.mp3:Audio", "old.jpg:Images"}, names(show.images));
        assertEquals("1 of 3", show.countLabel.getText().toString());
        assertEquals(View.GONE, show.downloadButton.getVisibility());

        // Asking for page 1 lands on page 2: the audio item at index 1 is skipped in the direction
        // of travel, here forward from 0.
        show.viewPager.setCurrentItem(1);
        assertEquals(2, show.viewPager.getCurrentItem());
        assertEquals("3 of 3", show.countLabel.getText().toString());

        // From page 2 the same request moves backward, skips index 1 the other way and lands on 0.
        show.viewPager.setCurrentItem(1);
        assertEquals(0, show.viewPager.getCurrentItem());
        assertEquals("1 of 3", show.countLabel.getText().toString());
    }

    @Test
    public void slideshowOfOnlyNonVisualItemsShowsEachPage() throws IOException {
        file("WhatsApp/Media/WhatsApp Audio", "a.mp3", 1_000_000L);
        file("WhatsApp/Media/WhatsApp Audio", "b.mp3", 2_000_000L);

        SlideshowActivity show = open("Media", 0);

        // When every item is non-visual there is nothing to skip to, so the pager stays on the
        // page that was asked for.
        assertEquals(0, show.viewPager.getCurrentItem());
        show.viewPager.setCurrentItem(1);
        assertEquals(1, show.viewPager.getCurrentItem());
        assertEquals("2 of 2", show.countLabel.getText().toString());
    }
}
