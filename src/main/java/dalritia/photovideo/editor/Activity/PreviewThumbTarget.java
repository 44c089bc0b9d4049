/*
 * Glide target that puts each loaded bitmap into the preview activity's previewImage;
 * onLoadCleared leaves the image in place, so the last frame stays shown after the request is
 * cleared.
 */
package dalritia.photovideo.editor.Activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows a loaded preview frame in the preview image.
 */
class PreviewThumbTarget extends CustomTarget<Bitmap> {
    final PreviewVideoActivity activity;

    PreviewThumbTarget(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        activity.previewImage.setImageBitmap(resource);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
