/*
 * Builds lists of MediaItem records from files on external storage, each holding the absolute
 * path, last-modified time and a short folder label. getDeletedMedia reads hidden per-category
 * folders under ChatBin/.Deleted, and getWhatsAppMedia reads the category folders under
 * WhatsApp/Media. getMediaInFolder reads one given folder and labels each file Images or Video by
 * its guessed MIME type. All three skip subdirectories and any path containing .nomedia, and they
 * return whatever was collected instead of throwing when an exception occurs; the first two sort
 * their combined result newest first.
 */
package app.control;

import android.os.Environment;

import app.model.MediaItem;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class MediaFinder {
    /**
     * Each entry is used twice: the full name is a subfolder of WhatsApp/Media, and the name with
     * "WhatsApp " removed, such as "Voice Notes", becomes the item label and, after a leading dot,
     * the hidden folder name under ChatBin/.Deleted.
     */
    public static String[] whatsappFolders = {"WhatsApp Images", "WhatsApp Video", "WhatsApp Animated Gifs", "WhatsApp Audio",
            "WhatsApp Stickers", "WhatsApp Voice Notes", "WhatsApp Documents"};

    public static ArrayList<MediaItem> getDeletedMedia(){
        ArrayList<MediaItem> filteredslides = new ArrayList<>();
        try{
            for (String folderName : whatsappFolders) {
                String formattedStr = folderName.replace("WhatsApp ", "");
                // For "WhatsApp Images" this resolves to ChatBin/.Deleted/.Images under the public
                // external storage root.
                File mediaFolder = new File(String.valueOf(Environment.getExternalStoragePublicDirectory("ChatBin/" + ".Deleted" + "/" + "." + formattedStr)));
                if (mediaFolder.isDirectory()) {
                    // listFiles returns null when the path cannot be listed, which this check
                    // guards against before the folder is read again below.
                    if (mediaFolder.listFiles() != null) {
                        File[] files = mediaFolder.listFiles();
                        if (files != null && files.length > 0) {
                            // Arrays.asList is backed by the array, so sorting the list reorders
                            // files itself; the comparator puts newer files first.
                            Collections.sort(Arrays.asList(files), new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    long diff = ((File) o2).lastModified() - ((File) o1).lastModified();
                                    // The sign of the long difference is returned instead of
                                    // casting it to int, which could overflow; with o2 at 2000 and
                                    // o1 at 1000, diff is 1000 and the result 1 places o1 after
                                    // o2.
                                    return diff > 0L ? 1 : diff == 0L ? 0 : -1;
                                }
                            });
                        }
                        for (int i = 0; i < files.length; i++) {
                            if (files[i] != null) {
                                if (!files[i].isDirectory()) {
                                    // Marker files named .nomedia, and any file whose path
                                    // contains that text, are left out of the result.
                                    if (!files[i].getAbsolutePath().contains(".nomedia")) {
                                        MediaItem mediaItem = new MediaItem();
                                        mediaItem.timestamp = files[i].lastModified();
                                        mediaItem.path = String.valueOf(files[i].getAbsoluteFile());
                                        mediaItem.folder = formattedStr;
                                        filteredslides.add(mediaItem);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        // Merges all categories into one newest-first list, so a Video file modified at 5000 comes
        // before an Images file modified at 3000.
        Collections.sort(filteredslides, new Comparator<MediaItem>() {
            public int compare(MediaItem o1, MediaItem o2) {
                long diff = o2.timestamp - o1.timestamp;
                return diff > 0L ? 1 : diff == 0L ? 0 : -1;
            }
        });
        }
        catch (Exception e) {
            // On any exception the items gathered so far are returned, unsorted if the failure
            // came before the final sort.
            int ln = Thread.currentThread().getStackTrace()[2].getLineNumber();
        }
        return filteredslides;

    }

    /**
     * Walks the live WhatsApp/Media category folders the same way getDeletedMedia walks the hidden
     * ones, labelling each item with the stripped folder name.
     */
    public static ArrayList<MediaItem> getWhatsAppMedia(){
        ArrayList<MediaItem> filteredslides = new ArrayList<>();
        try{
            for (String folderName : whatsappFolders) {
                File mediaFolder = new File(String.valueOf(Environment.getExternalStoragePublicDirectory("WhatsApp/Media" + "/" + folderName )));
                String formattedStr = folderName.replace("WhatsApp ", "");
                    if (formattedStr.equals("Voice Notes")) {
                        // Voice notes are kept in a subfolder named by year and week
                        Calendar today_c = Calendar.getInstance();
                        String cdate = "";
                        // Starting from an empty string makes + join the two ints as text instead
                        // of adding them; week 7 gives the year digits followed by 7 with no zero
                        // padding, and the week number follows the device locale's calendar rules.
                        cdate = cdate + today_c.get(Calendar.YEAR) + today_c.get(Calendar.WEEK_OF_YEAR);
                        mediaFolder = new File(String.valueOf(Environment.getExternalStoragePublicDirectory("WhatsApp/Media" + "/" + folderName + "/" + cdate)));
                    }
                if (mediaFolder.isDirectory()) {
                    if (mediaFolder.listFiles() != null) {
                        File[] files = mediaFolder.listFiles();
                        if (files != null && files.length > 0) {
                            Collections.sort(Arrays.asList(files), new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    long diff = ((File) o2).lastModified() - ((File) o1).lastModified();
                                    return diff > 0L ? 1 : diff == 0L ? 0 : -1;
                                }
                            });
                        }
                        for (int i = 0; i < files.length; i++) {
                            if (files[i] != null) {
                                if (!files[i].isDirectory()) {
                                    if (!files[i].getAbsolutePath().contains(".nomedia")) {
                                        MediaItem mediaItem = new MediaItem();
                                        mediaItem.timestamp = files[i].lastModified();
                                        mediaItem.path = String.valueOf(files[i].getAbsoluteFile());
                                        mediaItem.folder = formattedStr;
                                        filteredslides.add(mediaItem);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The combined list is re-sorted so items from different folders interleave by
            // modification time, newest first.
            Collections.sort(filteredslides, new Comparator<MediaItem>() {
                public int compare(MediaItem o1, MediaItem o2) {
                    long diff = o2.timestamp - o1.timestamp;
                    return diff > 0L ? 1 : diff == 0L ? 0 : -1;
                }
            });
        }
        catch (Exception e) {
            int ln = Thread.currentThread().getStackTrace()[2].getLineNumber();
        }
        return filteredslides;

    }

    /**
     * Lists one folder without recursion; files stays an empty array when the path is not a
     * directory, so the result is then empty.
     */
    public static ArrayList<MediaItem> getMediaInFolder(File mediaFolder){
        ArrayList<MediaItem> filteredslides = new ArrayList<>();
        try{
            File[] files = new File[0];
            if (mediaFolder.isDirectory()) {
                if (mediaFolder.listFiles() != null) {
                    files = mediaFolder.listFiles();
                    if (files != null && files.length > 0) {
                        // This newest-first order is the order of the returned list, since there
                        // is no final sort here.
                        Collections.sort(Arrays.asList(files), new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                long diff = ((File) o2).lastModified() - ((File) o1).lastModified();
                                return diff > 0L ? 1 : diff == 0L ? 0 : -1;
                            }
                        });
                    }
                }
            }
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i] != null) {
                        if (!files[i].isDirectory()) {
                            if (!files[i].getAbsolutePath().contains(".nomedia")) {
                                MediaItem mediaItem = new MediaItem();
                                // guessContentTypeFromName looks only at the extension: a.jpg
                                // gives image/jpeg and is labelled Images, while an unknown
                                // extension gives null and, like every non-image type, is labelled
                                // Video.
                                String mimeType = URLConnection.guessContentTypeFromName(String.valueOf(files[i].getAbsoluteFile()));
                                boolean isImage = mimeType != null && mimeType.startsWith("image");
                                if (isImage){
                                    mediaItem.timestamp = files[i].lastModified();
                                    mediaItem.path = String.valueOf(files[i].getAbsoluteFile());
                                    mediaItem.folder = "Images";
                                    filteredslides.add(mediaItem);
                                } else {
                                    mediaItem.timestamp = files[i].lastModified();
                                    mediaItem.path = String.valueOf(files[i].getAbsoluteFile());
                                    mediaItem.folder = "Video";
                                    filteredslides.add(mediaItem);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            int ln = Thread.currentThread().getStackTrace()[2].getLineNumber();
        }
        return filteredslides;
    }

}
