package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    // Writes the source image, its longest side at most maxSize, as a JPEG into the destination.
    public static boolean resizeImage(Uri source, Uri destination, int maxSize, Context context) {
        try {
            Bitmap bitmap = loadBitmap(source.getPath(), maxSize);
            if (bitmap == null)
                return false;

            try (OutputStream out = new FileOutputStream(destination.getPath())) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            return false;
        }
    }

    // The image at path scaled down to maxSize, or null when it can't be read.
    static Bitmap loadBitmap(String path, int maxSize) {
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }

        if (bitmap == null)
            return null;

        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1)
            return bitmap;

        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
