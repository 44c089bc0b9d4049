/*
 * Dialog cancel callback that clears the activity's isLoading flag when the user dismisses the
 * dialog by cancelling it, for example with back.
 */
package dalritia.photovideo.editor.Activity;

import android.content.DialogInterface;

class EditSongCancelListener implements DialogInterface.OnCancelListener {
    final EditSongActivity activity;

    EditSongCancelListener(EditSongActivity editSongActivity){
         this.activity  = editSongActivity;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.isLoading = false;
    }

}
