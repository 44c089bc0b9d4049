/*
 * Glide target for the chosen overlay frame. When the bitmap arrives it is shown in the activity's
 * frame image, written as frame.png in FileUtils.APP_FOLDER, and then app.frameEnabled is set.
 * onLoadCleared does nothing, so the frame stays on screen.
 */
package dalritia.photovideo.editor.Activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import dalritia.photovideo.editor.FileUtils;

/**
 * Lays the loaded frame over the preview, turns frames on and saves the frame as frame.png
 * in the app folder for the export.
 */
class PreviewBitmapTarget extends CustomTarget<Bitmap> {
    final PreviewVideoActivity activity;

    PreviewBitmapTarget(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        activity.frameImage.setImageBitmap(resource);
        // Creates the folder if it is missing so that opening the file can succeed; each new frame
        // overwrites the previous frame.png.
        FileUtils.APP_FOLDER.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(FileUtils.APP_FOLDER, "frame.png"))) {
            // PNG is lossless, so the quality of 100 has no effect, and the frame's transparency
            // is kept.
            resource.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        activity.app.frameEnabled = true;
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
