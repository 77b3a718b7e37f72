/*
 * Serializable record of one media file's path, folder label and modification timestamp.
 */
package app.model;

import java.io.Serializable;

public class MediaItem implements Serializable {

    public String path;
    public String folder;
    public long timestamp;
}
