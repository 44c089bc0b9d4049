/*
 * Wraps one drawable resource id, fixed when made, for an entry of the frame list.
 */
package dalritia.photovideo.editor.Model;

/**
 * One entry of the preview's frame list: the drawable laid over the preview.
 */
public class ThemeItem {
    private final int drawableId;

    public ThemeItem(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
