/*
 * Dialog button handler that finishes the activity for any button pressed, since the which
 * argument is never examined.
 */
package dalritia.photovideo.editor.Activity;

import android.content.DialogInterface;

class EditSongExitListener implements DialogInterface.OnClickListener {
    final EditSongActivity activity;

    EditSongExitListener(EditSongActivity editSongActivity){
        this.activity = editSongActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
