/*
 * Maps any key to one of six fixed colours by its hashCode, so equal keys always get the same
 * colour.
 */
package com.rallelin.alcon.Util;

/**
 * Picks a colour from a small fixed palette by a key
 */
public class ColorGenerator {

    public static final ColorGenerator DEFAULT = new ColorGenerator(new int[]{
            0xffe57373, 0xff64b5f6, 0xff81c784, 0xffffb74d, 0xffba68c8, 0xff4db6ac});

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        // The remainder lies in -5 to 5, and abs turns it into a valid index. For example, a
        // hashCode of -7 gives -1, which becomes index 1.
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}
