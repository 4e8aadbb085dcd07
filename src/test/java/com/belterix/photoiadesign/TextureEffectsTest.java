/*
 * Checks TextureToolFragment's effects on a 16x16 test bitmap from photo(), and checks how three
 * filter classes clamp channels and handle edges. Most tests apply one effect by its key through
 * applyEffect and read the pixels back with PixelUtils.getPixels. They then check one property:
 * the size and a change, grey or inverted channels, the allowed tone levels, blur at the
 * dark/light edge, noise bounds, colours kept by the polar distortion, or block averages.
 */
package com.belterix.photoiadesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.belterix.lib.image.filter.EdgeFilter;
import com.belterix.lib.imagefilter.AddNoiseFilter;
import com.belterix.lib.imagefilter.PixelUtils;
import com.belterix.lib.imagefilter.SaturationFilter;
import com.belterix.photoiadesign.colorsplash.FileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextureEffectsTest {
    /**
     * Three opaque colours. Most tests compare only their green channels, which the light half's
     * blue ramp leaves alone.
     */
    private static final int DARK = 0xFF203040, LIGHT = 0xFFF0E8E0, RED = 0xFFC04020;

    /** 16x16: dark left half, light right half (blue rising by 1 a column), a red square in the dark half. */
    private static Bitmap photo() {
        // Pixels are stored row by row at index y * 16 + x.
        int[] px = new int[16 * 16];
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++)
                px[y * 16 + x] = x >= 8 ? LIGHT + x - 8 : (x >= 2 && x < 6 && y >= 10 && y < 14) ? RED : DARK;
        return Bitmap.createBitmap(px, 16, 16, Bitmap.Config.ARGB_8888);
    }

    /**
     * Builds a fresh photo on each call, so no effect works on another effect's output.
     */
    private static int[] effect(String key) {
        return PixelUtils.getPixels(TextureToolFragment.applyEffect(photo(), key));
    }

    @Test
    public void everyEffectChangesTheImageAndKeepsItsSize() {
        int[] in = PixelUtils.getPixels(photo());
        // The effect list is expected to hold exactly 39 entries.
        assertEquals(39, TextureToolFragment.effects.size());
        for (FileItem item : TextureToolFragment.effects) {
            Bitmap out = TextureToolFragment.applyEffect(photo(), item.path);
            assertNotNull(item.path, out);
            assertEquals(item.path, 16, out.getWidth());
            // Only the reflection effect is expected to return a taller image, 24 rows, which is 8
            // more than the input.
            int h = item.path.equals(TextureToolFragment.reflectionEffect) ? 24 : 16;
            assertEquals(item.path, h, out.getHeight());
            int[] px = new int[16 * 16];
            // Only the top 16x16 area is copied out, so a taller output can still be compared
            // pixel for pixel with the input.
            out.getPixels(px, 0, 16, 0, 0, 16, 16);
            boolean reflection = h == 24;
            // The reflection's top part may equal the input, so for that effect the test checks
            // that pixel (0, 20) in the added rows is not the input's first colour. Every other
            // effect must differ from the input somewhere.
            assertFalse(item.path, reflection ? out.getPixel(0, 20) == in[0] : Arrays.equals(in, px));
        }
    }

    @Test
    public void colourEffectsGrayAndInvert() {
        int[] in = PixelUtils.getPixels(photo());
        int[] gray = effect(TextureToolFragment.grayscaleEffect);
        int[] inverted = effect(TextureToolFragment.invertEffect);
        for (int i = 0; i < in.length; i++) {
            assertTrue(Color.red(gray[i]) == Color.green(gray[i]) && Color.green(gray[i]) == Color.blue(gray[i]));
            // XOR with 0x00ffffff flips R, G and B and keeps alpha; for example, 0xFF203040
            // becomes 0xFFDFCFBF.
            assertEquals(in[i] ^ 0x00ffffff, inverted[i]);
        }
        // Column 0 comes from DARK and column 15 from LIGHT, so the grey value must rise from left
        // to right.
        assertTrue(Color.red(gray[0]) < Color.red(gray[15]));
    }

    @Test
    public void toneEffectsThresholdAndPosterize() {
        Set<Integer> values = new HashSet<>();
        for (int p : effect(TextureToolFragment.thresholdEffect)) values.add(p);
        // Set equality means only black and white appear, and that both of them appear.
        assertEquals(new HashSet<>(Arrays.asList(0xFF000000, 0xFFFFFFFF)), values);
        // Six levels spaced 51 apart, which is 255 / 5.
        Set<Integer> levels = new HashSet<>(Arrays.asList(0, 51, 102, 153, 204, 255));
        for (int p : effect(TextureToolFragment.posterizeEffect)) {
            assertTrue(levels.contains(Color.red(p)) && levels.contains(Color.green(p)) && levels.contains(Color.blue(p)));
        }
    }

    @Test
    public void convolutionBlurSmoothsTheEdgeAndKeepsTheBorder() {
        int[] in = PixelUtils.getPixels(photo());
        int[] blur = effect(TextureToolFragment.gaussianBlurEffect);
        // Index 4 * 16 + 7 is row 4, column 7, the last dark column next to the light half at
        // column 8. Its green value must fall strictly between the two.
        int edge = Color.green(blur[4 * 16 + 7]);
        assertTrue(edge > Color.green(DARK) && edge < Color.green(LIGHT));
        // Column 4 in row 4 is three columns from the light half and clear of the red square's
        // rows, so the test expects the kernel to reach only DARK there.
        assertEquals(DARK, blur[4 * 16 + 4]);
        // The whole top row must equal the input, so border pixels are expected to be copied
        // unchanged.
        for (int x = 0; x < 16; x++) assertEquals(in[x], blur[x]);
    }

    @Test
    public void noiseStaysWithinItsAmountAndClampsAtWhite() {
        Bitmap white = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // On pure white, noise can only lower a channel after clamping at 255. Each channel must
        // stay at 230 or above, which is at most 25 below white, and alpha must stay fully opaque.
        for (int p : PixelUtils.getPixels(TextureToolFragment.applyEffect(white, TextureToolFragment.noiseEffect))) {
            assertTrue(Color.red(p) >= 230 && Color.green(p) >= 230 && Color.blue(p) >= 230);
            assertEquals(255, Color.alpha(p));
        }
        int[] noisy = effect(TextureToolFragment.noiseEffect);
        assertTrue(Math.abs(Color.green(noisy[0]) - Color.green(DARK)) <= 25);
    }

    @Test
    public void geometricPolarOnlyMovesInputColours() {
        Set<Integer> colours = new HashSet<>();
        for (int p : PixelUtils.getPixels(photo())) colours.add(p);
        // Every output colour must already occur in the input, so the polar mapping may only move
        // pixels and never blend them.
        for (int p : effect(TextureToolFragment.distortionPolarEffect)) assertTrue(colours.contains(p));
    }

    @Test
    public void patternBlockAveragesEachBlock() {
        int[] in = PixelUtils.getPixels(photo());
        int[] block = effect(TextureToolFragment.blockEffect);
        long g = 0;
        // Sums green over the top-left 10x10 block, which covers dark columns 0 to 7 and light
        // columns 8 and 9 and stops above the red square. The integer average over 100 pixels is
        // then expected at every pixel of that block.
        for (int y = 0; y < 10; y++) for (int x = 0; x < 10; x++) g += Color.green(in[y * 16 + x]);
        for (int y = 0; y < 10; y++)
            for (int x = 0; x < 10; x++) assertEquals((int) (g / 100), Color.green(block[y * 16 + x]));
        // Pixel (12, 12) lies in a block made only of LIGHT columns, whose green never varies, so
        // the block's average green equals LIGHT's.
        assertEquals(Color.green(LIGHT), Color.green(block[12 * 16 + 12]));
    }

    @Test
    public void filtersClampChannelsAndReadEdgesAsTheNearestPixel() {
        int[] light = {LIGHT, LIGHT, LIGHT, LIGHT};
        SaturationFilter bright = new SaturationFilter();
        bright.setBrightness(2f);
        // Brightness 2 doubles each channel and clamps it; for example, 0xF0 * 2 = 480 becomes
        // 255, so the result is opaque white.
        assertEquals(0xFFFFFFFF, bright.filter(light.clone(), 2, 2)[0]);
        AddNoiseFilter none = new AddNoiseFilter();
        none.probability = 0;
        // With probability 0, no pixel receives noise.
        assertEquals(LIGHT, none.filter(light.clone(), 2, 2)[3]);
        // On a uniform image, edge pixels read their nearest neighbour, so every difference is
        // zero and every output pixel is opaque black.
        for (int p : new EdgeFilter().filter(light.clone(), 2, 2)) assertEquals(0xFF000000, p);
    }
}
