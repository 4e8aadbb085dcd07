/*
 * Two-dimensional gradient noise built on static tables that are filled on the first noise2 call.
 * Each of 256 entries gets a random value and random unit 2D and 3D gradients, the permutation is
 * shuffled, and everything is mirrored into the upper half so that sums like i + by1 need no wrap.
 * noise2 hashes the four lattice corners around the point, takes dot products of their gradients
 * with the offsets, and blends them with a smooth fade. Because the tables are static, all callers
 * share one random pattern.
 */
package com.belterix.lib.imagefilter;

import java.util.Random;

/**
 * A Perlin noise generator
 */
public final class PerlinNoise 
{

	private  static  Random rng = new Random();

	static  int[]	perm = new int[514];
	static  float[][] gradients3 = new float[514][3];
	static  float[][] gradients2 = new float[514][2];
	static  float[] values = new float[514];

	/**
	 * Stays true until the tables are built; noise2 clears it before filling them.
	 */
	static boolean initialized = true;

	private static float fade(float t) 
    {
		// Computes 3t² − 2t³, so fade(0.25) = 0.15625 and fade(0.5) = 0.5. Its slope is zero at 0
		// and 1, so neighbouring cells join smoothly.
		return t * t * (3.0f - 2.0f * t);
	}


	public  static float noise2(float x, float y)
	{
		float rx0,rx1, ry0, ry1, sy, sx, u, v;
		int bx0, bx1, by0, by1, b00, b10, b01, b11;
		int i, j;

        if (initialized)
        {
            initialized = false;

            for (i = 0; i < 256; i++){
                perm[i]=i;
                values[i] = (float)(nextRandom() % 512 - 256) / 256f;
            	
                for (j = 0 ; j < 2 ; j++){
                    gradients2[i][j] = (float)(nextRandom() % 512 - 256) / 256f;
                }
                float[] array2 = gradients2[i];
                float s = (float)Math.sqrt(array2[0] * array2[0] + array2[1] * array2[1]);
                array2[0] /= s;
                array2[1] /= s;

                for (j = 0 ; j < 3 ; j++){
                    gradients3[i][j] = (float)(nextRandom() % 512 - 256) / 256f;
                }
                float[] array = gradients3[i];
                s = (float)Math.sqrt(array[0] * array[0] + array[1] * array[1] + array[2] * array[2]);
                array[0] /= s;
                array[1] /= s;
                array[2] /= s;
            }

            for (i = 255 ; i >= 0 ; i--)
            {
                int t = perm[i];
                // nextRandom is never negative, so % 256 always gives a valid index.
                int j0 = nextRandom() % 256;
                perm[i] = perm[j0];
                perm[j0] = t;
                }

            // Copying 258 entries fills indices 256 to 513, the full length of 514.
            for (i=0 ; i<258 ; i++) 
            {
                perm[256+i] = perm[i];
                values[256+i] = values[i];
                
                for (j=0 ; j<2 ; j++) 
                {
                    gradients2[256+i][j] = gradients2[i][j];
                }
                
                for (j=0 ; j<3 ; j++) 
                {
                    gradients3[256+i][j] = gradients3[i][j];
                }
            }
        }

        // The 4096 offset keeps moderately negative inputs positive, so the int cast acts as a
        // floor. For example, x = 1.3 becomes 4097.3, bx0 = 4097 & 255 = 1 and rx0 ≈ 0.3.
        x += 4096.0f;
        bx0 = (int)x & 0xFF;
        bx1 = (bx0+1) & 0xFF;
        rx0 = x - (int)x;
        rx1 = rx0 - 1.0f;

        y += 4096.0f;
        by0 = (int)y & 0xFF;
        by1 = (by0+1) & 0xFF;
        ry0 = y - (int)y;
        ry1 = ry0 - 1.0f;

        int[] array5 = perm;
        i = array5[bx0];
        j = array5[bx1];
        // i + by0 is at most 510, which lies inside the mirrored half.
        b00 = array5[i + by0];
        b10 = array5[j + by0];
        b01 = array5[i + by1];
        b11 = array5[j + by1];

        sx = fade(rx0);
        sy = fade(ry0);

        float u1;
        {
            float[] array3 = gradients2[b00];
            u = rx0 * array3[0] + ry0 * array3[1];
            float[] array4 = gradients2[b10];
            v = rx1 * array4[0] + ry0 * array4[1];
            u1 = u + sx *(v-u);
        }
        float u2;
        {
            float[] array3 = gradients2[b01];
            u = rx0 * array3[0] + ry1 * array3[1];
            float[] array4 = gradients2[b11];
            v = rx1 * array4[0] + ry1 * array4[1];
            u2 = u + sx *(v-u);
        }

        float val = 1.5f * (u1 + sy*(u2-u1));
        return val;
	}

	private static int nextRandom() {
		return rng.nextInt() & 0x7fffffff;
	}

}
