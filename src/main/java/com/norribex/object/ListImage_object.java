package com.norribex.object;

/**
 * An item of the viewer's list: a path and the kind of place it lies in.
 */
public class ListImage_object {

    /** A file on this phone. */
    public static final int TYPE_LOCAL = 1;

    private final String bigimagePath;
    private final int bigImageType;

    public ListImage_object(String bigimagePath, int bigImageType) {
        this.bigimagePath = bigimagePath;
        this.bigImageType = bigImageType;
    }

    public String getBigimagePath() {
        return bigimagePath;
    }

    public int getBigImageType() {
        return bigImageType;
    }
}
