package com.norbelor.hainguyen.catchspider;

/**
 * Holds the app's C2D messaging permission name.
 */

public final class Manifest
{
    /**
     * The nested class gives the constant the path Manifest.permission.C2D_MESSAGE.
     */
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.norbelor.sampledev.catchspider.permission.C2D_MESSAGE";
    }
}
