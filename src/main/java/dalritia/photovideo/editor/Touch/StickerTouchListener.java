/*
 * Called by ZoomTouchListener at each new touch to drop the sticker selection.
 */
package dalritia.photovideo.editor.Touch;

public interface StickerTouchListener {
    void clearSelection();
}
