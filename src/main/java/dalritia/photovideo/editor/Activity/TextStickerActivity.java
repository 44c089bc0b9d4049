/*
 * Lets the user type a line of text, style it, and hand it back as a cropped bitmap. The entered
 * text lives in one TextView, stickerText. Its size and opacity come from two seek-bar listeners.
 * Its font and texture come from asset folders. Its colour comes from twenty swatches. Start-up
 * shows the input dialog before any tool is used. Every button funnels into onClick, where each
 * tool tints itself and its label, hides the other panels and toggles its own. The font and
 * texture lists are refilled each time their panel opens, and the item-click handlers index into
 * those same lists. Done renders the view, trims its transparent margins into the static
 * resultBitmap and finishes with RESULT_OK.
 */
package dalritia.photovideo.editor.Activity;

import JalvoMex.FontListAdapter;
import JalvoMex.TextureListAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import dalritia.photovideo.editor.R;
import dalritia.photovideo.editor.view.HorizontalListView;

/**
 * One activity instance acts as the click listener for the toolbar, the twenty swatches and the
 * dialog's done button, so every click is told apart only by view id in onClick.
 */
@SuppressLint("WrongConstant")
public class TextStickerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Replaced by a new Dialog on every showAddTextDialog call, together with inputText, so both
     * always refer to the most recently opened dialog.
     */
    private Dialog inputDialog;
    /**
     * Holds the live preview text and is the only source for the exported bitmap; its paint,
     * typeface, colour and alpha are changed in place by the tools.
     */
    public TextView stickerText;
    private EditText inputText;
    private ImageView clearButton, sizeButton, fontButton, textureButton, colorButton, opacityButton;
    private SeekBar sizeSeekBar, opacitySeekBar;
    private HorizontalListView textureList;
    /**
     * Asset-relative texture paths, rebuilt by loadTextureList whenever the texture panel opens;
     * the texture click handler reads entries by list position, so it must match the adapter given
     * to textureList.
     */
    public ArrayList<String> texturePaths;
    /**
     * Asset-relative font paths, rebuilt by loadFontList whenever the font panel opens; a
     * font-grid click at position p loads fontPaths.get(p) directly.
     */
    public ArrayList<String> fontPaths;
    private GridView fontGrid;
    /**
     * Static, so the trimmed bitmap stays set after finish() until it is overwritten by the next
     * Done.
     */
    public static Bitmap resultBitmap;
    LinearLayout colorLayout;
    /**
     * Each swatch is matched by id in onClick to the colour resource with the same number, for
     * example color7_imgview to R.color.color7.
     */
    ImageView colorSwatch1, colorSwatch2, colorSwatch3, colorSwatch4, colorSwatch5, colorSwatch6, colorSwatch7, colorSwatch8, colorSwatch9, colorSwatch10, colorSwatch11, colorSwatch12, colorSwatch13, colorSwatch14, colorSwatch15, colorSwatch16, colorSwatch17, colorSwatch18, colorSwatch19, colorSwatch20;
    TextView colorLabel, sizeLabel, fontLabel, textureLabel, opacityLabel, addTextLabel;
    /**
     * Cleared in onCreate and set to true whenever the colour tool button is pressed, even if that
     * press is then rejected for empty text.
     */
    public boolean colorSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        // Full-screen is requested on the window after the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Views must be bound before the seek-bar listeners and list click handlers below are
        // attached, or those fields would still be null.
        initViews();
        colorSelected = false;

        // The input dialog opens immediately, so the user is asked for text before any styling
        // tool is useful.
        showAddTextDialog();

        // Both listeners receive this activity; their effect on the text is decided in those
        // listener classes.
        sizeSeekBar.setOnSeekBarChangeListener(new TextSizeSeekListener(this));
        opacitySeekBar.setOnSeekBarChangeListener(new TextAlphaSeekListener(this));

        textureList.setOnItemClickListener((parent, view, position, id) -> {
            // The first entry removes the texture
            if (position == 0) {
                // Clearing the shader lets the paint's own text colour fill the glyphs again.
                stickerText.getPaint().setShader(null);
                // Re-setting the same text makes the view lay out and redraw, so the removed
                // shader disappears from screen.
                stickerText.setText(stickerText.getText().toString());
            } else {
                try {
                    // Position 0 never reaches this branch, so the first asset in the texture
                    // listing is shown but can't be applied.
                    String item = texturePaths.get(position);
                    InputStream stream = getAssets().open(item);
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    // The stream is closed right after decoding. If opening or decoding throws
                    // IOException, the stack trace is printed and the current texture is left
                    // unchanged.
                    stream.close();
                    applyShaderBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        fontGrid.setOnItemClickListener((parent, view, position, id) -> {
            // There is no "none" entry here: every position maps to a font file, and a typeface is
            // built from the asset on each click.
            Typeface typeface = Typeface.createFromAsset(getAssets(), fontPaths.get(position));
            stickerText.setTypeface(typeface);
        });
    }

    /**
     * Finds every view, routes all their clicks to onClick and sets the starting highlight. The
     * add-text tool, meaning the clear icon and the add-text label, starts in colorPrimary and
     * every other tool in gray, matching the state while the input dialog is open.
     */
    private void initViews() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivDone).setOnClickListener(this);
        stickerText = findViewById(R.id.tvEnterText);
        clearButton = findViewById(R.id.ivClearText);
        clearButton.setOnClickListener(this);
        sizeButton = findViewById(R.id.ivSize);
        sizeButton.setOnClickListener(this);
        fontButton = findViewById(R.id.ivFont);
        fontButton.setOnClickListener(this);
        opacityButton = findViewById(R.id.ivOpacity);
        opacityButton.setOnClickListener(this);
        sizeSeekBar = findViewById(R.id.sbSize);
        opacitySeekBar = findViewById(R.id.sbOpacity);
        textureButton = findViewById(R.id.ivInnerTexture);
        textureButton.setOnClickListener(this);
        textureList = findViewById(R.id.hlvTexture);
        fontGrid = findViewById(R.id.hlvfont);
        colorButton = findViewById(R.id.ivTextColor);
        colorButton.setOnClickListener(this);
        addTextLabel = findViewById(R.id.txt_addtext);
        colorLabel = findViewById(R.id.txt_colortext);
        sizeLabel = findViewById(R.id.txt_txtsize);
        fontLabel = findViewById(R.id.txt_font);
        opacityLabel = findViewById(R.id.txt_opacity);
        textureLabel = findViewById(R.id.txt_texture);
        colorLayout = findViewById(R.id.fontcolor_lay);
        colorSwatch1 = findViewById(R.id.color1_imgview);
        colorSwatch2 = findViewById(R.id.color2_imgview);
        colorSwatch3 = findViewById(R.id.color3_imgview);
        colorSwatch4 = findViewById(R.id.color4_imgview);
        colorSwatch5 = findViewById(R.id.color5_imgview);
        colorSwatch6 = findViewById(R.id.color6_imgview);
        colorSwatch7 = findViewById(R.id.color7_imgview);
        colorSwatch8 = findViewById(R.id.color8_imgview);
        colorSwatch9 = findViewById(R.id.color9_imgview);
        colorSwatch10 = findViewById(R.id.color10_imgview);
        colorSwatch11 = findViewById(R.id.color11_imgview);
        colorSwatch12 = findViewById(R.id.color12_imgview);
        colorSwatch13 = findViewById(R.id.color13_imgview);
        colorSwatch14 = findViewById(R.id.color14_imgview);
        colorSwatch15 = findViewById(R.id.color15_imgview);
        colorSwatch16 = findViewById(R.id.color16_imgview);
        colorSwatch17 = findViewById(R.id.color17_imgview);
        colorSwatch18 = findViewById(R.id.color18_imgview);
        colorSwatch19 = findViewById(R.id.color19_imgview);
        colorSwatch20 = findViewById(R.id.color20_imgview);
        colorSwatch1.setOnClickListener(this);
        colorSwatch2.setOnClickListener(this);
        colorSwatch3.setOnClickListener(this);
        colorSwatch4.setOnClickListener(this);
        colorSwatch5.setOnClickListener(this);
        colorSwatch6.setOnClickListener(this);
        colorSwatch7.setOnClickListener(this);
        colorSwatch8.setOnClickListener(this);
        colorSwatch9.setOnClickListener(this);
        colorSwatch10.setOnClickListener(this);
        colorSwatch11.setOnClickListener(this);
        colorSwatch12.setOnClickListener(this);
        colorSwatch13.setOnClickListener(this);
        colorSwatch14.setOnClickListener(this);
        colorSwatch15.setOnClickListener(this);
        colorSwatch16.setOnClickListener(this);
        colorSwatch17.setOnClickListener(this);
        colorSwatch18.setOnClickListener(this);
        colorSwatch19.setOnClickListener(this);
        colorSwatch20.setOnClickListener(this);

        // DrawableCompat.wrap lets setTint work on older API levels. The same wrap-and-tint
        // pattern is repeated for each tool icon in onClick.
        DrawableCompat.setTint(DrawableCompat.wrap(clearButton.getDrawable()), ContextCompat.getColor(this, R.color.colorPrimary));

        DrawableCompat.setTint(DrawableCompat.wrap(colorButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

        DrawableCompat.setTint(DrawableCompat.wrap(sizeButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

        DrawableCompat.setTint(DrawableCompat.wrap(fontButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

        DrawableCompat.setTint(DrawableCompat.wrap(opacityButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

        DrawableCompat.setTint(DrawableCompat.wrap(textureButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

        addTextLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
        colorLabel.setTextColor(getResources().getColor(R.color.gray));
        sizeLabel.setTextColor(getResources().getColor(R.color.gray));
        fontLabel.setTextColor(getResources().getColor(R.color.gray));
        opacityLabel.setTextColor(getResources().getColor(R.color.gray));
        textureLabel.setTextColor(getResources().getColor(R.color.gray));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;

            case R.id.ivDone:
                // Done resets every icon and label to gray and hides every panel before the empty
                // check, so this reset happens even when Done is rejected.
                DrawableCompat.setTint(DrawableCompat.wrap(clearButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(colorButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(sizeButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(fontButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(opacityButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(textureButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                addTextLabel.setTextColor(getResources().getColor(R.color.gray));
                colorLabel.setTextColor(getResources().getColor(R.color.gray));
                sizeLabel.setTextColor(getResources().getColor(R.color.gray));
                fontLabel.setTextColor(getResources().getColor(R.color.gray));
                opacityLabel.setTextColor(getResources().getColor(R.color.gray));
                textureLabel.setTextColor(getResources().getColor(R.color.gray));
                fontGrid.setVisibility(View.GONE);
                textureList.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                sizeSeekBar.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                // Text made only of spaces counts as empty too.
                if (stickerText.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "Please Add Text First", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The bitmap is captured while the view still shows its final styling, and only
                // then is the result reported and the activity finished.
                resultBitmap = trimTransparentEdges();
                setResult(RESULT_OK);
                finish();
                break;

            // The tick inside the input dialog. Unlike Done, this check compares against ""
            // without trimming, so text made only of spaces is accepted here.
            case R.id.ivDoneForEnterText:
                if (inputText.getText().toString().equals("")) {
                    // setError shows the message on the field itself and the dialog stays open.
                    inputText.setError("Please Add Text First");
                    return;
                }
                // Only here does the typed text replace stickerText; closing the dialog any other
                // way keeps the previous text.
                stickerText.setText(inputText.getText().toString());
                inputDialog.dismiss();
                break;
            // Despite the icon's id, this case does not erase stickerText. It highlights the
            // add-text tool, closes all panels and opens a fresh input dialog, and the preview
            // text changes only if that dialog's tick is pressed with non-empty text.
            case R.id.ivClearText:
                DrawableCompat.setTint(DrawableCompat.wrap(clearButton.getDrawable()), ContextCompat.getColor(this, R.color.colorPrimary));

                DrawableCompat.setTint(DrawableCompat.wrap(colorButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(sizeButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(fontButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(opacityButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(textureButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                addTextLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                colorLabel.setTextColor(getResources().getColor(R.color.gray));
                sizeLabel.setTextColor(getResources().getColor(R.color.gray));
                fontLabel.setTextColor(getResources().getColor(R.color.gray));
                opacityLabel.setTextColor(getResources().getColor(R.color.gray));
                textureLabel.setTextColor(getResources().getColor(R.color.gray));

                showAddTextDialog();
                fontGrid.setVisibility(View.GONE);
                textureList.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                sizeSeekBar.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                break;
            case R.id.ivSize:
                DrawableCompat.setTint(DrawableCompat.wrap(clearButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(colorButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(sizeButton.getDrawable()), ContextCompat.getColor(this, R.color.colorPrimary));

                DrawableCompat.setTint(DrawableCompat.wrap(fontButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(opacityButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(textureButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                addTextLabel.setTextColor(getResources().getColor(R.color.gray));
                colorLabel.setTextColor(getResources().getColor(R.color.gray));
                sizeLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                fontLabel.setTextColor(getResources().getColor(R.color.gray));
                opacityLabel.setTextColor(getResources().getColor(R.color.gray));
                textureLabel.setTextColor(getResources().getColor(R.color.gray));

                opacitySeekBar.setVisibility(View.GONE);
                textureList.setVisibility(View.GONE);
                fontGrid.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                // This check and those in the other tool cases compare exactly with "", so
                // whitespace-only text passes them even though Done rejects it.
                if (stickerText.getText().toString().equals("")) {
                    Toast.makeText(this, "Please Add Text First", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Pressing the size tool again while its bar is showing hides it again.
                if (sizeSeekBar.getVisibility() == View.VISIBLE) {
                    sizeSeekBar.setVisibility(View.GONE);
                } else {
                    sizeSeekBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ivOpacity:
                DrawableCompat.setTint(DrawableCompat.wrap(clearButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(colorButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(sizeButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(fontButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(opacityButton.getDrawable()), ContextCompat.getColor(this, R.color.colorPrimary));

                DrawableCompat.setTint(DrawableCompat.wrap(textureButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                addTextLabel.setTextColor(getResources().getColor(R.color.gray));
                colorLabel.setTextColor(getResources().getColor(R.color.gray));
                sizeLabel.setTextColor(getResources().getColor(R.color.gray));
                fontLabel.setTextColor(getResources().getColor(R.color.gray));
                opacityLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                textureLabel.setTextColor(getResources().getColor(R.color.gray));

                textureList.setVisibility(View.GONE);
                sizeSeekBar.setVisibility(View.GONE);
                fontGrid.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                if (stickerText.getText().toString().equals("")) {
                    Toast.makeText(this, "Please Add Text First", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same toggle as size: a second press hides the opacity bar.
                if (opacitySeekBar.getVisibility() == View.VISIBLE) {
                    opacitySeekBar.setVisibility(View.GONE);
                } else {
                    opacitySeekBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ivFont:
                DrawableCompat.setTint(DrawableCompat.wrap(clearButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(colorButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(sizeButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(fontButton.getDrawable()), ContextCompat.getColor(this, R.color.colorPrimary));

                DrawableCompat.setTint(DrawableCompat.wrap(opacityButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(textureButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                addTextLabel.setTextColor(getResources().getColor(R.color.gray));
                colorLabel.setTextColor(getResources().getColor(R.color.gray));
                sizeLabel.setTextColor(getResources().getColor(R.color.gray));
                fontLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                opacityLabel.setTextColor(getResources().getColor(R.color.gray));
                textureLabel.setTextColor(getResources().getColor(R.color.gray));

                opacitySeekBar.setVisibility(View.GONE);
                sizeSeekBar.setVisibility(View.GONE);
                textureList.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                if (stickerText.getText().toString().equals("")) {
                    Toast.makeText(this, "Please Add Text First", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Closing the grid does no work; opening it reloads the font list and builds a new
                // adapter, so fontPaths and the grid's items are always from the same listing.
                if (fontGrid.getVisibility() == View.VISIBLE) {
                    fontGrid.setVisibility(View.GONE);
                } else {
                    loadFontList("fonts");
                    FontListAdapter adapter = new FontListAdapter(fontPaths, this);
                    fontGrid.setAdapter(adapter);
                    fontGrid.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ivInnerTexture:
                DrawableCompat.setTint(DrawableCompat.wrap(clearButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(colorButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(sizeButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(fontButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(opacityButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(textureButton.getDrawable()), ContextCompat.getColor(this, R.color.colorPrimary));

                addTextLabel.setTextColor(getResources().getColor(R.color.gray));
                colorLabel.setTextColor(getResources().getColor(R.color.gray));
                sizeLabel.setTextColor(getResources().getColor(R.color.gray));
                fontLabel.setTextColor(getResources().getColor(R.color.gray));
                opacityLabel.setTextColor(getResources().getColor(R.color.gray));
                textureLabel.setTextColor(getResources().getColor(R.color.colorPrimary));

                sizeSeekBar.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                fontGrid.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                if (stickerText.getText().toString().equals("")) {
                    Toast.makeText(this, "Please Add Text First", Toast.LENGTH_SHORT).show();
                    return;
                }
                // As with fonts, opening the panel relists the asset folder and sets a new
                // adapter, keeping texturePaths aligned with what the click handler indexes.
                if (textureList.getVisibility() == View.VISIBLE) {
                    textureList.setVisibility(View.GONE);
                } else {
                    loadTextureList("textture");
                    TextureListAdapter textureAdapter = new TextureListAdapter(texturePaths, this);
                    textureList.setAdapter(textureAdapter);
                    textureList.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.ivTextColor:
                DrawableCompat.setTint(DrawableCompat.wrap(clearButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(colorButton.getDrawable()), ContextCompat.getColor(this, R.color.colorPrimary));

                DrawableCompat.setTint(DrawableCompat.wrap(sizeButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(fontButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(opacityButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                DrawableCompat.setTint(DrawableCompat.wrap(textureButton.getDrawable()), ContextCompat.getColor(this, R.color.gray));

                addTextLabel.setTextColor(getResources().getColor(R.color.gray));
                colorLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                sizeLabel.setTextColor(getResources().getColor(R.color.gray));
                fontLabel.setTextColor(getResources().getColor(R.color.gray));
                opacityLabel.setTextColor(getResources().getColor(R.color.gray));
                textureLabel.setTextColor(getResources().getColor(R.color.gray));

                fontGrid.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                sizeSeekBar.setVisibility(View.GONE);
                textureList.setVisibility(View.GONE);
                // The flag is set before the empty-text check, so it becomes true even if this
                // press is rejected.
                colorSelected = true;
                if (stickerText.getText().toString().equals("")) {
                    Toast.makeText(this, "Please Add Text First", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The swatch row toggles like the other panels; swatch clicks below work only
                // while it is visible.
                if (colorLayout.getVisibility() == View.VISIBLE) {
                    colorLayout.setVisibility(View.GONE);
                } else {
                    colorLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.color1_imgview:
                // Swatches change only the text colour. While a texture shader is set, the shader
                // supplies the glyph fill instead, so the chosen colour appears once the texture
                // is removed.
                stickerText.setTextColor(getResources().getColor(R.color.color1));
                break;

            case R.id.color2_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color2));
                break;

            case R.id.color3_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color3));
                break;

            case R.id.color4_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color4));
                break;

            case R.id.color5_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color5));
                break;

            case R.id.color6_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color6));
                break;

            case R.id.color7_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color7));
                break;

            case R.id.color8_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color8));
                break;

            case R.id.color9_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color9));
                break;

            case R.id.color10_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color10));
                break;

            case R.id.color11_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color11));
                break;

            case R.id.color12_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color12));
                break;

            case R.id.color13_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color13));
                break;

            case R.id.color14_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color14));
                break;

            case R.id.color15_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color15));
                break;

            case R.id.color16_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color16));
                break;

            case R.id.color17_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color17));
                break;

            case R.id.color18_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color18));
                break;

            case R.id.color19_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color19));
                break;

            case R.id.color20_imgview:
                stickerText.setTextColor(getResources().getColor(R.color.color20));
                break;
        }
    }

    /**
     * Builds a fresh list of "path/name" strings from one assets folder, in the order
     * AssetManager.list returns them. A null listing leaves the list empty. An IOException is
     * printed and leaves whatever entries were added before it.
     */
    private void loadTextureList(String path) {
        texturePaths = new ArrayList<>();
        texturePaths.clear();
        try {
            String[] assetNames = getResources().getAssets().list(path);
            if (assetNames != null) {
                int length = assetNames.length;
                for (int i = 0; i < length; i++) {
                    // Prefixing the folder turns bare file names into paths getAssets().open can
                    // take directly; for example, file a.jpg in "textture" becomes
                    // "textture/a.jpg".
                    texturePaths.add(path + "/" + assetNames[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same listing logic as loadTextureList, kept separate because it fills fontPaths instead of
     * texturePaths.
     */
    private void loadFontList(String path) {
        fontPaths = new ArrayList<>();
        fontPaths.clear();
        try {
            String[] assetNames = getResources().getAssets().list(path);
            if (assetNames != null) {
                int length = assetNames.length;
                for (int i = 0; i < length; i++) {
                    fontPaths.add(path + "/" + assetNames[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the text glyphs with the given bitmap, repeated in both directions from the view's
     * origin, so a texture smaller than the text is tiled rather than stretched.
     */
    public void applyShaderBitmap(Bitmap shaderBitmap) {
        Shader shader = new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // The view moves to a software layer before the shader goes on. Choosing "no texture"
        // later only clears the shader, so the view stays on the software layer.
        stickerText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The shader is set on the TextView's own paint, so it persists across later text, size,
        // colour and font changes until cleared.
        stickerText.getPaint().setShader(shader);
    }

    // Renders the text view and crops it to the bounds of its non-transparent pixels
    private Bitmap trimTransparentEdges() {
        // The drawing cache must be on to capture the view's current rendering, shader and colour
        // included; the view's own alpha is not in it, so the copy is drawn with that alpha.
        stickerText.setDrawingCacheEnabled(true);
        // The bitmap takes the view's current laid-out width and height, so the capture includes
        // the view's padding and empty space around the glyphs that the scan below trims off.
        Bitmap src = Bitmap.createBitmap(stickerText.getWidth(), stickerText.getHeight(), Bitmap.Config.ARGB_8888);
        Paint alpha = new Paint();
        // getAlpha is 0.0 to 1.0 and Paint alpha is 0 to 255; for example, a view alpha of 0.5
        // gives round(127.5) = 128.
        alpha.setAlpha(Math.round(stickerText.getAlpha() * 255));
        new Canvas(src).drawBitmap(stickerText.getDrawingCache(), 0, 0, alpha);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            src.setConfig(Bitmap.Config.ARGB_8888);
        }
        // The drawing has already been copied into src, so the cache can be switched off without
        // affecting the result.
        stickerText.setDrawingCacheEnabled(false);

        // left and top start at the full size, so any non-transparent pixel lowers them. right and
        // bottom are kept as margins past the far edge pixel (w - 1 - x, h - 1 - y), and each
        // takes the smallest one seen.
        int left = src.getWidth();
        // Starting right and bottom at the full size means the first visible pixel always replaces
        // them, since w - 1 - x and h - 1 - y are both smaller than w and h.
        int right = src.getWidth();
        int top = src.getHeight();
        int bottom = src.getHeight();
        int w = src.getWidth();
        int h = src.getHeight();
        // Every pixel is visited; a pixel counts as content whenever its ARGB value is not the
        // fully transparent 0.
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                if (src.getPixel(x, y) != Color.TRANSPARENT) {
                    if (x < left)
                        left = x;
                    if (w - 1 - x < right)
                        right = w - 1 - x;
                    if (y < top)
                        top = y;
                    if (h - 1 - y < bottom)
                        bottom = h - 1 - y;
                }
            }
        }
        // Logs the four margins before cropping.
        Log.d("Trimed bitmap", "left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom);
        // Nothing visible (text at opacity 0): the capture is kept whole.
        if (left == w) {
            return src;
        }
        // Margins turn into a crop rectangle. For example, with w = 100 and h = 40, and content
        // spanning x 10 to 89 and y 5 to 34, the margins are left 10, right 100 - 1 - 89 = 10, top
        // 5 and bottom 40 - 1 - 34 = 5. The crop starts at (10, 5) and is 100 - 10 - 10 = 80 wide
        // and 40 - 5 - 5 = 30 high.
        return Bitmap.createBitmap(src, left, top, w - left - right, h - top - bottom);
    }

    /**
     * Builds a new dialog on every call rather than reusing the old one, then rebinds inputText to
     * the new dialog's field so the tick handler in onClick reads what was just typed.
     */
    private void showAddTextDialog() {
        inputDialog = new Dialog(this);
        inputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inputDialog.setContentView(R.layout.dialog_addtext);
        // The transparent window background lets the dialog layout's own shape show without the
        // default framed background.
        inputDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        inputText = inputDialog.findViewById(R.id.etForEnterText);
        // The tick routes into onClick's ivDoneForEnterText case, which validates the text, copies
        // it into stickerText and dismisses this dialog.
        inputDialog.findViewById(R.id.ivDoneForEnterText).setOnClickListener(this);
        inputDialog.show();
    }
}
