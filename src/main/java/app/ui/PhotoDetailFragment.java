/*
 * Shows one stored photo at screen width together with its taken time. The photo id travels in the
 * fragment arguments set by setPhotoId, and onCreateView queries that row from PhotoManager, loads
 * the image through the shared cache and formats the time as a short date and time.
 */
package app.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.goinnovo.sdk.util.UIOutlet;
import com.republicsupplyco.oetouch.R;

import photos.PhotoManager;
import toolbar.ToolbarConfig;

import java.text.DateFormat;
import java.util.Date;

public class PhotoDetailFragment extends BaseFragment {

    @UIOutlet(R.id.photo_view)
    private ImageView photoView;

    @UIOutlet(R.id.taken_time_view)
    private TextView takenTimeView;

    /**
     * Must be called before the fragment is shown; onCreateView reads the id from these arguments,
     * and arguments survive recreation.
     */
    public void setPhotoId(long photoId) {
        Bundle args = new Bundle();
        args.putLong("photo_id", photoId);
        setArguments(args);
    }

    @Override
    protected void configureToolbar(ToolbarConfig config) {
        config.setTitle(R.string.title_photo_detail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle data) {
        View layoutView = inflateContentView(inflater, root, R.layout.photo_detail, View.NO_ID);

        // The try block closes the cursor; if no row has this id, the views stay empty.
        long photoId = getArguments().getLong("photo_id");
        try (Cursor cursor = PhotoManager.queryPhoto(getActivity(), photoId)) {
            if (cursor.moveToFirst()) {
                getImageCache().setImageSize(getResources().getDisplayMetrics().widthPixels);
                // Column 1 is the image URI and column 2 the taken time in milliseconds, following
                // the column order in PhotoManager.
                getImageCache().loadImage(cursor.getString(1), photoView);
                DateFormat formatter =
                        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                takenTimeView.setText(getString(
                        R.string.msg_taken_time, formatter.format(new Date(cursor.getLong(2)))));
            }
        }

        return layoutView;
    }
}
