/*
 * Shows the exit layout and resets MediaUtils.adInterval to 1. After 1.5 seconds it finishes this
 * activity and, through finishAffinity, the activities below it with the same affinity.
 */
package dalritia.photovideo.editor.Activity;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.R;

public class ExitActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        MediaUtils.adInterval=1;
        new Handler().postDelayed(() -> {
            ExitActivity.this.finish();
            finishAffinity();
        }, 1500);
    }
}
