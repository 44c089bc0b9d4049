/*
 * Click handler that calls the activity's onBackPressed, so a tap takes the same path as the
 * system Back key.
 */
package dalritia.photovideo.editor.Activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final EditSongActivity activity;

    BackClickListener(EditSongActivity editSongActivity) {
        this.activity = editSongActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
