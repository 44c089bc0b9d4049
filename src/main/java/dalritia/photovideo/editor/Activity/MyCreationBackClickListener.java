/*
 * Click listener that makes a view act like the system back button in MyCreationActivity by
 * calling its onBackPressed.
 */
package dalritia.photovideo.editor.Activity;

import android.view.View;

class MyCreationBackClickListener implements View.OnClickListener {
    final MyCreationActivity activity;

    MyCreationBackClickListener(MyCreationActivity myCreationActivity) {
        this.activity = myCreationActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
