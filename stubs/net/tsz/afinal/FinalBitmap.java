/*
 * Stand-in for afinal's FinalBitmap (no registry serves afinal): display shows the image file at
 * a local path in an ImageView, or the failure bitmap when the file can't be decoded.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

public class FinalBitmap {

    private FinalBitmap() {
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    public void display(View imageView, String path, Bitmap loadingBitmap, Bitmap loadFailBitmap) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ((ImageView) imageView).setImageBitmap(bitmap != null ? bitmap : loadFailBitmap);
    }
}
