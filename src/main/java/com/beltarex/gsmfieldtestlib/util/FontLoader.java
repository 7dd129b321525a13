/*
 * Loads the font asset from the application's assets on first request, then hands every caller the
 * same cached Typeface.
 */
package com.beltarex.gsmfieldtestlib.util;

import android.graphics.Typeface;

import com.beltarex.gsmfieldtestlib.CCMApplication;

public final class FontLoader {
   private static Typeface typeface;
   
   public static Typeface getTypeface() {
      if (typeface == null) {
         typeface = Typeface.createFromAsset(CCMApplication.getInstance().getAssets(), "RobotoCondensed-Regular.ttf");
      }
      
      return typeface;
   }
}
