/*
 * Lets the user draw over one chosen image and replaces that image with the result. onCreate reads
 * the image path and list position from the Intent, sizes a frame to the decoded bitmap and lays a
 * DrawView over it. The bottom bar switches between colour, brush and eraser panels and runs undo
 * and redo on the DrawView. Done captures the frame into a bitmap, trims fully transparent edges,
 * writes it as a JPEG into the cache folder and stores that path at the same position in
 * MyApplication's selected images, then finishes with RESULT_OK. Back finishes with no change.
 */
package dalritia.photovideo.editor.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.Model.ImageData;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.view.DrawView;

import uz.shift.colorpicker.LineColorPicker;

public class SubDrawImageActivity extends AppCompatActivity implements View.OnClickListener {

    private MyApplication mApp;
    /**
     * Index into MyApplication's selected images, read from the "position" extra (0 when missing);
     * it names the cache file and picks the slot replaced on Done.
     */
    private int mPosition;

    DrawView mDrawView;
    private ImageView mIvColor, mIvPencil, mIvEraser, mIvUndo, mIvRedo, mIvSelectedColor;
    private LinearLayout mlSubColor, mlSubBrush, mlSubEraser;
    private String mImgPath;
    private File mTempDir;
    private FrameLayout mImageFrame;
    /**
     * Brush width handed to the DrawView again on every colour change, so picking a colour keeps
     * the width stored here.
     */
    float sizeBrush = 20f;

    /**
     * Writes the bitmap as image_<mPosition>.jpg in the cache folder, deleting any earlier file
     * for that position first. Position 3 gives "image_3.jpg". mImgPath is set before the write;
     * when writing fails it is the slot's own path again, so the slot keeps its image.
     */
    private void saveImageInCache(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        prepareCacheDirectory();
        String imgName = "image" + "_" + mPosition;
        imgName += ".jpg";
        File oldFile = new File(mTempDir, imgName);
        if (oldFile.exists()) {
            File file = new File(mTempDir, imgName);
            file.delete();
        }
        File file = new File(mTempDir, imgName);
        file.renameTo(file);

        String uri = ("file://" + this.mTempDir.getAbsolutePath() + "/" + imgName);

        String path = (this.mTempDir.getAbsolutePath() + "/" + imgName);

        mImgPath = null;
        mImgPath = path;

        Log.d("cache uri=", uri + " uri2" + path);
        // The stream is opened before compress runs, so a null bitmap (cropToContent found no
        // pixel with alpha above zero) leaves an empty file and throws here, sending control to
        // the catch.
        try (FileOutputStream fo = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
            fo.flush();
            fo.close();
            MediaScannerConnection.scanFile(this,
                    new String[]{mImgPath}, new String[]{"image/jpeg"}, null);
        } catch (Exception e) {
            e.printStackTrace();
            mImgPath = mApp.getSelectedImages().get(mPosition).imagePath;
        }

    }

    /**
     * Capture, crop and save run in this order on the laid-out frame; saveImageInCache leaves the
     * written path in mImgPath, which the Done handler reads right after this call.
     */
    private void saveDrawing() {

        View view = mImageFrame;
        Bitmap bitmap = captureView(view);
        Bitmap croppedBitmap = cropToContent(bitmap);
        saveImageInCache(croppedBitmap);

    }

    /**
     * Builds the screen from the Intent: the "image" path is decoded and its pixel size becomes
     * the frame's layout width and height, with FIT_XY stretching the bitmap to fill its view. The
     * drawing surface is a new DrawView added to the second frame; the bar starts in brush mode
     * with black ink and brush and eraser widths of 20.
     */
    private void initViews() {

        ImageView icBack = findViewById(R.id.icBack);
        ImageView icDone = findViewById(R.id.icDone);

        icBack.setOnClickListener(this);
        icDone.setOnClickListener(this);

        mImageFrame = findViewById(R.id.frmImage1);
        FrameLayout drawview = findViewById(R.id.frmImage2);

        String image = getIntent().getStringExtra("image");

        mPosition = getIntent().getIntExtra("position", 0);

        ImageView drawImage = findViewById(R.id.ivDraw);
        Bitmap bitmap = BitmapFactory.decodeFile(image);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        mImageFrame.setLayoutParams(lp);

        drawImage.setImageBitmap(bitmap);
        drawImage.setScaleType(ImageView.ScaleType.FIT_XY);

        mDrawView = new DrawView(SubDrawImageActivity.this);

        drawview.addView(mDrawView);

        LinearLayout mlColor = findViewById(R.id.llColor);
        LinearLayout mlPencil = findViewById(R.id.llPencil);
        LinearLayout mlEraser = findViewById(R.id.llEraser);
        LinearLayout mlUndo = findViewById(R.id.llUndo);
        LinearLayout mlRedo = findViewById(R.id.llRedo);

        mlSubColor = findViewById(R.id.llSubColor);
        mlSubBrush = findViewById(R.id.llSubBrush);
        mlSubEraser = findViewById(R.id.llSubEraser);

        mlColor.setOnClickListener(this);
        mlPencil.setOnClickListener(this);
        mlEraser.setOnClickListener(this);
        mlUndo.setOnClickListener(this);
        mlRedo.setOnClickListener(this);

        mIvColor = findViewById(R.id.ivColor);
        mIvPencil = findViewById(R.id.ivPencil);
        mIvEraser = findViewById(R.id.ivEraser);
        mIvUndo = findViewById(R.id.ivUndo);
        mIvRedo = findViewById(R.id.ivRedo);

        mIvSelectedColor = findViewById(R.id.ivSelectedColor);

        // Black is both in the palette and the initial choice; the picker, the selected-colour
        // icon and the DrawView are all set to it so they agree from the start.
        LineColorPicker lineColorPicker = findViewById(R.id.colorPicker);
        lineColorPicker.setColors(new int[] {Color.parseColor("#DBFF0000"),
                Color.parseColor("#DBD22929"), Color.parseColor("#DBC64747"),
                Color.parseColor("#E0CCBABA"), Color.parseColor("#DBFFFFFF"),
                Color.parseColor("#DB464444"), Color.parseColor("#DB050505"),
                Color.parseColor("#DB813C26"), Color.parseColor("#DBFF3300"),
                Color.parseColor("#DB9B732E"), Color.parseColor("#DBFAC800"),
                Color.parseColor("#DB618429"), Color.parseColor("#DB41FF07"),
                Color.parseColor("#DB297149"), Color.parseColor("#DB00FFC4"),
                Color.parseColor("#DB06A6EA"), Color.parseColor("#DB025BFF"),
                Color.parseColor("#DB0008F7"), Color.parseColor("#DB4D2499"),
                Color.parseColor("#DBE100FF"), Color.parseColor("#DBD71A6C"),
                Color.parseColor("#FFFF023D"), Color.BLACK});
        lineColorPicker.setSelectedColor(Color.BLACK);

        mIvSelectedColor.setColorFilter(Color.BLACK);
        mDrawView.setColor(Color.BLACK);
        mDrawView.setBrushSize(sizeBrush);
        mDrawView.setEraserSize(20f);

        // Each pick tints the selected-colour icon and sets the DrawView colour; the brush width
        // is reapplied from sizeBrush at the same time.
        lineColorPicker.setOnColorChangedListener(color -> {

            mDrawView.setBrushSize(sizeBrush);
            mIvSelectedColor.setColorFilter(color);
            mDrawView.setColor(color);

        });

        SeekBar sbBrushSize = findViewById(R.id.sbBrushSize);
        sbBrushSize.setOnSeekBarChangeListener(new SubDrawBrushSeekListener(this));

        SeekBar sbEraserSize = findViewById(R.id.sbEraserSize);
        sbEraserSize.setOnSeekBarChangeListener(new SubDrawEraserSeekListener(this));

        // The eraser button is hidden, so the bar offers colour, brush, undo and redo.
        mlEraser.setVisibility(View.GONE);

        // Start in brush mode: all panels hidden and icons reset, then the brush panel shown and
        // its icon marked selected.
        resetToolIcons();
        mlSubBrush.setVisibility(View.VISIBLE);
        mIvPencil.setImageResource(R.drawable.ic_subbrush_selected);


        mDrawView.setBrushSize(20f);
        mDrawView.setEraserSize(20f);

    }

    /**
     * Creates the app folder and its ".ImageCreator" subfolder when missing. The results of mkdirs are not
     * checked.
     */
    private void prepareCacheDirectory() {
        if (!FileUtils.APP_FOLDER.exists()) {
            FileUtils.APP_FOLDER.mkdirs();
        }
        mTempDir = new File(FileUtils.APP_FOLDER, ".ImageCreator");
        if (!mTempDir.exists()) {
            mTempDir.mkdirs();
        }
    }

    /**
     * Hides every sub-panel and puts the tool icons back to their plain drawables; each tool click
     * calls this first, so at most one panel is open at a time.
     */
    private void resetToolIcons() {
        mlSubColor.setVisibility(View.GONE);
        mlSubBrush.setVisibility(View.GONE);
        mlSubEraser.setVisibility(View.GONE);
        mIvColor.setImageResource(R.drawable.ic_paintcolor);
        mIvPencil.setImageResource(R.drawable.ic_subbrush);
        mIvEraser.setImageResource(R.drawable.ic_eraser);
        mIvUndo.setImageResource(R.drawable.ic_undo);
        mIvRedo.setImageResource(R.drawable.ic_redo);
    }

    /**
     * Dispatches bar and header taps by view id. Undo and redo only highlight their icon and
     * delegate to the DrawView; the colour entry opens its panel without changing the draw mode,
     * while pencil and eraser switch the DrawView's erasing flag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.icBack:
                finish();
                break;
            case R.id.icDone:
                // saveDrawing must come first: it sets mImgPath, which becomes the new ImageData
                // for slot mPosition.
                saveDrawing();

                ImageData imageData = new ImageData();
                imageData.setImagePath(mImgPath);
                mApp.setSelectedImage(mPosition, imageData);

                setResult(RESULT_OK);

                finish();
                break;
            case R.id.llUndo:
                resetToolIcons();
                mIvUndo.setImageResource(R.drawable.ic_undo_selected);
                mDrawView.undo();
                break;
            case R.id.llRedo:
                resetToolIcons();
                mIvRedo.setImageResource(R.drawable.ic_redo_selected);
                mDrawView.redo();
                break;
            case R.id.llColor:
                resetToolIcons();
                mlSubColor.setVisibility(View.VISIBLE);
                mIvColor.setImageResource(R.drawable.ic_paintcolor_selected);
                break;
            case R.id.llPencil:
                resetToolIcons();
                mDrawView.setErasing(false);
                mlSubBrush.setVisibility(View.VISIBLE);
                mIvPencil.setImageResource(R.drawable.ic_subbrush_selected);
                break;
            case R.id.llEraser:
                resetToolIcons();
                mlSubEraser.setVisibility(View.VISIBLE);
                mIvEraser.setColorFilter(getResources().getColor(R.color.colorPrimary));
                mDrawView.setErasing(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews, whose findViewById calls need it.
        setContentView(R.layout.activity_sub_draw_image);
        mApp = MyApplication.getInstance();
        initViews();
    }

    /**
     * Draws the view as it looks now into a new ARGB_8888 bitmap of its size; Bitmap.createBitmap
     * throws IllegalArgumentException if the view has zero width or height.
     */
    private Bitmap captureView(View view) {

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Returns the smallest sub-bitmap holding every pixel whose alpha is above zero, reading
     * pixels one at a time. Example: in a 10×10 bitmap where only (2,5) and (7,9) are
     * non-transparent, left 2, right 7, top 5, bottom 9 give a 6×5 crop at (2,5). A bitmap with no
     * such pixel returns null.
     */
    Bitmap cropToContent(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // Bounds start past the opposite edges so the first non-transparent pixel sets all four.
        int top = height, bottom = -1, left = width, right = -1;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The top byte of the ARGB colour int is the alpha channel; the mask drops the
                // sign bits left by the arithmetic shift.
                int alpha = (bmp.getPixel(x, y) >> 24) & 255;

                if (alpha > 0) {   // pixel is not blank
                    if (x < left) {
                        left = x;
                    }
                    if (x > right) {
                        right = x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (y > bottom) {
                        bottom = y;
                    }
                }
            }
        }

        if (right < left || bottom < top) {
            return null;
        }

        return Bitmap.createBitmap(bmp,left, top, right - left + 1, bottom - top + 1);
    }

}
