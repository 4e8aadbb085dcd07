/*
 * Runs a dialog where the user types text and picks its font, size, alignment and colour, keeping
 * every choice in the shared static fields of CollageConfig. When the view is built, each control
 * starts from those fields. Edits in the text box and picks from the spinners and colour picker go
 * straight back to them. The apply button checks that the text is not blank and then hands off to
 * the host activity's addTextView. setTarget must be called first, because the host and targetType
 * it stores decide which activity type the host is cast to.
 */
package com.belterix.photoiadesign.collage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.belterix.common.ColorPickerDialogFragment;
import com.belterix.common.DebouncedClickListener;
import com.belterix.common.FontItem;
import com.belterix.common.FontSpinnerAdapter;
import com.belterix.common.PlainSpinnerAdapter;
import com.belterix.common.TypefaceCache;
import com.belterix.photoiadesign.PhotoImageToolTextActivity;
import com.belterix.photoiadesign.R;

import java.util.ArrayList;

public final class AddTextFragment extends androidx.fragment.app.DialogFragment implements AdapterView.OnItemSelectedListener,
        ColorPickerDialogFragment.OnColorSelectedListener
{
  /**
   * Font file names in spinner order; onItemSelected prefixes the chosen one with fonts/ and
   * passes it to TypefaceCache.
   */
  private static String[] fontFiles = { "beyond_wonderland.ttf", "bigfish.ttf", "burnstown_dam.ttf", "chlorinr.ttf", "comic_andy.ttf", "florcn__.ttf", "fourth.ttf", "ghostmeat.ttf", "heartsdelight.ttf", "mighty_mite.ttf", "njnaruto.ttf", "parisish.ttf", "rapscall.ttf", "scriptin.ttf", "snot____.ttf", "toucon__.ttf", "walshes.ttf" };
  /**
   * onItemSelected maps the labels at index 0, 1 and 2 to left, right and center, and onCreateView
   * selects those same indices from a gravity, so the order matters in both places.
   */
  private static String[] alignLabels = { "Left", "Right", "Center" };
  /**
   * One of the ViewTarget constants, stored by setTarget; apply uses it to choose the cast of
   * host.
   */
  int targetType;
  /**
   * Passed unchanged to the host's addTextView when apply succeeds.
   */
  public boolean keepOpen;
  Activity host;
  EditText textInput = null;
  private Spinner fontSpinner;
  private Spinner sizeSpinner;
  private Spinner alignSpinner;
  private Button colorButton;
  /**
   * Counts the spinners wired in onCreateView, reaching three; onItemSelected ignores that many
   * callbacks, tracked in skipCount.
   */
  private int spinnerCount = 0;
  private int skipCount = 0;

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{
    int alignSelectionIndex = 0;
    View view = inflater.inflate(R.layout.activity_add_text, container, false);
    // Neither back nor a touch outside closes the dialog; within this class only a successful
    // apply dismisses it.
    getDialog().setCancelable(false);
    getDialog().setCanceledOnTouchOutside(false);
    this.textInput = (EditText)view.findViewById(R.id.text);
    this.textInput.setBackgroundResource(R.drawable.edittext_border);
    this.textInput.addTextChangedListener(new TextWatcher()
    {
      public final void afterTextChanged(Editable editable)
      {
        // Every edit is copied to the shared CollageConfig.textContent, and onCreateView fills the
        // box from that field, so text typed without applying reappears next time.
        CollageConfig.textContent = AddTextFragment.this.textInput.getText().toString();
      }

      public final void beforeTextChanged(CharSequence sequence, int start, int count, int after)
      {
      }

      public final void onTextChanged(CharSequence sequence, int start, int before, int count)
      {
      }
    });
    ((Button)view.findViewById(R.id.button_apply)).setOnClickListener(new DebouncedClickListener()
    {
      public final void onClicked(View clickedView)
      {
        String txt = AddTextFragment.this.textInput.getText().toString();
        // Blank input is refused: for example "   " splits into zero parts and trims to empty, so
        // the toast is shown and nothing is applied.
        if ((txt.equals("")) || (txt.split(" ").length == 0) || (txt.trim().equals("")))
        {
          Toast.makeText(AddTextFragment.this.getActivity(), "Please input text", Toast.LENGTH_SHORT).show();
          return;
        }
        // Stored trimmed before addTextView runs, so " hi " becomes "hi".
        CollageConfig.textContent = txt.trim();
        // With a targetType other than the two constants, the text is stored but nothing is added
        // and the dialog stays open.
        if (AddTextFragment.ViewTarget.COLLAGE == AddTextFragment.this.targetType)
        {
          // Without a host no text is added, but dismiss() still runs.
          if (AddTextFragment.this.host != null)
            ((EditCollageActivity)AddTextFragment.this.host).addTextView(AddTextFragment.this.keepOpen);
          AddTextFragment.this.dismiss();
          return;
        }
        if (AddTextFragment.ViewTarget.PHOTO_TOOL == AddTextFragment.this.targetType)
        {
          if (AddTextFragment.this.host != null)
            ((PhotoImageToolTextActivity)AddTextFragment.this.host).addTextView(AddTextFragment.this.keepOpen);
          AddTextFragment.this.dismiss();
          return;
        }
      }
    });
    this.colorButton = ((Button)view.findViewById(R.id.button_text_color));
    this.colorButton.setOnClickListener(new DebouncedClickListener()
    {
      public final void onClicked(View clickedView)
      {
        ColorPickerDialogFragment colorPickerDialogFragment = new ColorPickerDialogFragment();
        // This fragment receives the picked colour through onColorSelected.
        colorPickerDialogFragment.listener = AddTextFragment.this;
        colorPickerDialogFragment.show(AddTextFragment.this.getFragmentManager(), "ColorPickerDialogFragment");
      }
    });
    ArrayList<FontItem> fontItems = new ArrayList<FontItem>();
    for (int i = 0; i < fontFiles.length; i++)
    {
      FontItem fontItem = new FontItem();
      fontItem.fileName = fontFiles[i];
      // Every item gets the same display text; only fileName differs between entries.
      fontItem.displayName = "ABC-123";
      fontItems.add(fontItem);
    }
    // The count is raised before setOnItemSelectedListener so that this spinner's first callback
    // falls inside the skipped range.
    this.spinnerCount = (1 + this.spinnerCount);
    this.fontSpinner = ((Spinner)view.findViewById(R.id.spinner_font));
    FontSpinnerAdapter fontSpinnerAdapter = new FontSpinnerAdapter(getActivity(), fontItems);
    fontSpinnerAdapter.setDropDownViewResource(17367049);
    this.fontSpinner.setAdapter(fontSpinnerAdapter);
    this.fontSpinner.setOnItemSelectedListener(this);
    ArrayList sizes = new ArrayList();
    // Sizes 5 through 39, which is 35 entries, so position 0 is size 5 and position 7 is size 12.
    for (int j = 5; j < 40; j++)
      sizes.add(Integer.valueOf(j));
    this.spinnerCount = (1 + this.spinnerCount);
    this.sizeSpinner = ((Spinner)view.findViewById(R.id.spinner_size));
    PlainSpinnerAdapter sizeAdapter = new PlainSpinnerAdapter(getActivity(), sizes);
    sizeAdapter.setDropDownViewResource(17367049);
    this.sizeSpinner.setAdapter(sizeAdapter);
    this.sizeSpinner.setOnItemSelectedListener(this);
    ArrayList alignments = new ArrayList();
    int k = 0;
    while (k < alignLabels.length)
    {
      alignments.add(alignLabels[k]);
      k++;
    }
    this.spinnerCount = (1 + this.spinnerCount);
    this.alignSpinner = ((Spinner)view.findViewById(R.id.spinner_align));
    PlainSpinnerAdapter adapter = new PlainSpinnerAdapter(getActivity(), alignments);
    adapter.setDropDownViewResource(17367049);
    this.alignSpinner.setAdapter(adapter);
    this.alignSpinner.setOnItemSelectedListener(this);
    // The controls start from the shared CollageConfig values, so reopening the dialog shows the
    // last colour, text, alignment, font and size.
    this.colorButton.setBackgroundColor(CollageConfig.textColor);
    this.textInput.setTextColor(CollageConfig.textColor);
    this.textInput.setText(CollageConfig.textContent);
    this.textInput.setGravity(CollageConfig.textAlignment);
    this.textInput.setTypeface(CollageConfig.textTypeface);
    this.textInput.setTextSize(CollageConfig.textSize);
    // The cast drops any fraction, so a stored size of 12.7 selects 12; a size outside 5–39 is not
    // in the list and indexOf returns -1.
    this.sizeSpinner.setSelection(sizes.indexOf(Integer.valueOf((int)CollageConfig.textSize)));
    // LEFT selects index 0, RIGHT selects 1 and CENTER selects 2; any other gravity leaves the
    // spinner where the adapter put it.
    switch (CollageConfig.textAlignment)
    {
    case Gravity.LEFT:
      this.alignSpinner.setSelection(alignSelectionIndex);
      break;
    case Gravity.RIGHT:
      this.alignSpinner.setSelection(1);
      break;
    case Gravity.CENTER:
      alignSelectionIndex = 2;
      this.alignSpinner.setSelection(alignSelectionIndex);
      break;
    default:
      break;
    }
    this.textInput.requestFocus();
    // Posted on a Handler with a 200 ms delay, so the keyboard request runs only after
    // onCreateView has returned.
    new Handler().postDelayed(new Runnable()
    {
      public final void run()
      {
        ((InputMethodManager)AddTextFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(AddTextFragment.this.textInput, InputMethodManager.SHOW_IMPLICIT);
      }
    }
    , 200L);
    return view;
  }

  @Override
  public final void onColorSelected(int color)
  {
    // The swatch, the preview text and the shared colour are updated together.
    this.colorButton.setBackgroundColor(color);
    this.textInput.setTextColor(color);
    CollageConfig.textColor = color;
  }

  @Override
  public final void onItemSelected(AdapterView<?> adapterView, View selectedView, int position, long id)
  {
    // Skip the initial selection callback fired by each spinner while the dialog is set up
    if (this.skipCount < this.spinnerCount)
    {
      this.skipCount = (1 + this.skipCount);
      return;
    }
    // This single listener serves all three spinners, so they are told apart by view id.
    if (adapterView.getId() == R.id.spinner_font)
    {
      // The typeface is applied to the preview and also stored in CollageConfig.textTypeface,
      // which onCreateView reads on the next open.
      Typeface typeface = TypefaceCache.getTypeface("fonts/" + ((FontItem)adapterView.getItemAtPosition(position)).fileName, getActivity());
      this.textInput.setTypeface(typeface);
      this.textInput.requestFocus();
      CollageConfig.textTypeface = typeface;
      ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.textInput, InputMethodManager.SHOW_IMPLICIT);
      return;
    }
    if (adapterView.getId() == R.id.spinner_align)
    {
      // Alignment is matched by label text, and a string that is not in alignLabels changes
      // nothing.
      String str = (String)adapterView.getItemAtPosition(position);
      if (alignLabels[0].equals(str))
      {
        this.textInput.setGravity(Gravity.LEFT);
        CollageConfig.textAlignment = Gravity.LEFT;
        return;
      }
      if (alignLabels[1].equals(str))
      {
        this.textInput.setGravity(Gravity.RIGHT);
        CollageConfig.textAlignment = Gravity.RIGHT;
        return;
      }
      if (alignLabels[2].equals(str))
      {
        this.textInput.setGravity(Gravity.CENTER);
        CollageConfig.textAlignment = Gravity.CENTER;
      }
      return;
    }
    if (adapterView.getId() == R.id.spinner_size)
    {
      // The item is the Integer taken from the sizes list, so position 7 gives 12.
      int size = ((Integer)adapterView.getItemAtPosition(position)).intValue();
      this.textInput.setTextSize(size);
      CollageConfig.textSize = size;
    }
  }

  @Override
  public final void onNothingSelected(AdapterView<?> adapterView)
  {
  }

@Override
public final Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // requestWindowFeature has to come before content is set, which is why it is called here,
    // before the fragment's view is placed in the dialog.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  /**
   * Call this before apply: for COLLAGE, target is cast to EditCollageActivity, and for
   * PHOTO_TOOL, to PhotoImageToolTextActivity. A null target means apply dismisses without adding
   * text.
   */
  public final void setTarget(Activity target, int targetType)
  {
    this.targetType = targetType;
    this.host = target;
  }

  /**
   * Holds only the integer constants accepted as targetType.
   */
  public static final class ViewTarget
  {
    public static final int COLLAGE = 1;
    public static final int PHOTO_TOOL = 2;
    private static final int[] TARGET_VALUES = { COLLAGE, PHOTO_TOOL };

    protected ViewTarget()
    {
    }
  }
}
