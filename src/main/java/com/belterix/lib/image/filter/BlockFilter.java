package com.belterix.lib.image.filter;

/** Pixelate: blocks of blockSize x blockSize take their average colour (the caller runs the loop). */
public final class BlockFilter {
    public int blockSize = 2;
}
