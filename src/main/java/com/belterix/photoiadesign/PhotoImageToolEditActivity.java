/*
 * Shows the activity_photo_image_tool_edit layout and does nothing else; its options menu callback
 * returns true without adding any items.
 */
package com.belterix.photoiadesign;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

public class PhotoImageToolEditActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_image_tool_edit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
