/*
 * Keeps decoded bitmaps by URI string and shows them in image views, decoding on a miss at the
 * size last set.
 */
package imaging;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;
import android.widget.ImageView;

public class ImageCache {

    /**
     * Because no entry size is overridden, the limit counts entries, so at most 64 bitmaps are
     * kept.
     */
    private final LruCache<String, Bitmap> images = new LruCache<>(64);
    private int imageSize;

    public void setImageSize(int size) {
        imageSize = size;
    }

    public void loadImage(String uriString, ImageView view) {
        Bitmap image = images.get(uriString);
        if (image == null) {
            image = ImageUtils.loadBitmap(Uri.parse(uriString).getPath(), imageSize);
            // A cached bitmap is reused whatever size is set now. A failed decode is not cached,
            // so it is retried next time, and the view is cleared with null.
            if (image != null)
                images.put(uriString, image);
        }

        view.setImageBitmap(image);
    }
}
