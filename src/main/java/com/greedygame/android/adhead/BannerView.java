package com.greedygame.android.adhead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.greedygame.android.logging.Logger;

/**
 * Image view that shows the downloaded banner of a float unit.
 */
public class BannerView extends ImageView implements AdRemovable {

    private Bitmap bitmap;

    public BannerView(Context context) {
        super(context);
    }

    /**
     * Decodes the banner file at the given path and shows it; an undecodable file leaves the view
     * empty.
     */
    public void setFromFile(String localPath) {
        // The previous bitmap is released before decoding, so a failed decode leaves the view
        // empty rather than showing the old banner.
        remove();
        bitmap = BitmapFactory.decodeFile(localPath);
        if (bitmap == null) {
            Logger.getInstance().error("[0.3.1] Banner could not be decoded from " + localPath);
        } else {
            setImageBitmap(bitmap);
        }
    }

    @Override
    public void remove() {
        // The drawable is cleared before the bitmap is recycled, so the view never draws a
        // recycled bitmap.
        setImageDrawable(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
