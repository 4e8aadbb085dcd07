/*
 * Shows a full-screen dialog where the user types text, picks a style from a grid and optionally
 * picks a colour, with a live preview. State is kept in selectedStyle and in the static
 * CollageConfig fields. textColor is shared by the preview, the grid, the colour picker and Apply,
 * and picking a grid cell resets it to that style's colour. setTarget supplies the host activity
 * and mode that Apply calls back.
 */
package com.belterix.photoiadesign.collage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belterix.photoiadesign.R;

import java.util.ArrayList;

/**
 * Dialog for entering collage text, picking a style from the grid and a colour. Apply writes
 * CollageConfig.textContent, textStyle, textColor and cancelled, then notifies the host chosen by
 * launchMode.
 */
public final class SelectTextDialog extends Dialog implements ColorPickerDialog.OnColorSelectedListener
{
	
	private EditText textInput = null;
	/**
	 * Index into styles, starting from CollageConfig.textStyle; it must lie within 0..20 or
	 * styles.get throws.
	 */
	private int selectedStyle = 0;
	private LinearLayout previewPanel = null;//shows the styled text preview
	
	private Context context;
	private ArrayList styles;
	private Activity hostActivity = null;//callback
	/**
	 * 2 calls CollageActivity4.applyText, 1 calls EditCollageActivity.addTextView, and 4 restarts
	 * CollageActivity4; any other value only closes the dialog on Apply.
	 */
	private int launchMode = 0;
	//flag passed on to the host activity when the text is applied
	boolean reuseImage = false;
	
	public SelectTextDialog(Context context)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.setContentView(R.layout.select_text);
		this.context = context;
		FontPresets fp = new FontPresets();
		// Styles must be built before showPreview below, which reads them by index.
		this.styles = FontPresets.createStyles();
		
		MediaUtils.forceGc();
		
		//init controls
		this.selectedStyle = CollageConfig.textStyle;
		
		previewPanel = (LinearLayout) this.findViewById(R.id.text_preview_panel);
		// Draws the stored text in the stored style, using CollageConfig.textColor instead of the
		// style's colour when a colour is set.
		showPreview(CollageConfig.textContent, CollageConfig.textStyle);
		
		textInput = (EditText) this.findViewById(R.id.text_edit_id);
		textInput.setText(CollageConfig.textContent);
		
		// The listener is added after setText, so filling in the initial text does not trigger a
		// second preview.
		textInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s)
			{
				String inputText = textInput.getText().toString();
				showPreview(inputText, selectedStyle);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count)
			{
			}
			
		});
		
		GridView gridview = (GridView) this.findViewById(R.id.textGrid);
		gridview.setAdapter(new StyleAdapter());
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// applyStyleAt takes position directly, so updating selectedStyle afterwards is
				// safe; it also resets textColor to the style's own colour.
				applyStyleAt(position, false);
				selectedStyle = position;
			}
		});
		
		ImageButton applyButton = (ImageButton)findViewById(R.id.apply_button);
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String value = textInput.getText().toString();
				// String.split drops trailing empty strings, so "   " splits to an empty array and
				// is rejected, while "a b" gives length 2 and passes.
				if(value.equals("") || value.split(" ").length == 0) {
					Toast.makeText(context, context.getString(R.string.abc_text_size_menu_header_material), Toast.LENGTH_SHORT).show();
				} else {
					//Set text config
					CollageConfig.textContent = value;
					CollageConfig.cancelled = false;
					CollageConfig.textStyle = selectedStyle;
					// When no colour was chosen (textColor still equals noColor), the style's own
					// colour is stored, so the host always receives a concrete colour.
					if(CollageConfig.textColor == CollageConfig.noColor) {
						CollageConfig.textColor = ((TextStyle)styles.get(CollageConfig.textStyle)).color;
					}
					
					// The host is cast to the class that matches the mode, so passing an activity
					// of another class with that mode throws ClassCastException.
					if(launchMode == 2) {
						if(hostActivity != null)
							((CollageActivity4)hostActivity).applyText(reuseImage);
					} else if(launchMode == 1) {
						if(hostActivity != null)
							((EditCollageActivity)hostActivity).addTextView(reuseImage);
					} else if(launchMode == 4) {
						//Re-Create CollageActivity4
						Intent intent = new Intent(context, CollageActivity4.class);
						// FLAG_ACTIVITY_CLEAR_TOP brings an existing CollageActivity4 to the front
						// and finishes the activities above it, instead of stacking a new copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
					
					// After this, styles is cleared, so the grid and preview have no styles left
					// to draw.
					dismiss();
					if(styles != null)
						styles.clear();
				}
			}
		});
		
		Button addTextButton = (Button)findViewById(R.id.add_text_button);
		addTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setItems(R.array.canned_texts, 
						  new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int which) {
						        	   // setText fires the TextWatcher, which redraws the preview
						        	   // with the chosen canned text.
						        	   textInput.setText(context.getResources().getStringArray(R.array.canned_texts)[which]);
						        	   dialog.cancel();
						           }
						    });
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		Button colorButton = (Button)findViewById(R.id.color_text_button);
		colorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the picker at the current textColor; the chosen colour comes back through
				// onColorSelected.
				ColorPickerDialog colourPicker = new ColorPickerDialog(context, SelectTextDialog.this, CollageConfig.textColor);
		        colourPicker.show();
			}
		});
		
		ImageButton leftButton = (ImageButton)findViewById(R.id.left_button);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				// Cancelling leaves textContent and textStyle unchanged, but textColor may already
				// have been changed by a grid pick or the colour picker.
				CollageConfig.cancelled = true;
				if(styles != null)
					styles.clear();
			}
		});
	}

	//Create control base on style index
	private TextView createStyledView(String text, int styleIndex, boolean resetColorMode) {
		// With resetColorMode true the style's own colour is always used, so each grid cell shows
		// its default colour; otherwise a set CollageConfig.textColor overrides it.
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(24f);
		view.setBackgroundColor(Color.TRANSPARENT);
		
		TextStyle style = (TextStyle)styles.get(styleIndex);
		int color = style.color;
		if(!resetColorMode && CollageConfig.textColor != CollageConfig.noColor) {
			color = CollageConfig.textColor;
		}
		
		view.setTextColor(color);
		// An asset font is loaded again on every call, which means once per grid cell and once per
		// preview refresh.
		Typeface typeface = (style.systemFont)
				? style.typeface
				: Typeface.createFromAsset(context.getAssets(), style.fontPath);
		
		view.setTypeface(typeface);
		
		return view;
	}

	private void applyStyleAt(int position, boolean isAppyColor)
	{
		String text = textInput.getText().toString();
		// The placeholder only feeds the preview; the input field stays empty.
		if(text.equals("")) {
			text = context.getString(R.string.abc_text_size_medium_material);
		}
		TextStyle style = (TextStyle)styles.get(position);
		
		// Called with true from the colour picker, so the picked colour is kept instead of being
		// replaced by the style's colour.
		if(!isAppyColor) {
			//reset color to the style's own when a grid item is picked
			CollageConfig.textColor = style.color;
		}
		showPreview(text, position);
	}

	private void showPreview(String text, int styleIndex)
	{
		// Clears the old preview first, so the panel only ever holds one preview view.
		previewPanel.removeAllViews();
		//Text preview
		TextView view = createStyledView(text, styleIndex, false);
		previewPanel.addView(view);
	}
	
	public final class StyleAdapter extends BaseAdapter
	{
		public StyleAdapter()
		{
			super();
		}

		public int getCount()
		{
			return styles.size();
		}

		public Object getItem(int position)
		{
			return styles.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Builds a new cell on every call and ignores convertView, drawing a sample "ABC" in
			// the style's own colour.
			TextView view = createStyledView("ABC", position, true);
			LinearLayout layout = new LinearLayout(context);
			// Uses AbsListView.LayoutParams because the cell's parent is the GridView.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);
			layout.addView(view);
			
			return layout;
		}
	}

	@Override
	public void onColorSelected(int selectedColor) {
		// Stores the colour first, because applyStyleAt with true redraws the preview in the
		// current style and reads textColor.
		CollageConfig.textColor = selectedColor;
		applyStyleAt(this.selectedStyle, true);
	}
	
	/**
	 * Must be called before Apply for modes 1 and 2 to reach a host; with a null activity those
	 * modes only close the dialog.
	 */
	public void setTarget(Activity activity, int mode) {
		hostActivity = activity;
		launchMode = mode;
	}
}
