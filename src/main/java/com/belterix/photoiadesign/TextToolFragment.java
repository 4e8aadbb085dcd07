/*
 * Hosts a text entry box plus controls that restyle it directly: a color button that opens
 * ColorPickerDialogFragment, and spinners for font, size and alignment. The fragment itself is the
 * item-selected listener for all three spinners and tells them apart by view id in onItemSelected.
 * It is also the color picker's listener, so picked colors arrive in onColorSelected. Fonts are
 * loaded through TypefaceCache from paths built from fontFiles.
 */
package com.belterix.photoiadesign;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.belterix.common.ColorPickerDialogFragment;
import com.belterix.common.DebouncedClickListener;
import com.belterix.common.FontItem;
import com.belterix.common.FontSpinnerAdapter;
import com.belterix.common.PlainSpinnerAdapter;
import com.belterix.common.TypefaceCache;

import java.util.ArrayList;

public final class TextToolFragment extends androidx.fragment.app.Fragment implements AdapterView.OnItemSelectedListener, ColorPickerDialogFragment.ColorPickerListener {
    private EditText textInput = null;
    private TextToolListener listener;
    private Button colorButton;

    public interface TextToolListener {
        // empty
    }

    /**
     * The pipe is escaped because split takes a regular expression, in which a bare | means
     * alternation. The result holds one file name per font.
     */
    private static String[] fontFiles = ("beyond_wonderland.ttf|bigfish.ttf|burnstown_dam.ttf|chlorinr.ttf|comic_andy.ttf|flor" +
            "cn__.ttf|fourth.ttf|ghostmeat.ttf|heartsdelight.ttf|mighty_mite.ttf|njnaruto.ttf|parisish.ttf|rapscall.ttf|scriptin" +
            ".ttf|snot____.ttf|toucon__.ttf|walshes.ttf").split("\\|");
    private static String[] fontLabels = ("Beyond wonderland|Bigfish|burnstown_dam|chlorinr|comic_andy|florcn|fo" +
            "urth|ghostmeat|heartsdelight|mighty_mite|njnaruto|parisish|rapscall|scriptin|snot|toucon|walshes").split("\\|");


    /**
     * Serves as both the spinner labels and the strings that onItemSelected compares against, so
     * changing an entry changes both.
     */
    private static String[] alignments = new String[]{"Left", "Right", "Center"};
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tool_text, container, false);
        textInput = (EditText) rootView.findViewById(R.id.text);


        colorButton = (Button) rootView.findViewById(R.id.button_text_color);
        colorButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // Creates a new dialog on each click. Setting its listener field to this routes
                // the chosen color to onColorSelected.
                ColorPickerDialogFragment f = new ColorPickerDialogFragment();
                f.listener = TextToolFragment.this;
                f.show(getFragmentManager(), "ColorPickerDialogFragment");
            }
        });



        ArrayList<FontItem> fontItems = new ArrayList<FontItem>();
        for(int i = 0; i < fontFiles.length; i++) {
            FontItem fontItem = new FontItem();
            fontItem.fileName = fontFiles[i];
            // Every item gets the same sample text; only fileName differs between items.
            fontItem.displayName = "ABC-123";
            fontItems.add(fontItem);
        }
        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_font);
        FontSpinnerAdapter adapter = new FontSpinnerAdapter(getActivity(), fontItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(this);

        ArrayList<Integer> sizes = new ArrayList<Integer>();
        // Sizes run from 5 to 39 inclusive, 35 entries in all, and index n holds 5 + n.
        for(int i = 5; i < 40; i++) {
            sizes.add(i);
        }
        spinner = (Spinner) rootView.findViewById(R.id.spinner_size);
        PlainSpinnerAdapter<Integer> sizeAdapter = new PlainSpinnerAdapter<Integer>(getActivity(), sizes);
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(sizeAdapter);
        // Index 20 holds 5 + 20 = 25, which is the initial size choice.
        spinner.setSelection(20);
        spinner.setOnItemSelectedListener(this);


        ArrayList<String> algnmts = new ArrayList<String>();
        for(int i = 0; i < alignments.length; i++) {
            algnmts.add(alignments[i]);
        }
        spinner = (Spinner) rootView.findViewById(R.id.spinner_align);
        PlainSpinnerAdapter<String> alignmentsAdapter = new PlainSpinnerAdapter<String>(getActivity(), algnmts);
        alignmentsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(alignmentsAdapter);
        spinner.setOnItemSelectedListener(this);



        return rootView;
    }

    

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof TextToolFragment.TextToolListener) {
            listener = (TextToolFragment.TextToolListener) activity;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // One listener handles all three spinners, so the branch is chosen by the parent's view
        // id.
        if (parent.getId() == R.id.spinner_font) {
            FontItem item = (FontItem)parent.getItemAtPosition(position);
            // Prefixes the stored file name with fonts/, giving for example fonts/bigfish.ttf for
            // the second item.
            Typeface tf = TypefaceCache.getTypeface("fonts/"+item.fileName, getActivity());
            textInput.setTypeface(tf);
            // Focus is taken before the keyboard is requested. SHOW_IMPLICIT marks the request as
            // one the user did not make explicitly.
            textInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
        } else if (parent.getId() == R.id.spinner_align) {
            String name = (String)parent.getItemAtPosition(position);
            // Compares the label text against alignments by index, so the three branches follow
            // the array's order.
            if (alignments[0].equals(name)) {
                textInput.setGravity(Gravity.LEFT);
            } else if (alignments[1].equals(name)) {
                textInput.setGravity(Gravity.RIGHT);
            } else if (alignments[2].equals(name)) {
                textInput.setGravity(Gravity.CENTER);
            }
        } else if (parent.getId() == R.id.spinner_size) {
            int size = (Integer)parent.getItemAtPosition(position);
            // setTextSize with only a number uses scaled pixel units, so 25 means 25 sp.
            textInput.setTextSize(size);

        }


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onColorSelected(int color) {
        // The button shows the picked color as a swatch, and the same color is applied to the
        // text.
        colorButton.setBackgroundColor(color);
        textInput.setTextColor(color);
    }
}
