/*
 * While playing, jumps the player forward 5000 ms, capped at playEndPos. Otherwise it focuses the
 * end marker and runs the activity's marker-focus handling.
 */
package dalritia.photovideo.editor.Activity;

import android.view.View;

class EditSongSeekForwardListener implements View.OnClickListener {
    final EditSongActivity activity;

    EditSongSeekForwardListener(EditSongActivity editSongActivity){
       this.activity = editSongActivity;
    }

    @Override
    public void onClick(View v) {
    if(activity.isPlaying) {
        int new_pos = activity.mediaPlayer.getCurrentPosition() + 5000;
        // For example, at 58000 with playEndPos 60000, the new position 63000 is capped at 60000.
        if(new_pos > activity.playEndPos){
            new_pos = activity.playEndPos;
        }
        activity.mediaPlayer.seekTo(new_pos);
    }else{
        activity.endMarker.requestFocus();
        activity.onMarkerFocus(activity.endMarker);
    }
    }
}
