/*
 * Lets the user place sticker bitmaps on each selected image in turn. A RecyclerView strip over
 * mListImage, which has a spacer item at each end, chooses the current image. Each time the choice
 * is recomputed, stickers on the image being left are captured with it into image_<index>.jpg in
 * the .StickerTemp folder, and only the new image's stickers stay visible. Stickers arrive from
 * TextStickerActivity under request code 7 and are tied to the current index. Done saves the
 * current image, points MyApplication's selected images at the written files and finishes with
 * RESULT_OK, showing an interstitial ad first when one has loaded.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.DateAdapter;
import JalvoMex.StickerView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import dalritia.photovideo.editor.FileUtils;
import dalritia.photovideo.editor.Helper.MyApplication;
import dalritia.photovideo.editor.MediaUtils;
import dalritia.photovideo.editor.Model.ImageData;
import dalritia.photovideo.editor.Model.ItemHolder;
import dalritia.photovideo.editor.NewyearPrefs;
import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.Touch.StickerTouchListener;

public class TextActivity extends AppCompatActivity implements View.OnClickListener {

    private MyApplication mApp;

    private ImageView mIvBack, mIvDone, mIvText, mIvAddText;
    RecyclerView mRecyclerView;

    DateAdapter mDateAdapter;
    int mListWidth;
    /**
     * mItemWidth, mOffset, mFirstTaskOffset and mScrollX feed the index formula round((mScrollX +
     * mOffset - mFirstTaskOffset) / mItemWidth) shared by selectNearestImage and scrollToCurrent.
     */
    float mItemWidth;
    float mOffset;
    float mFirstTaskOffset;
    int mScrollX;
    private File mTempDir;
    public FrameLayout mFrmText, mFrmMainText;
    StickerView mCurrentSticker;
    ArrayList<View> mStickerViews = new ArrayList<>();
    /**
     * One holder per added sticker, recording its view, the image index it belongs to and whether
     * that image still needs capturing; this list drives both saving and which stickers are shown.
     */
    ArrayList<ItemHolder> mItemHolders = new ArrayList<>();
    /**
     * Position in mListImage counting the leading spacer, so the image index is mCurrentPosition -
     * 1; it starts at 0, the spacer itself, until the first selectNearestImage.
     */
    int mCurrentPosition = 0;
    ArrayList<ImageData> mListImage = new ArrayList<>();
    StickerTouchListener mTouchListener = new TextTouchListener(this);
    /**
     * Stays null unless onCreate's ad conditions create it; showInterstitial checks for that.
     */
    private InterstitialAd interstitialAd;

    private void initViews() {
        mFrmMainText = findViewById(R.id.frmMainText);
        mFrmText = findViewById(R.id.frmText);
        mIvBack = findViewById(R.id.icBack);
        mIvDone = findViewById(R.id.icDone);
        mIvText = findViewById(R.id.ivText);
        mIvAddText = findViewById(R.id.ivAddText);
        mRecyclerView = findViewById(R.id.rv_tasks_date);

        // A tap on the frame itself clears the sticker selection.
        mFrmText.setOnClickListener(v -> {
            mTouchListener.clearSelection();
        });


    }

    /**
     * Ensures the app folder and its ".StickerTemp" subfolder exist and sets mTempDir;
     * saveImageInCache calls it again before every write, and Done lists this folder.
     */
    private void prepareStickerDir() {
        if (!FileUtils.APP_FOLDER.exists()) {
            FileUtils.APP_FOLDER.mkdirs();
        }
        mTempDir = new File(FileUtils.APP_FOLDER, ".StickerTemp");
        if (!mTempDir.exists()) {
            mTempDir.mkdirs();
        }
    }

    /**
     * Copies each selected image's path and folder as a type-2 item, then puts one type-1 spacer
     * at both ends. Example: three images give five items, with images at positions 1 to 3, so
     * position p shows image p - 1.
     */
    final void buildImageList() {

        for (int i = 0; i < mApp.getSelectedImages().size(); i++) {
            ImageData imageData = new ImageData();
            imageData.imagePath = mApp.getSelectedImages().get(i).imagePath;
            imageData.folderName = mApp.getSelectedImages().get(i).folderName;
            imageData.setType(2);
            mListImage.add(imageData);
        }

        // the same spacer item is placed at both ends of the list
        ImageData start = new ImageData();
        start.setType(1);
        mListImage.add(0, start);
        mListImage.add(start);
    }


    private void selectNearestImage() {
        // Scroll distance in item widths, plus 1 to skip the leading spacer. Example: scroll 0,
        // offset 250, first offset 50, width 100 gives round(2.0) + 1 = 3.
        int position = Math.round((mScrollX + mOffset - mFirstTaskOffset) / mItemWidth) + 1;
        // Kept off the spacers at both ends, as scrollToCurrent keeps its target.
        position = Math.max(1, Math.min(position, mListImage.size() - 2));
        mTouchListener.clearSelection();
        // Before mCurrentPosition moves, the image still shown is saved if any of its stickers is
        // unsaved: captureAndSave captures mFrmMainText as it looks now and names the file from
        // mCurrentPosition - 1, so doing this after the update would pair the wrong index with the
        // picture.
        for (int i = 0; i < mItemHolders.size(); i++) {
            if (mItemHolders.get(i).getFrameIndex() == mCurrentPosition - 1) {
                if (mItemHolders.get(i).isUnsaved()) {
                    captureAndSave();
                    Log.i("jj", "onActivityResult: " + (mCurrentPosition - 1));
                    mItemHolders.get(i).setUnsaved(false);
                }
            }
        }

        // From here the new position is current: the strip highlights it and later saves use its
        // index.
        mDateAdapter.setSelectedPosition(position);

        mCurrentPosition = position;

        // The frame is resized to the new image's pixel size before the image is shown in it.
        Bitmap bitmap = BitmapFactory.decodeFile(mListImage.get(position).imagePath);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        lp.width = bitmap.getWidth();
        lp.height = bitmap.getHeight();

        mFrmMainText.setLayoutParams(lp);

        Log.i("jj", "setDateValue: w: " + bitmap.getWidth() + " h: " + bitmap.getHeight());
        Log.i("jj", "setDateValue: fw: " + mFrmMainText.getWidth() + " fh: " + mFrmMainText.getHeight());

        mIvText.setImageBitmap(bitmap);

        // Only stickers whose index matches the new image stay visible; the rest become INVISIBLE,
        // keeping their views for when their image is chosen again.
        if (mItemHolders.size() != 0) {
            for (int i = 0; i < mItemHolders.size(); i++) {
                if (mCurrentPosition - 1 == mItemHolders.get(i).getFrameIndex()) {
                    mItemHolders.get(i).getView().setVisibility(View.VISIBLE);

                } else {
                    mItemHolders.get(i).getView().setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * Builds an interstitial for the app's ad unit with TextActivityAdListener attached; the
     * caller must still load it.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        interstitialAd.setAdListener(new TextActivityAdListener(this));
        return interstitialAd;
    }


    /**
     * Captures mFrmMainText, trims transparent edges and saves the result under the current image
     * index.
     */
    final void captureAndSave() {
        Bitmap bitmap = captureView(mFrmMainText);
        Bitmap croppedBitmap = cropToContent(bitmap);
        saveImageInCache(croppedBitmap);
    }

    /**
     * Wires header and add-text taps to onClick, then starts the strip's scroll handling.
     */
    private void setupListeners() {
        mIvBack.setOnClickListener(this);
        mIvDone.setOnClickListener(this);
        mIvAddText.setOnClickListener(this);

        setupScroll();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 7 matches the add-text launch in onClick; the new sticker's bitmap is read
        // from the static TextStickerActivity.resultBitmap rather than from the Intent.
        if (resultCode == RESULT_OK && requestCode == 7) {
            addSticker(TextStickerActivity.resultBitmap);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icBack:
                finish();
                break;
            case R.id.ivAddText:
                startActivityForResult(new Intent(this, TextStickerActivity.class), 7);
                break;
            case R.id.icDone:
                // The current image is saved the same way as when the strip moves, since no later
                // switch will capture it.
                mTouchListener.clearSelection();
                for (int i = 0; i < mItemHolders.size(); i++) {
                    if (mItemHolders.get(i).getFrameIndex() == mCurrentPosition - 1) {
                        if (mItemHolders.get(i).isUnsaved()) {
                            captureAndSave();
                            Log.i("jj", "onActivityResult: " + (mCurrentPosition));
                            mItemHolders.get(i).setUnsaved(false);
                        }
                    }
                }
                // Only images given text on this visit take their file: the folder, which
                // MyApplication empties only when the app's process starts, may still hold files of
                // an earlier visit.
                File[] files = mTempDir.listFiles();
                // listFiles returns null when the folder is missing or cannot be read.
                if (files != null) {
                    for (int j = files.length - 1; j >= 0; j--) {
                        String path = files[j].toString();
                        File file = new File(path);
                        // Files of 1024 bytes or less are skipped; this includes the empty file
                        // saveImageInCache leaves when its bitmap is null.
                        if (file.length() > 1024) {
                            if (file.toString().contains(".jpg") || file.toString().contains(".png") || file.toString().contains(".jpeg")) {
                                // All non-digits are stripped from the name, so "image_3.jpg"
                                // gives 3, the image index it was saved under.
                                String digits = file.getName().replaceAll("\\D+", "");

                                ImageData imageData = new ImageData();
                                imageData.setImagePath(path);

                                // The file replaces the selected image at its index only when some
                                // holder has that index; the loop stops at the first match, since
                                // every holder with that index names the same slot.
                                for (ItemHolder item : mItemHolders) {
                                    if (item.getFrameIndex() == Integer.parseInt(digits)) {
                                        mApp.setSelectedImage(item.getFrameIndex(), imageData);
                                        break;
                                    }
                                }
                            }
                        } else {
                            Log.i("Invalid Image", "Delete Image");
                        }
                        System.out.println(path);
                    }
                } else {
                    System.out.println("Empty Folder");
                }

                setResult(RESULT_OK);

                // showInterstitial does nothing unless an ad was created and has loaded, so the
                // activity still finishes when no ad is ready.
                showInterstitial();
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_image);
        // prepareStickerDir runs first so mTempDir is set before any save or Done; the layout is
        // set before initViews looks up views, and initViews runs before setupListeners attaches
        // to them.
        prepareStickerDir();
        mApp = MyApplication.getInstance();
        initViews();
        setupListeners();
        // An interstitial is created and loaded only when the stored ad status flag is true and
        // the stored int pref is either 0 or at least MediaUtils.adInterval; otherwise
        // interstitialAd stays null.
        if (NewyearPrefs.loadBoolean(getApplicationContext(), getString(R.string.newyear_ad_status))) {

            if (NewyearPrefs.loadInt(getApplicationContext(), getString(R.string.newyear_int)) == 0) {
                interstitialAd = createInterstitialAd();
                loadInterstitial();
            } else if (MediaUtils.adInterval <= NewyearPrefs.loadInt(getApplicationContext(), getString(R.string.newyear_int))) {
                interstitialAd = createInterstitialAd();
                loadInterstitial();
            }


        }
    }


    /**
     * Selects the image nearest the strip's scroll position 300 ms after this call, then hooks
     * TextPreDrawListener to the strip's pre-draw pass.
     */
    public void setupScroll() {
        if (mRecyclerView != null) {
            mRecyclerView.postDelayed(() -> selectNearestImage(), 300);
        }
        mRecyclerView.getViewTreeObserver().addOnPreDrawListener(new TextPreDrawListener(this));
    }

    public void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Shows the ad only if it exists and has finished loading; each showing increments the shared
     * MediaUtils.adInterval counter, which onCreate compares with the stored pref, and logs an
     * analytics event.
     */
    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            Log.e("totaladds", MediaUtils.adInterval + "");
            MediaUtils.adInterval++;
            Bundle bundle = new Bundle();
            FirebaseAnalytics.getInstance(this).logEvent("Interstitial_ads", bundle);
        }

    }

    /**
     * Writes the bitmap as a full-quality JPEG named image_<mCurrentPosition - 1>.jpg in
     * .StickerTemp, replacing any earlier file. At position 4 the name is image_3.jpg, matching
     * ItemHolder index 3, which Done parses back from the name. Failures are only logged; a null
     * bitmap throws after the stream has opened, leaving an empty file behind.
     */
    private void saveImageInCache(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        prepareStickerDir();
        String imgName = "image" + "_" + (mCurrentPosition - 1);
        imgName += ".jpg";
        File existing = new File(mTempDir, imgName);
        if (existing.exists()) {
            File file = new File(mTempDir, imgName);
            file.delete();
        }
        File file = new File(mTempDir, imgName);
        file.renameTo(file);

        String fileUri = ("file://" + this.mTempDir.getAbsolutePath() + "/" + imgName);

        String filePath = (this.mTempDir.getAbsolutePath() + "/" + imgName);

        Log.d("cache uri=", fileUri + " uri2" + filePath);
        try (FileOutputStream fo = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
            fo.flush();
            fo.close();
            MediaScannerConnection.scanFile(this, new String[]{filePath}, new String[]{"image/jpeg"}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds a sticker view for the bitmap to the sticker frame, records it as a holder under the
     * current image index, and makes it the only sticker in edit mode.
     */
    public void addSticker(Bitmap bitmap) {
        final StickerView svTextSticker = new StickerView(this);
        svTextSticker.setBitmap(bitmap);
        svTextSticker.setOperationListener(new TextStickerViewListener(this, svTextSticker));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(200, 200, Gravity.CENTER);
        svTextSticker.setLayoutParams(viewParams);
        mFrmText.addView(svTextSticker, params);

        mItemHolders.add(new ItemHolder(svTextSticker, mCurrentPosition - 1, true, true));
        mStickerViews.add(svTextSticker);

        setCurrentSticker(svTextSticker);

    }

    /**
     * Rounds the scroll to the nearest strip position without the +1 used in selectNearestImage,
     * clamps it and scrolls there. Example: with 6 items, a result of 4 or more is lowered by one,
     * so 4 becomes 3; -1 becomes 0.
     */
    void scrollToCurrent(RecyclerView recyclerView) {
        int scrollPosition = Math.round((mScrollX + mOffset - mFirstTaskOffset) / mItemWidth);
        if (scrollPosition == -1) {
            scrollPosition = 0;
        } else if (scrollPosition >= recyclerView.getAdapter().getItemCount() - 2) {
            scrollPosition--;
        }
        scrollTo(recyclerView, scrollPosition);
    }

    private void scrollTo(RecyclerView recyclerView, int position) {
        // Pixel distance from the current scroll to the target item's start. Example: position 3,
        // width 100, first offset 50, offset 250, scroll 0 gives 350 - 250 = 100.
        float scrollDiff =
                (position * mItemWidth + mFirstTaskOffset) - mOffset - mScrollX;

        // A zero distance skips the scroll; the image is reselected either way.
        if (scrollDiff != 0) {
            recyclerView.smoothScrollBy((int) (scrollDiff), 0);
        }

        selectNearestImage();
    }


    /**
     * Draws the view as it looks now into a new ARGB_8888 bitmap of its size; Bitmap.createBitmap
     * throws IllegalArgumentException if the view has zero width or height.
     */
    private Bitmap captureView(View view) {

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }


    /**
     * Only one sticker is in edit mode at a time: the previous one leaves it before the new one
     * enters.
     */
    private void setCurrentSticker(StickerView stickerView) {
        if (mCurrentSticker != null){
            mCurrentSticker.setInEdit(false);
        }
        mCurrentSticker = stickerView;
        mCurrentSticker.setInEdit(true);
    }


    /**
     * Trims to the box of pixels with alpha above zero and returns null when there is none.
     * Example: a 300×200 capture whose only non-transparent pixels span x 10–109 and y 20–69
     * yields a 100×50 bitmap cut at (10,20).
     */
    Bitmap cropToContent(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        int top = height, bottom = -1, left = width, right = -1;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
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

        if (right >= left && bottom >= top) {
            return Bitmap.createBitmap(bmp, left, top, right - left + 1, bottom - top + 1);
        } else {
            return null; // no coloured pixels
        }

    }

}
