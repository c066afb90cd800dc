package camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CameraIntents {

    // The camera app's capture intent writing into outputUri, or null when no app handles it.
    public static Intent createCaptureIntent(Context context, Uri outputUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }
}
