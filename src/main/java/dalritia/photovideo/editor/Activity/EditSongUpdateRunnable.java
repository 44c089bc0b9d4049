package dalritia.photovideo.editor.Activity;

/**
 * Polling loop that refreshes the time fields every 100 ms.
 */
class EditSongUpdateRunnable implements Runnable {
    final EditSongActivity activity;

    EditSongUpdateRunnable(EditSongActivity editSongActivity){
        this.activity = editSongActivity;
    }
    @Override
    public void run() {
        // Skips focused fields so typing is not overwritten. savedStartPos holds the last start
        // value shown.
        if (activity.startPos != activity.savedStartPos && !activity.startText.hasFocus()) {
            activity.startText.setText(activity.formatTime(activity.startPos));
            activity.savedStartPos = activity.startPos;
        }
        // savedEndPos holds the last end value shown.
        if (activity.endPos != activity.savedEndPos && !activity.endText.hasFocus()) {
            activity.endText.setText(activity.formatTime(activity.endPos));
            activity.savedEndPos = activity.endPos;
        }
        // Reposts itself, so the loop runs until removed from the handler.
        activity.handler.postDelayed(activity.updateRunnable, 100L);
    }
}
