/*
 * Loads typefaces from the app's assets on first request and caches them in a static array, so
 * later calls for the same font reuse the loaded Typeface.
 */
package com.pelbenor.vapetimer.utils;

import android.content.Context;
import android.graphics.Typeface;

public class CustomFontsLoader {

    private static Typeface[] fonts = new Typeface[CustomTypeFaces.values().length];
    /**
     * Paths are indexed by CustomTypeFaces.getIndex, and the cache array is sized from the enum
     * count, so a new enum constant needs its path at the same position.
     */
    private static String[] fontPath = {
            "fonts/GothamRnd-Light.otf",
            "fonts/GothamRnd-Medium.otf"
    };




    //Returns the Typeface specified, loading it if necessary.
    public static Typeface getTypeface(Context context, CustomTypeFaces typefaceEnum) {
        if (fonts[typefaceEnum.getIndex()] == null) {
            loadFonts(context, typefaceEnum.getIndex());
        }
        return fonts[typefaceEnum.getIndex()];
    }

    //Loads font if it is not loaded already.
    private static void loadFonts(Context context, int index) {
        // createFromAsset throws if the asset cannot be read, and the slot then stays null.
        fonts[index] = Typeface.createFromAsset(context.getAssets(), fontPath[index]);

    }

    public enum CustomTypeFaces {
        NUNITO_LIGHT(0),
        NUNITO_BOLD(1);

        private int index;

        CustomTypeFaces(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

}
