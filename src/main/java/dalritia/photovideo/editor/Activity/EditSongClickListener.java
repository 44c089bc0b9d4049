/*
 * Click handler that starts playback in the activity from startPos, the start marker's position
 * read at the moment of the click.
 */
package dalritia.photovideo.editor.Activity;

import android.view.View;

class EditSongClickListener  implements View.OnClickListener {
    final EditSongActivity activity;

    EditSongClickListener(EditSongActivity editSongActivity){
        this.activity=editSongActivity;
    }

    @Override
    public void onClick(View v) {
        activity.startPlayback(activity.startPos);
    }
}
