/*
 * Start screen. One button opens photo selection and the other opens album page selection; both
 * are started for a result that is only passed on to the superclass. The options menu is inflated
 * from a resource. Its settings item opens the preferences screen, and other items get the default
 * handling.
 */
package com.belterix.photoiadesign;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.belterix.common.DebouncedClickListener;

public class PhotoIADesignActivity extends
        FragmentActivity {
    /**
     * Request codes for the two selection screens; neither result is acted on here.
     */
    private final int REQUEST_IMAGE = 1;
    private final int REQUEST_ALBUM = 2;

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_ia_design);

        Button button1 = findViewById(R.id.button_image);

        button1.setOnClickListener(new DebouncedClickListener() {
            public void onClicked(View v) {
                Intent intent = new Intent(PhotoIADesignActivity.this,
                        PhotoImageSelectionActivity.class);
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });

        Button button2 = findViewById(R.id.button_album);
        button2.setOnClickListener(new DebouncedClickListener() {
            public void onClicked(View v) {
                Intent intent = new Intent(PhotoIADesignActivity.this,
                        PhotoAlbumSelectionActivity.class);
                startActivityForResult(intent, REQUEST_ALBUM);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_iadesign, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, PreferenceActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
