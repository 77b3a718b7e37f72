package app.gallery.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.quavoza.cbgallery.R;
import com.quavoza.cbgallery.helper.TouchImageView;

import app.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

/**
 * One page per item: images and stickers zoom in a TouchImageView, videos and animated gifs play
 * in a VideoView, and the rest show their type icon (SlideshowActivity skips past those when the
 * list also holds an image or a video).
 */
public class PreviewPagerAdapter extends PagerAdapter {

    public final Activity activity;
    public final ArrayList<MediaItem> items;

    public PreviewPagerAdapter(Activity activity, ArrayList<MediaItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * The picture shown for an item that is neither an image nor a video.
     */
    public static int typeIcon(String folder) {
        if ("Audio".equals(folder)) {
            return R.drawable.ic_type_audio;
        } else if ("Voice Notes".equals(folder)) {
            return R.drawable.ic_type_voice;
        } else if ("Documents".equals(folder)) {
            return R.drawable.ic_type_doc;
        }
        return R.drawable.empty_folder;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MediaItem item = items.get(position);
        View page;
        if ("Images".equals(item.folder) || "Stickers".equals(item.folder)) {
            TouchImageView image = new TouchImageView(activity);
            Glide.with(activity).load(Uri.fromFile(new File(item.path))).into(image);
            page = image;
        } else if ("Video".equals(item.folder) || "Animated Gifs".equals(item.folder)) {
            VideoView video = new VideoView(activity);
            MediaController controller = new MediaController(activity);
            controller.setAnchorView(video);
            video.setMediaController(controller);
            video.setVideoPath(item.path);
            page = video;
        } else {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(typeIcon(item.folder));
            page = icon;
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
