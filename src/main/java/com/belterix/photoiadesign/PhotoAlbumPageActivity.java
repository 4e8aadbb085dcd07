/*
 * Hosts the page editor. It renders the chosen page layout with the selected photos, keeps the
 * result in a temporary working file, and swaps tool panels in and out of the layout as the top
 * tool bar reports selections. Panels report edits through listener callbacks, which show the edit
 * on the page and mark it pending. Apply writes the pending edit to the working file, discard
 * reloads the working file, and cancel overwrites it with the first rendering. The crop, red-eye
 * and RGB activities get the working file's path and are all started with request code 2, after
 * which the page reloads that file. Save copies the working file to a new image, asks the media
 * scanner to index it and closes with RESULT_OK.
 */
package com.belterix.photoiadesign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belterix.common.DebouncedClickListener;
import com.belterix.common.DrawView;
import com.belterix.photoiadesign.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoAlbumPageActivity extends
        FragmentActivity
        implements ToolTopFragment.ToolListener,
		EditFragment.EditActionListener,
        BrightnessContrastFragment.BrightnessContrastListener,
		FaceToolFragment.FaceSelectListener,
		FrameDetailFragment.ThumbSelectListener,
		TextureToolFragment.OnEffectListener,
		DrawFragment.DrawSettingsListener
{
    private RelativeLayout containerLayout;
    private LinearLayout pageContainer;
    private Button previewButton;
    private Button saveButton;
    private Button cancelButton;
    private Button applyButton;
    private Button discardButton;

    private PageFragment pageFragment;
    private int pageResourceId = 0;

    private ArrayList<String> imagePaths;

    /**
     * Path of the working file, a temporary copy of the rendered page that holds every applied
     * edit. It is written once in onCreate and kept across recreation through the saved state.
     * Save, discard, the panels and the external tools all read from it.
     */
    String editedImagePath = null;
    /**
     * Page as first rendered from the page resource and photo paths; cancelChanges writes it back
     * over the working file.
     */
    protected Bitmap originalBitmap;
    /**
     * Page as currently shown, possibly with an edit not yet applied; applyChanges merges the
     * drawing onto it and writes it out.
     */
    protected Bitmap currentBitmap;

    LinearLayout toolBarContainer = null;
    LinearLayout detailLeftBarContainer = null;
    LinearLayout imageListContainer = null;
    LinearLayout buttonLayout = null;

    private ToolTopFragment toolMenuFragment = null;
    private ToolBarFragment toolBarFragment = null;
    private EditFragment editFragment = null;
    private BrightnessContrastFragment brightnessFragment = null;
    private TextureToolFragment textureFragment = null;
    private TextToolFragment textFragment = null;
    private FrameDetailFragment frameFragment = null;
    private FaceToolFragment faceFragment = null;
    private DrawFragment drawFragment = null;

    /**
     * True while the preview button has hidden the tool bars, panels and buttons.
     */
    boolean previewHidden = false;

    /**
     * Pending-edit flag returned by hasUnsavedChanges. Only setControlsVisible sets it, when
     * showApplyDiscard is true; apply, discard and cancel clear it, and it is kept in the saved
     * state.
     */
    private boolean modified = false;

    /**
     * Shows or hides the button row (INVISIBLE keeps its space), and separately shows or removes
     * apply and discard. Showing apply and discard is also what marks an edit as pending, so any
     * caller passing true as the second argument starts a pending edit.
     */
    private void setControlsVisible(boolean layoutVisible, boolean showApplyDiscard) {
        if (layoutVisible) {
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            buttonLayout.setVisibility(View.INVISIBLE);
        }
        if (showApplyDiscard) {
            modified = true;

            applyButton.setVisibility(View.VISIBLE);
            discardButton.setVisibility(View.VISIBLE);
        } else {
            applyButton.setVisibility(View.GONE);
            discardButton.setVisibility(View.GONE);
        }
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album_page);

        this.containerLayout = findViewById(R.id.rl_container);
        this.pageContainer = findViewById(R.id.page_container);

        Bundle arrivingBundle = getIntent().getExtras();
        this.pageResourceId = arrivingBundle.getInt("page_resource_id");

        this.imagePaths = getIntent().getExtras().getStringArrayList("image_paths");
        // The page is rendered again from the intent on every creation, recreation included, so
        // originalBitmap is not part of the saved state.
        this.originalBitmap = PageFragment.renderPage(this, this.pageResourceId, this.imagePaths);

        // The working file is written only on a fresh start. After recreation its path comes back
        // in onRestoreInstanceState, which runs after onStart, so editedImagePath stays null for
        // the rest of onCreate.
        if (null == savedInstanceState) {
            this.editedImagePath = ImageUtils.saveTempBitmap(this.originalBitmap);
        }

		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // After recreation the fragment manager has already restored the page and both tool bars,
        // so they are looked up by tag here instead of being added a second time.
        this.pageFragment = (PageFragment) fm.findFragmentByTag("FRAGMENT_PAGE");
        if (this.pageFragment == null) {
            this.pageFragment = PageFragment.newInstance(this.pageResourceId, this.imagePaths);
            ft.add(R.id.page_container, this.pageFragment, "FRAGMENT_PAGE");
            // The tool bars come with the page.
            this.toolMenuFragment = new ToolTopFragment();
            ft.add(R.id.tool_bar_container, this.toolMenuFragment, "FRAGMENT_TOOL_TOP");
            this.toolBarFragment = new ToolBarFragment();
            ft.add(R.id.tool_bar_container, this.toolBarFragment, "FRAGMENT_TOOL_BOTTOM");
			ft.commit();
        } else {
            this.toolMenuFragment = (ToolTopFragment) fm.findFragmentByTag("FRAGMENT_TOOL_TOP");
            this.toolBarFragment = (ToolBarFragment) fm.findFragmentByTag("FRAGMENT_TOOL_BOTTOM");
        }
        // Set on every creation, for new and restored fragments alike, so the tool bars' callbacks
        // reach this activity instance.
        this.toolMenuFragment.listener = this;
        this.toolBarFragment.callback = this;

        this.buttonLayout = findViewById(R.id.button_layout);
        this.previewButton = findViewById(R.id.button_preview);
        this.previewButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // The four containers share one visibility, so a second click shows all of them
                // again.
                previewHidden = !previewHidden;
                int visibility = previewHidden ? View.GONE : View.VISIBLE;
                toolBarContainer.setVisibility(visibility);
                detailLeftBarContainer.setVisibility(visibility);
                imageListContainer.setVisibility(visibility);
                buttonLayout.setVisibility(visibility);
            }
        });

        this.saveButton = findViewById(R.id.button_save);
        this.saveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // Reads the working file rather than currentBitmap, so only applied edits reach
                // the saved image.
                Bitmap bitmapToSave = BitmapFactory.decodeFile(editedImagePath);

                // With null as the target, the path that comes back is the file the media scan
                // request below names.
                String savedPath = ImageUtils.saveBitmap(null, bitmapToSave);

                // The media scan is broadcast for the new file.
                Uri contentUri = Uri.fromFile(new File(savedPath));

                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                sendBroadcast(mediaScanIntent);

                setResult(RESULT_OK);
                finish();
            }
        });
        this.cancelButton = findViewById(R.id.button_cancel);
        this.cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                cancelChanges();
            }
        });
        this.applyButton = findViewById(R.id.button_apply);
        this.applyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                applyChanges();
            }
        });
        this.discardButton = findViewById(R.id.button_discard);
        this.discardButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                discardChanges();
            }
        });
        // Starts with the row hidden and nothing pending; the row appears once a tool reports a
        // change.
        setControlsVisible(false, false);

        toolBarContainer = findViewById(R.id.tool_bar_container);
        detailLeftBarContainer = findViewById(R.id.detail_left_bar_container);
        imageListContainer = findViewById(R.id.image_list_container);

        // Panels restored after recreation are picked up here so the show methods can remove them
        // later; on a fresh start all stay null.
        editFragment = (EditFragment) fm.findFragmentByTag("FRAGMENT_TOOL_EDIT");
        brightnessFragment = (BrightnessContrastFragment) fm.findFragmentByTag(
                "FRAGMENT_TOOL_EDIT_BRIGHTNESS");
        drawFragment = (DrawFragment) fm.findFragmentByTag("FRAGMENT_TOOL_DRAW");
		faceFragment = (FaceToolFragment) fm.findFragmentByTag("FRAGMENT_TOOL_FACE");
		frameFragment = (FrameDetailFragment) fm.findFragmentByTag("FRAGMENT_TOOL_FRAME");
		textFragment = (TextToolFragment) fm.findFragmentByTag("FRAGMENT_TOOL_TEXT");
		textureFragment = (TextureToolFragment) fm.findFragmentByTag("FRAGMENT_TOOL_TEXTURE");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			// Restore value of members from saved state
			this.editedImagePath = savedInstanceState.getString("KEY_EDITED_IMAGE_PATH");
			this.modified = savedInstanceState.getBoolean("IS_MODIFIED");
		}
	}

	@Override
	public void onResume() {
        super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putString("KEY_EDITED_IMAGE_PATH", this.editedImagePath);
		savedInstanceState.putBoolean("IS_MODIFIED", this.modified);
	}

	// start photo crop activity
	@Override
	public final void onCropRequested() {
		// Crops the working file at a fixed 3:2 aspect; the result returns under request code 2.
		Intent intent = new Intent(this, PhotoImageToolEditCropActivity.class);

		intent.putExtra("image-path", this.editedImagePath);

		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);

		startActivityForResult(intent, 2);
	}

	@Override
	public final void onCropFreeRequested() {
		Intent intent = new Intent(this, PhotoImageToolEditCropFreeActivity.class);
		intent.putExtra("image_path", this.editedImagePath);
		startActivityForResult(intent, 2);
	}

	@Override
	public final void onBrightnessContrastRequested() {
		// The brightness and contrast panel is removed again whenever the edit panel closes.
		showBrightnessTool(true);
	}

	@Override
	public final void onRedeyeRequested() {
		Intent intent = new Intent(this, PhotoImageToolEditRedEyeActivity.class);
		intent.putExtra("image_path", this.editedImagePath);
		startActivityForResult(intent, 2);
	}

	@Override
	public final void onRgbRequested() {
		Intent intent = new Intent(this, PhotoImageToolEditRGBActivity.class);
		intent.putExtra("image_path", this.editedImagePath);
		startActivityForResult(intent, 2);
	}

	/**
	 * Drops a pending edit by reloading the last applied state from the working file, which itself
	 * stays untouched. It then hides the buttons and every panel.
	 */
	protected final void discardChanges() {
		this.modified=false;
		this.currentBitmap = BitmapFactory.decodeFile(this.editedImagePath);
		this.pageFragment.setBitmap(this.currentBitmap);

		setControlsVisible(false, false);

		hideAllTools();
	}

	/**
	 * Commits a pending edit: strokes on the page's drawing layer are merged onto currentBitmap,
	 * and the result overwrites the working file. The row stays visible, but apply and discard are
	 * removed.
	 */
	protected final void applyChanges() {
		this.modified = false;
		this.currentBitmap = this.pageFragment.applyDrawing(this.currentBitmap);
		ImageUtils.saveBitmap(this.editedImagePath, this.currentBitmap);

		hideAllTools();

		setControlsVisible(true, false);
	}

	/**
	 * Reverts everything, applied edits included, by writing the first rendering over the working
	 * file and reloading the page from it.
	 */
	protected final void cancelChanges() {
		this.modified = false;
		ImageUtils.saveBitmap(this.editedImagePath, this.originalBitmap);

		this.currentBitmap = BitmapFactory.decodeFile(this.editedImagePath);
		this.pageFragment.setBitmap(this.currentBitmap);

		setControlsVisible(false, false);

		hideAllTools();
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		if (1 == reqCode) {
			if (RESULT_OK == resultCode) {
			}
		} else if (2 == reqCode) {
			// Page and edit panel reload whatever the tool stored in the working file; any other
			// result leaves both as they were.
			if (RESULT_OK == resultCode) {
				this.currentBitmap = BitmapFactory.decodeFile(this.editedImagePath);
				this.pageFragment.setBitmap(this.currentBitmap);
				this.editFragment.setBitmap(this.currentBitmap);
			}
		}
	}

	@Override
	public final void onFaceSelected(int index) {
		// Choosing a face, or a frame thumbnail in onThumbSelected, counts as an edit and shows
		// apply and discard.
		setControlsVisible(true, true);
	}

	@Override
	public final void onBitmapChanged(Bitmap bitmap) {
		// The panel's edited bitmap is shown on the page and kept in currentBitmap until apply
		// writes it or discard reloads the file.
		this.currentBitmap = bitmap;
		this.pageFragment.setBitmap(bitmap);
		setControlsVisible(true, true);
	}

	@Override
	public final void onToolSelected(ToolTopFragment.ToolType toolType, boolean on) {
		// Turning a tool on opens its panel and removes the other five; turning it off removes
		// only its own panel. For example, FACE with on true opens the face panel and removes
		// edit, texture, text, frame and draw, while FACE with false only removes the face panel.
		switch (toolType) {
			// Show Edit
			case EDIT:	showEditTool(on);
						if (on) {
							showTextureTool(!on);
							showTextTool(!on);
							showFrameTool(!on);
							showFaceTool(!on);
							showDrawTool(!on);
						}
						break;
			// Show Texture
			case TEXTURE:	showTextureTool(on);
							if (on) {
								showEditTool(!on);
								showTextTool(!on);
								showFrameTool(!on);
								showFaceTool(!on);
								showDrawTool(!on);
							}
							break;
			// Show Text
			case TEXT:	showTextTool(on);
				if (on) {
					showEditTool(!on);
					showTextureTool(!on);
					showFrameTool(!on);
					showFaceTool(!on);
					showDrawTool(!on);
				}
				break;
			// Show Frame
			case FRAME:	showFrameTool(on);
				if (on) {
					showEditTool(!on);
					showTextTool(!on);
					showTextureTool(!on);
					showFaceTool(!on);
					showDrawTool(!on);
				}
				break;
			// Show Face
			case FACE:	showFaceTool(on);
				if (on) {
					showEditTool(!on);
					showTextTool(!on);
					showTextureTool(!on);
					showFrameTool(!on);
					showDrawTool(!on);
				}
				break;
			case DRAW:	showDrawTool(on);
				if (on) {
					showEditTool(!on);
					showTextTool(!on);
					showTextureTool(!on);
					showFaceTool(!on);
					showFrameTool(!on);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public final void setTexture(boolean ok) {
		// True commits the pending edit and false drops it; either way every panel closes.
		if (ok) {
			applyChanges();
		} else {
			discardChanges();
		}
	}

	/**
	 * Every show method follows one pattern. When on, it looks the panel up by tag and adds it
	 * only when absent, so repeated selections do not stack copies. When off, it removes the panel
	 * held in the field, if there is one.
	 */
	private void showTextTool(boolean on) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (on) {
			this.textFragment = (TextToolFragment) fm.findFragmentByTag("FRAGMENT_TOOL_TEXT");
			if (this.textFragment == null) {
				this.textFragment = new TextToolFragment();
				ft.add(R.id.detail_left_bar_container, this.textFragment, "FRAGMENT_TOOL_TEXT");
				ft.commit();
			}
		} else {
			if (this.textFragment != null) {
				ft.remove(this.textFragment);
				ft.commit();
			}
		}
	}

	private void showTextureTool(boolean on) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (on) {
			// The working file path is given as an argument only when the panel is created.
			this.textureFragment = (TextureToolFragment) fm.findFragmentByTag("FRAGMENT_TOOL_TEXTURE");
			if (this.textureFragment == null) {
				this.textureFragment = new TextureToolFragment();
				Bundle args = new Bundle();
				args.putString("ARG_IMAGE_PATH", this.editedImagePath);
				this.textureFragment.setArguments(args);
				ft.add(R.id.detail_bottom_bar_container, this.textureFragment,
						"FRAGMENT_TOOL_TEXTURE");
				ft.commit();
			}
		} else {
			if (this.textureFragment != null) {
				ft.remove(this.textureFragment);
				ft.commit();
			}
		}
	}

	private void showFrameTool(boolean on) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (on) {
			this.frameFragment = (FrameDetailFragment) fm.findFragmentByTag("FRAGMENT_TOOL_FRAME");
			if (this.frameFragment == null) {
				this.frameFragment = new FrameDetailFragment();
				ft.add(R.id.detail_bottom_bar_container, this.frameFragment, "FRAGMENT_TOOL_FRAME");
				ft.commit();
			}
		} else {
			if (this.frameFragment != null) {
				ft.remove(this.frameFragment);
				ft.commit();
			}
		}
	}

	private void showFaceTool(boolean on) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (on) {
			this.faceFragment = (FaceToolFragment) fm.findFragmentByTag("FRAGMENT_TOOL_FACE");
			if (this.faceFragment == null) {
				this.faceFragment = new FaceToolFragment();
				ft.add(R.id.detail_bottom_bar_container, this.faceFragment, "FRAGMENT_TOOL_FACE");
				ft.commit();
			}
		} else {
			if (this.faceFragment != null) {
				ft.remove(this.faceFragment);
				ft.commit();
			}
		}
	}

	private void showDrawTool(boolean on) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (on) {
			this.drawFragment = (DrawFragment) fm.findFragmentByTag("FRAGMENT_TOOL_DRAW");
			if (this.drawFragment == null) {
				this.drawFragment = DrawFragment.newInstance(getResources().getColor(R.color.Green),
						DrawView.StrokeSize.SMALL, DrawView.MaskStyle.NORMAL);
				ft.add(R.id.detail_left_bar_container, this.drawFragment, "FRAGMENT_TOOL_DRAW");
				ft.commit();
			}
			// Links the panel to the page's own drawing layer and resets the pen to the same
			// defaults on every opening. Opening the draw tool also marks an edit as pending.
			this.drawFragment.drawView = this.pageFragment.drawView;
			this.pageFragment.drawView.setColor(getResources().getColor(R.color.Green));
			this.pageFragment.drawView.setSizeStrokeWidth(DrawView.StrokeSize.SMALL);
			this.pageFragment.drawView.setStyleMaskFilter(DrawView.MaskStyle.NORMAL);
			// Apply merges the strokes into the page as it is in the working file.
			this.currentBitmap = BitmapFactory.decodeFile(this.editedImagePath);
			setControlsVisible(true, true);
		} else {
			if (this.drawFragment != null) {
				ft.remove(this.drawFragment);
				ft.commit();
			}
		}
	}

	private void showEditTool(boolean on) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (on) {
			this.editFragment = (EditFragment) fm.findFragmentByTag("FRAGMENT_TOOL_EDIT");
			if (this.editFragment == null) {
				this.editFragment = EditFragment.newInstance(this.editedImagePath);
				ft.add(R.id.detail_left_bar_container, this.editFragment, "FRAGMENT_TOOL_EDIT");
				ft.commit();
			}
			// The panel edits the page as it is in the working file.
			this.editFragment.setBitmap(BitmapFactory.decodeFile(this.editedImagePath));
		} else {
			if (this.editFragment != null) {
				ft.remove(this.editFragment);
				ft.commit();
			}
			// Closing the edit panel also closes the brightness and contrast panel.
			showBrightnessTool(on);
		}

	}

	private void showBrightnessTool(boolean on) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (on) {
			this.brightnessFragment = (BrightnessContrastFragment) fm.findFragmentByTag(
					"FRAGMENT_TOOL_EDIT_BRIGHTNESS");
			if (this.brightnessFragment == null) {
				this.brightnessFragment = BrightnessContrastFragment.newInstance(
						this.editedImagePath);
				ft.add(R.id.detail_bottom_bar_container, this.brightnessFragment,
						"FRAGMENT_TOOL_EDIT_BRIGHTNESS");
				ft.commit();
			}
		} else {
			if (this.brightnessFragment != null) {
				ft.remove(this.brightnessFragment);
				ft.commit();
			}
		}
	}

	/**
	 * Clears the selection in both tool bars, then removes every panel; the brightness panel goes
	 * with the edit panel.
	 */
	private void hideAllTools() {
		hideToolMenu();

		showEditTool(false);
		showTextureTool(false);
		showTextTool(false);
		showFrameTool(false);
		showFaceTool(false);
		showDrawTool(false);
	}

	private void hideToolMenu() {
		// Both tool bars are set together in onCreate, so this single check covers both.
		if (this.toolMenuFragment != null) {
			this.toolMenuFragment.clearSelection();
			this.toolBarFragment.clearSelection();
		}
	}

	@Override
	public final boolean isBusy() {
		return false;
	}

	// The page's DrawView takes the draw panel's settings itself.
	@Override
	public final void onSizeChanged(DrawView.StrokeSize size) {
	}

	@Override
	public final void onStyleChanged(DrawView.MaskStyle style) {
	}

	@Override
	public final void onColorChanged(int color) {
	}

	@Override
	public final void onThumbSelected(int index) {
		setControlsVisible(true, true);
	}

	/**
	 * True while an edit is pending; the tool bar then asks whether to apply it and answers
	 * through setTexture.
	 */
	@Override
	public final boolean hasUnsavedChanges()
	{
		return this.modified;
	}
}
