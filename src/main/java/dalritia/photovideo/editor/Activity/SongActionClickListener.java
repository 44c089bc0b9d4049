/*
 * Click handler that makes any tap on its view call EditSongActivity.saveTemp on the activity
 * given at construction.
 */
package dalritia.photovideo.editor.Activity;

import android.view.View;

class SongActionClickListener implements View.OnClickListener {
    final EditSongActivity activity;

    SongActionClickListener(EditSongActivity editSongActivity) {
        this.activity = editSongActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.saveTemp();
    }
}
