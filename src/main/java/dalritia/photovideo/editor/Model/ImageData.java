/*
 * Stores a photo's path and folder; type starts at 2, a photo, so only spacers need setType(1).
 */
package dalritia.photovideo.editor.Model;

/**
 * One selected photo (type 2), or a spacer at either end of a photo strip (type 1).
 */
public class ImageData {
    public String imagePath;
    public String folderName;
    private int type = 2;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
