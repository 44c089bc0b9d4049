/*
 * While playing, jumps the player back 5000 ms without going before playStartPos. Otherwise it
 * focuses the start marker and runs the activity's marker-focus handling.
 */
package dalritia.photovideo.editor.Activity;

import android.view.View;

class EditSongSeekBackListener  implements View.OnClickListener {
    final EditSongActivity activity;

    EditSongSeekBackListener(EditSongActivity editSongActivity){
        this.activity=editSongActivity;
    }
    @Override
    public void onClick(View v) {

        if(activity.isPlaying ){

            int new_pos = activity.mediaPlayer.getCurrentPosition() - 5000;
            // For example, at 3000 with playStartPos 1000, the new position 3000 - 5000 = -2000 is
            // clamped to 1000.
            if(new_pos < activity.playStartPos){
                new_pos = activity.playStartPos;
            }
            activity.mediaPlayer.seekTo(new_pos);
        }else{

            activity.startMarker.requestFocus();
            activity.onMarkerFocus(activity.startMarker);

        }

    }
}
