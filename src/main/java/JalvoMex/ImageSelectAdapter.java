/*
 * RecyclerView adapter that shows thumbnails of the selected images held in the shared
 * MyApplication list. Each row has a selection border and a remove button. When showAll is false,
 * the count is padded with 20 invisible placeholder rows after the real images. Removing an image
 * edits the shared list, rebinds every row and calls the refresh method of the editor screen
 * chosen by editorType. Image clicks go to the ItemClickListener, and moveItem reorders the shared
 * list in place.
 */
package JalvoMex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import dalritia.photovideo.editor.Activity.EditClipActivity;
import dalritia.photovideo.editor.Activity.FilterImgActivity;
import dalritia.photovideo.editor.Activity.ImageDrawActivity;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.Model.ImageData;
import dalritia.photovideo.editor.R;

public class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.ImageViewHolder> {
    private ItemClickListener listener;
    private Context context;
    private MyApplication app;
    public boolean showAll = false;
    private LayoutInflater inflater;
    /**
     * The default is 0, so the first image shows the selected border until setSelectedPosition is
     * called.
     */
    private int selectedPosition;
    private String editorType;

    public interface ItemClickListener {
        void onItemClick(View view, ImageData img, int position);
    }

    public ImageSelectAdapter(Context context, String type) {
        this.context = context;
        app = MyApplication.getInstance();
        this.inflater = LayoutInflater.from(context);
        this.editorType = type;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    @Override
    @NonNull
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = this.inflater.inflate(R.layout.edit_image_item, viewGroup, false);
        ImageViewHolder itemHolder = new ImageViewHolder(view);

        // onBindViewHolder sets visibility again by position, so this initial choice is overridden
        // on every bind.
        if (this.getItemViewType(viewType) == 1) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder itemHolder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            itemHolder.rootView.setVisibility(View.INVISIBLE);
        } else {
            itemHolder.rootView.setVisibility(View.VISIBLE);
            ImageData img = this.getImageData(position);
            // The bitmap is decoded from its path on every bind.
            Bitmap bmp = BitmapFactory.decodeFile(img.imagePath);
            itemHolder.imageView.setImageBitmap(bmp);

            // With 3 or fewer images the remove button is hidden, so this button can't take the
            // list below 3.
            if (this.isMinimumImageCount()) {
                itemHolder.removeView.setVisibility(View.GONE);
            } else {
                itemHolder.removeView.setVisibility(View.VISIBLE);
            }

            if (this.selectedPosition == position) {
                itemHolder.frameLayout.setBackgroundResource(R.drawable.border_2);
            } else {
                itemHolder.frameLayout.setBackgroundResource(R.drawable.border_1);
            }

            itemHolder.imageView.setOnClickListener(view -> {
                if (listener != null) {
                    // The position passed is the one captured when this row was bound.
                    this.listener.onItemClick(view, img, position);
                }
            });

            itemHolder.removeView.setOnClickListener(view -> {
                this.app.removeSelectedImage(position);
                // Removal runs first, so the count here is the count after removal. For example,
                // removing one of 4 images leaves 3, which shows the toast.
                if (this.isMinimumImageCount()) {
                    Toast.makeText(this.context, "At least 3 images require \nif you want to remove this images than add more images.", Toast.LENGTH_LONG).show();
                }
                // A full refresh is needed because removal shifts later positions and can hide the
                // remove buttons on every row.
                notifyDataSetChanged();

                // Any other editorType skips the refresh, and a null editorType throws
                // NullPointerException in a string switch.
                switch (this.editorType) {
                    case "clipedit":
                        EditClipActivity.reloadCurrentImage();
                        break;
                    case "filter":
                        FilterImgActivity.refreshPreview();
                        break;
                    case "draw":
                        ImageDrawActivity.refreshPreview();
                        break;
                }
            });
        }
    }

    private boolean isMinimumImageCount() {
        return this.app.getSelectedImages().size() <= 3;
    }

    private ImageData getImageData(int position) {
        ArrayList<ImageData> images = this.app.getSelectedImages();
        // An out-of-range position yields an empty ImageData instead of throwing.
        if (images.size() <= position) {
            return new ImageData();
        }
        return images.get(position);
    }

    @Override
    public int getItemCount() {
        int size = this.app.getSelectedImages().size();

        if (this.showAll) {
            return size;
        } else {
            // The 20 extra positions are padding rows that getItemViewType marks as type 1.
            return size + 20;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The super result is discarded; the type depends only on the checks below.
        super.getItemViewType(position);

        // For example, with 5 images and showAll false, positions 5 to 24 are invisible
        // placeholders.
        if (!this.showAll && position >= this.app.getSelectedImages().size()) {
            return 1;
        }
        return 0;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView removeView;
        private FrameLayout frameLayout;
        View rootView;

        ImageViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.imageView = itemView.findViewById(R.id.ivImage);
            this.removeView = itemView.findViewById(R.id.ivRemove1);
            this.frameLayout = itemView.findViewById(R.id.frmImage);
        }
    }

    public void moveItem(int from, int to) {
        // The item is removed, then inserted at to in the shared list. For example, moving from 0
        // to 2 turns [A,B,C] into [B,C,A]. notifyItemMoved moves the row without rebinding it.
        this.app.getSelectedImages().add(to, this.app.getSelectedImages().remove(from));
        notifyItemMoved(from, to);
    }

    /**
     * Only the field is stored, so the caller must refresh the rows for the borders to change.
     */
    public int setSelectedPosition(int pos) {
        this.selectedPosition = pos;
        return pos;
    }
}
