/*
 * Turns a file into a content URI through the support FileProvider, using the application instance
 * as context and a fixed authority; a null file gives null.
 */
package com.beltarex.gsmfieldtestlib.util;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.beltarex.gsmfieldtestlib.CCMApplication;

import java.io.File;

public class FileUriProvider {
   
   public static Uri getFileUri(File file) {
      if (file == null) {
         return null;
      }
      return FileProvider.getUriForFile(CCMApplication.getInstance(),
         "com.beltarex.gsmfieldtestpro.fileprovider", file);
   }
}
