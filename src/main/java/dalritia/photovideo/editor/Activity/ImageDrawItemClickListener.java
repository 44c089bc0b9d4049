/*
 * Handles a tap on an image in ImageDrawActivity's list. It marks the item selected, shows the
 * decoded file in the shared static preview and records the index. It then opens
 * SubDrawImageActivity for that image, expecting a result under ImageDrawActivity.REQUEST_CODE.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.ImageSelectAdapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import dalritia.photovideo.editor.Model.ImageData;

class ImageDrawItemClickListener implements ImageSelectAdapter.ItemClickListener {
    final ImageDrawActivity activity;

    ImageDrawItemClickListener(ImageDrawActivity imageDrawActivity) {
        this.activity = imageDrawActivity;
    }

    @Override
    public void onItemClick(View view, ImageData imageData, int position) {
        this.activity.drawAdapter.setSelectedPosition(position);
        // Clearing the preview first drops the old image before the new file is decoded.
        ImageDrawActivity.previewImage.setImageResource(0);
        Bitmap bitmap = BitmapFactory.decodeFile(imageData.imagePath);
        ImageDrawActivity.previewImage.setImageBitmap(bitmap);
        Log.i("jj", "last pos: " + ImageDrawActivity.currentIndex);
        // currentIndex is updated before the intent is built, so the launched activity receives
        // the new position.
        ImageDrawActivity.currentIndex = position;
        // The list is refreshed after setSelectedPosition so that it redraws with the new
        // selection.
        this.activity.drawAdapter.notifyDataSetChanged();
        Intent intent = new Intent(this.activity, SubDrawImageActivity.class);
        intent.putExtra("image", imageData.imagePath);
        intent.putExtra("position", ImageDrawActivity.currentIndex);
        this.activity.startActivityForResult(intent, ImageDrawActivity.REQUEST_CODE);
    }
}
