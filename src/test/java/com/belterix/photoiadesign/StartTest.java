/*
 * Robolectric tests of the app's start. launch takes the launcher intent from the package manager
 * and builds whatever activity it names. Both tests therefore follow the manifest, not a
 * hard-coded class. One test draws the first screen to target/start.png. The other clicks the
 * launcher's buttons and its settings menu item and checks the screens each one starts.
 */
package com.belterix.photoiadesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;


import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The program's start (README): the manifest's launcher through the real Application; saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Checks that Robolectric created the manifest's own Application class.
        assertTrue(app instanceof MyApplication);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the resolved intent. asSubclass fails if it is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void startsAndSavesTheFirstScreen() throws Exception {
        Activity activity = launch();
        // Idling first lets posted layout and drawing work finish, so the decor view has its final
        // size before it is drawn.
        ShadowLooper.idleMainLooper();
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The path is relative to the working directory of the test run.
        try (FileOutputStream o = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        assertTrue(activity instanceof PhotoIADesignActivity);
    }

    /**
     * Depth-first search down the view tree for the first ActionMenuView. Returns null if the tree
     * has none, which would make the menu test fail with a null dereference.
     */
    private static ActionMenuView menuView(View v) {
        if (v instanceof ActionMenuView) return (ActionMenuView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ActionMenuView m = menuView(((ViewGroup) v).getChildAt(i));
            if (m != null) return m;
        }
        return null;
    }

    @Test
    public void launcherButtonsAndMenuOpenTheirScreens() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.button_image).performClick();
        assertEquals(PhotoImageSelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.button_album).performClick();
        assertEquals(PhotoAlbumSelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the launcher's action bar holds its menu, below it the content; Settings from the menu
        assertTrue(activity.getActionBar().isShowing());
        int[] content = new int[2];
        activity.findViewById(android.R.id.content).getLocationInWindow(content);
        // The content view's top must be at or below the action bar's height, so the bar is not
        // drawn over the content.
        assertTrue(activity.getActionBar().getHeight() > 0 && content[1] >= activity.getActionBar().getHeight());
        // performIdentifierAction returns true only if the item was found and handled.
        assertTrue(menuView(activity.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.action_settings, 0));
        assertEquals(PreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
