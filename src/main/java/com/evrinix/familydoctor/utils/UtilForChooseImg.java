/*
 * Writes a Bitmap to a file path as JPEG at quality 90, creating missing parent folders first. I/O
 * failures are printed, not thrown, so the caller cannot tell whether the file was written.
 */
package com.evrinix.familydoctor.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UtilForChooseImg {

    /**
     * 以 JPEG 写入 path
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            // A bare file name has no parent. The result of mkdirs is not checked; if the folder
            // cannot be made, the stream constructor below throws FileNotFoundException, which is
            // caught.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
