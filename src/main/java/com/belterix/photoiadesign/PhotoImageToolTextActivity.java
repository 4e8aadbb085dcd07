/*
 * Lets the user lay movable text items over the photo and then burns them into the image file.
 * Texts live in textViews under ids from nextTextId, and selectedTextId names the one the edit and
 * delete buttons act on. The dialog is primed through CollageConfig's static text fields, and
 * addTextView reads those same fields back to render a text into a bitmap and add or replace an
 * item. After any change to the selection, updateTextSelection and showTextTool keep the outline
 * and the tool bar in step with selectedTextId.
 */
package com.belterix.photoiadesign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belterix.common.DebouncedClickListener;
import com.belterix.photoiadesign.collage.AddTextFragment;
import com.belterix.photoiadesign.collage.CollageConfig;
import com.belterix.photoiadesign.collage.CollageImageView;
import com.belterix.photoiadesign.util.ImageUtils;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Text screen, started by the editor with "image_path" (request 3). AddTextFragment takes the text,
 * font, size, alignment and colour; each text is a movable CollageImageView (mode 4) over the photo.
 * Apply flattens them into the file and returns RESULT_OK. The text members follow
 * EditCollageActivity's addTextView, selectText and updateTextSelection.
 */
public class PhotoImageToolTextActivity extends FragmentActivity {
    private String imagePath;
    private RelativeLayout container;
    private RelativeLayout textHolder;
    /**
     * Keyed by id. Hashtable get and remove return null for an absent key, and the callers check
     * for that.
     */
    private final Hashtable<Integer, CollageImageView> textViews = new Hashtable<Integer, CollageImageView>();
    /**
     * 0 matches no key because ids start at 1, so 0 means no text is selected.
     */
    private int selectedTextId;
    private int nextTextId = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_image_tool_text);
        imagePath = getIntent().getStringExtra("image_path");
        container = (RelativeLayout) findViewById(R.id.container);
        textHolder = (RelativeLayout) findViewById(R.id.view_multi_touch);
        ((ImageView) findViewById(R.id.imageView)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        findViewById(R.id.button_add).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                showTextDialog(false);
            }
        });
        findViewById(R.id.edit_button).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                showTextDialog(true);
            }
        });
        findViewById(R.id.delete_button).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // remove gives null when nothing is selected or the id is already gone, so only an
                // existing view is taken off the holder.
                CollageImageView textView = textViews.remove(selectedTextId);
                if (textView != null) {
                    textHolder.removeView(textView);
                }
                // selectedTextId still holds the deleted id, but containsKey is now false, so the
                // bar stays hidden until a text is added or touched.
                showTextTool(false);
            }
        });
        findViewById(R.id.button_apply).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // Deselecting first drops the outline from every text, so the outline is not saved
                // into the photo.
                selectedTextId = 0;
                updateTextSelection();
                // captureView draws the container's children up to textHolder and cuts out the
                // photo at its own size, so the texts land in full-resolution coordinates.
                ImageUtils.saveBitmap(imagePath, ImageUtils.captureView(container, textHolder));
                setResult(RESULT_OK);
                finish();
            }
        });
        // Only on a fresh start. After recreation the fragment manager restores a dialog that was
        // showing, and opening another would stack a second one.
        if (savedInstanceState == null) {
            showTextDialog(false);
        }
    }

    /** New text (edit false) or the selected text's values (edit true) go into the text dialog. */
    private void showTextDialog(boolean edit) {
        CollageImageView textView = textViews.get(selectedTextId);
        // An edit with no selected text falls back to the new-text defaults.
        if (edit && textView != null) {
            CollageConfig.textContent = textView.getText();
            CollageConfig.textColor = textView.getTextColor();
            CollageConfig.textTypeface = textView.getTextFontTypeface();
            CollageConfig.textAlignment = textView.getCustomTextAlignment();
            CollageConfig.textSize = textView.getTextSize();
        } else {
            // Reset so that keepOpen below is false whenever no existing text is loaded.
            edit = false;
            CollageConfig.textColor = CollageConfig.defaultTextColor;
            CollageConfig.textContent = "Enter text here";
            CollageConfig.textAlignment = Gravity.LEFT;
            // textTypeface is not reset here, so a new text keeps the last typeface used.
            CollageConfig.textSize = 24.f;
        }
        AddTextFragment fragment = new AddTextFragment();
        fragment.setTarget(this, AddTextFragment.ViewTarget.PHOTO_TOOL);
        fragment.keepOpen = edit;
        fragment.show(getSupportFragmentManager(), "AddTextDialogFragment");
    }

    /** Renders CollageConfig's text to a bitmap; adds it as a new text, or replaces the selected one. */
    public final void addTextView(boolean bEdit) {
        TextView textView = new TextView(this);
        textView.setText(CollageConfig.textContent);
        textView.setTextSize(CollageConfig.textSize);
        textView.setTextColor(CollageConfig.textColor);
        // A transparent background leaves only the glyphs in the bitmap, so the photo shows around
        // them.
        textView.setBackgroundColor(0);
        textView.setTypeface(CollageConfig.textTypeface, Typeface.BOLD);
        textView.setGravity(CollageConfig.textAlignment);
        // UNSPECIFIED specs let the view take its natural size for the text. The layout call that
        // follows gives getWidth and getHeight those sizes, so the bitmap is exactly as large as
        // the text.
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        Bitmap newBitmap = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
        textView.draw(new Canvas(newBitmap));

        // With bEdit and a live selection, the item's image is swapped in place and it keeps its
        // position. Otherwise, including a selected id that no longer exists, a new item is made.
        CollageImageView item = bEdit ? textViews.get(selectedTextId) : null;
        if (item == null) {
            // Post-increment: the first text gets 1, the next 2, and an id is never reused after a
            // delete.
            int textId = nextTextId++;
            item = new CollageImageView(this, newBitmap, textId);
            item.attach(this, 4);
            textViews.put(textId, item);
            textHolder.addView(item);
            // A new text becomes the selection, so the edit tool acts on it at once.
            selectedTextId = textId;
        } else {
            item.setmImage(newBitmap);
        }
        // The values are stored on the item so that showTextDialog(true) can read them back for a
        // later edit.
        item.setText(CollageConfig.textContent);
        item.setTextFontTypeface(CollageConfig.textTypeface);
        item.setTextColor(CollageConfig.textColor);
        item.setCustomTextAlignment(CollageConfig.textAlignment);
        item.setTextSize(CollageConfig.textSize);
        item.invalidate();
        updateTextSelection();
        showTextTool(true);
    }

    /** Called by a touched text (CollageImageView mode 4). */
    public final void selectText(int value) {
        selectedTextId = value;
        showTextTool(true);
    }

    /** Only the selected text is raised and outlined. */
    public final void updateTextSelection() {
        for (Iterator<Integer> i = textViews.keySet().iterator(); i.hasNext();) {
            Integer key = i.next();
            CollageImageView value = textViews.get(key);
            // key is an Integer and selectedTextId an int, so == unboxes key and compares values,
            // not references.
            if (key == selectedTextId) {
                // Raising the selected text draws it above the other texts in the holder.
                value.bringToFront();
                value.setmSelected(true);
            } else {
                value.setmSelected(false);
            }
        }
    }

    private void showTextTool(boolean show) {
        LinearLayout tool = (LinearLayout) findViewById(R.id.edit_tool);
        // Raised so the bar stays above views added after it in its parent.
        tool.bringToFront();
        // Visible only when asked to show and the selected id still names a text.
        tool.setVisibility(show && textViews.containsKey(selectedTextId) ? View.VISIBLE : View.GONE);
    }
}
