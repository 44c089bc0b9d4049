/*
 * A plain record of one song with public fields; the accessors cover only some of them, and
 * nothing here checks or fills a field.
 */
package dalritia.photovideo.editor.Model;

/**
 * One song: a device row, an online list entry, a trimmed file or a theme's music.
 */
public class AudioItem {
    public long id;
    public String title;
    /**
     * CreateVideoService adds music only when this is non-null and the file exists.
     */
    public String path;
    public long duration;
    public String displayName;
    public String name;
    public String url;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** The song's file. */
    public String getPath() {
        return path;
    }
}
