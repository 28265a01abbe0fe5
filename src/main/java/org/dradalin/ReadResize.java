/*
 * Decodes an image behind a content Uri at reduced resolution to keep memory low, and offers a
 * helper to release a bitmap's pixel memory.
 */
package org.dradalin;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ReadResize {
    Context context;
    public ReadResize(Context c){
        this.context = c;
    }
    /**
     * Returns null when the Uri cannot be opened or the data cannot be decoded, so callers must
     * check the result.
     */
    public Bitmap readBitmap(Uri resource) {
        Bitmap image = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();

        // A sample size above 1 makes the decoder skip pixels on each side, so the bitmap comes
        // out much smaller than the full-size image.
        opts.inSampleSize=5;

        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = context.getContentResolver()
                    .openAssetFileDescriptor(resource, "r");

            try {
                image = BitmapFactory.decodeFileDescriptor(
                        assetFileDescriptor.getFileDescriptor(), null, opts);
                assetFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return image;

    }
    //this useful for freeing large bitmaps on call and keeping low profile on memory
    public static void clearBitmap(Bitmap b){
        // After recycle the bitmap must not be drawn or read again; System.gc only asks the
        // runtime to collect sooner.
        b.recycle();
        System.gc();
    }
}
