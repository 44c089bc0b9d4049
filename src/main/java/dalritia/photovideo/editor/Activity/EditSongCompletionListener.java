/*
 * MediaPlayer completion callback that hands control to the activity's stopPlayback once the
 * player reaches the end of its media.
 */
package dalritia.photovideo.editor.Activity;

import android.media.MediaPlayer;

class EditSongCompletionListener implements MediaPlayer.OnCompletionListener {
    final EditSongActivity activity;

    EditSongCompletionListener(EditSongActivity editSongActivity){
        this.activity = editSongActivity;
    }


    /**
     * The method is synchronized on this listener instance, so it does not serialise calls with
     * any other object.
     */
    @Override
    public synchronized void onCompletion(MediaPlayer mediaPlayer) {

        activity.stopPlayback();

    }
}
