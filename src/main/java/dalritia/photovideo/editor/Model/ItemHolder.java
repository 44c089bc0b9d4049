/*
 * Pairs a sticker view with the index of the photo it sits on. The view and the index are fixed at
 * construction, and only the unsaved flag can change later, through setUnsaved.
 */
package dalritia.photovideo.editor.Model;

import android.view.View;

import JalvoMex.StickerView;

/**
 * One sticker view, the index of the photo it was added on, and whether the photo still has to be
 * saved with it.
 */
public class ItemHolder {
    private final StickerView view;
    private final int frameIndex;
    private boolean unsaved;

    /** The fourth argument is read by nobody. */
    public ItemHolder(StickerView view, int frameIndex, boolean unsaved, boolean unused) {
        this.view = view;
        this.frameIndex = frameIndex;
        this.unsaved = unsaved;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    /**
     * Returns the StickerView typed as a plain View.
     */
    public View getView() {
        return view;
    }
}
