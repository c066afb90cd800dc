/*
 * Shows the user's photo history as a list built from a loader cursor, and runs the flows for
 * taking and deleting photos. A new photo passes from the menu through a camera permission check
 * to a camera intent that writes to capturedUri. The camera result arrives back in
 * onActivityResult, where the image is resized into croppedUri before a create task starts.
 * Deleting maps the checked list positions to photo ids and runs a delete task. Both tasks report
 * back through onTaskFinished, which restarts loader 0 so the list refreshes. The two Uris are
 * kept in the saved instance state so an in-flight capture survives the fragment being recreated.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.goinnovo.oetouch.ui.views.CheckableActionListView;
import com.goinnovo.sdk.tasks.NovoTask;
import com.goinnovo.sdk.tasks.NovoTaskResult;
import com.goinnovo.sdk.tasks.TaskManager;
import com.goinnovo.sdk.ui.dialogs.OptionDialog;
import com.goinnovo.sdk.ui.views.ContentHost;
import com.goinnovo.sdk.util.CollectionUtils;
import com.goinnovo.sdk.util.UIOutlet;
import com.goinnovo.sdk.util.UIUtils;
import com.republicsupplyco.oetouch.R;

import camera.CameraIntents;
import imaging.ImageUtils;
import permissions.PermissionUtils;
import photos.PhotoManager;
import toolbar.ToolbarConfig;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The main Photos history screen that displays a list of photos taken by
 * the user and allows them to create new ones.
 */

public class PhotosFragment extends BaseFragment implements
        AdapterView.OnItemClickListener,
        CheckableActionListView.OnCheckableActionListener,
        SimpleCursorAdapter.ViewBinder,
        LoaderManager.LoaderCallbacks<Cursor>,
        TaskManager.TaskManagerCallbacks {

    /**
     * Task ids are handed to the task manager and matched in onTaskFinished, so they must differ
     * from each other. PERM_CAMERA shares a value with TASK_DELETE_PHOTOS but is only compared in
     * onRequestPermissionsResult, so the two never meet.
     */
    private static final int TASK_DELETE_PHOTOS = 2;

    private static final int TASK_CREATE_PHOTO = 1;
    /**
     * Request code for the camera permission prompt; it is also passed to
     * PermissionUtils.canRequestPermission.
     */
    private static final int PERM_CAMERA = 2;

    @UIOutlet(R.id.title_view)
    private TextView titleView;

    @UIOutlet(R.id.list_view)
    private CheckableActionListView listView;

    private SimpleCursorAdapter photoAdapter;
    /**
     * File the camera writes the full image into. It is set in launchCamera, read in
     * handleCameraResult, and cleared after a task starts or the capture is cancelled.
     */
    private Uri capturedUri;
    /**
     * Destination for the resized copy of the captured image, created only once the camera returns
     * RESULT_OK.
     */
    private Uri croppedUri;
    /*
  Configures the toolbar.

  @param config The config object used for setup.
  */
    @Override
    protected void configureToolbar(ToolbarConfig config) {
        config.setTitle(R.string.title_photos);
        config.setMenu(R.menu.photos);
    }

    /*
    This is a post-onCreate(), post-onCreateView() method where the controls
    have been properly initialized and had any saved instance data restored.

    Here, we start the photo loader and register for task callbacks.
    */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loader id 0 is the same id that handleCaptureResult and handleDeleteResult restart to
        // reload the list.
        getLoaderManager().initLoader(0, null, this);

        // Registers this fragment so that finished tasks are delivered to onTaskFinished.
        getTaskManager().initManagerCallbacks(this);
    }

    /*
    Inflates the interface layout and sets up the bindings along with
    initializing some of the member data.

    @param inflater The inflater used to create the view.
    @param root The view container for the inflated binding layout.
    @param data The saved data used to initialize the Fragment's data.

    @return The view object containing the inflated layout
    */
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup root,
            Bundle data) {

        final int layout = R.layout.simple_titled_list_checkable;
        final int contentId = R.id.content_host;

        View layoutView = inflateContentView(inflater, root, layout, contentId);

        // Get any saved instance data...
        if (data != null) {
            // Keys match the ones written in onSaveInstanceState. A missing key leaves the Uri
            // null.
            String uriValue = data.getString("captured_uri");
            if (uriValue != null)
                capturedUri = Uri.parse(uriValue);

            uriValue = data.getString("cropped_uri");
            if (uriValue != null)
                croppedUri = Uri.parse(uriValue);
        }

        // Image size used for the thumbnails
        int coverSize = UIUtils.dpToPixels(48, getActivity());
        // Thumbnails load at 48dp converted to pixels for the current screen.
        getImageCache().setImageSize(coverSize);

        // Set up the adapter...
        photoAdapter = createPhotoAdapter();
        listView.setAdapter(photoAdapter);
        listView.setOnItemClickListener(this);
        // Checking rows shows the delete context menu, and its clicks arrive in
        // onCheckableActionClick.
        listView.configureCheckableActions(
                R.menu.delete_item_context, this);

        titleView.setText(R.string.section_photo_hist);
        ContentHost host = getContentHost();
        host.setEmptyCaption(R.string.no_photos_found);
        host.setEmptyImage(R.drawable.ic_photo_camera_grey);
        host.setContentSource(photoAdapter);

        return layoutView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Launches the camera at once if permission is already granted, otherwise after
        // onRequestPermissionsResult reports a grant.
        if (itemId == R.id.menu_new_photo) {
            checkCameraPermission();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return PhotoManager.createLoader(getActivity());
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Drops the adapter's cursor reference when the loader's data is no longer valid.
        photoAdapter.swapCursor(null);
    }

    /*
    Handles a loader result and updates the view.

    @param loader The loader object that finished.
    @param data The returning cursor containing the results.
    */
    @Override
    public void onLoadFinished(
            @NonNull Loader<Cursor> loader,
            Cursor data) {

        // swapCursor, unlike changeCursor, does not close the previous cursor, which leaves cursor
        // lifetime to the loader.
        photoAdapter.swapCursor(data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches startActivityForResult in launchCamera. The data intent is
        // ignored because the camera writes to capturedUri.
        if (requestCode == 0) {
            // Capture result
            handleCameraResult(resultCode);
        }
    }

    @Override
    public boolean onPrepareCheckableAction(
            Menu menu, List<Integer> selectedItems) {
        // Returning false reports that the context menu was not changed.
        return false;
    }

    @Override
    public boolean onCheckableActionClick(
            @MenuRes int actionId,
            List<Integer> selectedItems) {

        boolean result = true;

        switch (actionId) {
            case R.id.menu_delete:
                // selectedItems are list positions, converted to photo ids inside deletePhotos.
                deletePhotos(selectedItems);
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    public void onCheckableActionsDismissed() {
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        switch (requestCode) {
            case PERM_CAMERA:
                // Results would be here if we asked for a permission
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    launchCamera();
                } else {
                    // Can't use the camera without permission...
                    showCameraDisallowed();
                }

                break;

            default:
                super.onRequestPermissionsResult(
                        requestCode, permissions, grantResults);

                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only non-null Uris are written, which onCreateView reads back as null when absent.
        if (capturedUri != null)
            outState.putString("captured_uri", capturedUri.toString());

        if (croppedUri != null)
            outState.putString("cropped_uri", croppedUri.toString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {

        Cursor cursor = photoAdapter.getCursor();
        // The list position is used directly as the cursor row, and column 0 is read as the photo
        // id. moveToPosition returns false for an out-of-range row, so such clicks do nothing, and
        // negative ids are skipped.
        if (cursor != null && cursor.moveToPosition(position)) {
            long photoId = cursor.getLong(0);
            if (photoId >= 0) {
                showPhotoDetail(photoId);
            }
        }
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result) {
        // Routes results by the id given to startTask: creates go to the capture handler and
        // deletes to the delete handler.
        switch (taskId) {
            case TASK_CREATE_PHOTO:
                handleCaptureResult(result);
                break;

            case TASK_DELETE_PHOTOS:
                handleDeleteResult(result);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        int viewId = view.getId();

        // columnIndex is the cursor column mapped to this view in createPhotoAdapter: "uri" for
        // the thumbnail, then "taken_time" and "sent_time".
        if (viewId == R.id.photo_thumb_view) {
            String imagePath = cursor.getString(columnIndex);
            getImageCache().loadImage(imagePath, (ImageView) view);
        } else if (viewId == R.id.taken_time_view) {
            long takenTime = cursor.getLong(columnIndex);
            Date date = new Date(takenTime);
            DateFormat formatter =
                    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

            String value = getResources().getString(
                    R.string.msg_taken_time, formatter.format(date));

            TextView textView = (TextView) view;
            textView.setText(value);
        } else if (viewId == R.id.sent_time_view) {
            long sentTime = cursor.getLong(columnIndex);
            String value;

            // A sent time of 0 or less is shown as the not-sent message. For example, 0 gives
            // msg_not_sent, while any positive epoch milliseconds gives a short date and time
            // inside msg_sent_time.
            if (sentTime > 0) {
                Date date = new Date(sentTime);
                DateFormat formatter =
                        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

                String sentValue = formatter.format(date);
                value = getResources().getString(R.string.msg_sent_time, sentValue);
            } else {
                value = getResources().getString(R.string.msg_not_sent);
            }

            TextView textView = (TextView) view;
            textView.setText(value);
        }

        // Every column is treated as bound
        return true;
    }

    private void startPhotoTask(Uri imageUri) {
        // The task is started under TASK_CREATE_PHOTO, so its result lands in handleCaptureResult.
        NovoTask task = PhotoManager.createPhotoTask(imageUri);
        getTaskManager().startTask(task, TASK_CREATE_PHOTO);
    }

    private SimpleCursorAdapter createPhotoAdapter() {
        // The adapter starts with no cursor until onLoadFinished supplies one. The from and to
        // arrays pair by index, and flag 0 registers no content observer, so refreshes come only
        // from restarting the loader.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                getActivity(),
                R.layout.list_item_photo,
                null, // Cursor
                new String[] {
                        "uri",
                        "taken_time",
                        "sent_time" },
                new int[] {
                        R.id.photo_thumb_view,
                        R.id.taken_time_view,
                        R.id.sent_time_view },
                0);

        // Routes every mapped column through setViewValue, which formats times and loads
        // thumbnails instead of using the default text binding.
        adapter.setViewBinder(this);
        return adapter;
    }

    // Looks up the photo ids of the checked rows in the cursor and
    // starts the delete task for them.
    private void deletePhotos(List<Integer> checkIndices) {
        // The cursor is null before the first load finishes, so nothing can be deleted yet.
        Cursor cursor = photoAdapter.getCursor();
        if (cursor == null)
            return;

        List<Long> photoIds = new ArrayList<>();
        for (Integer checkIndex : checkIndices) {
            // Positions outside the cursor are skipped. For example, checked positions [0, 2]
            // collect the column 0 ids of rows 0 and 2.
            if (cursor.moveToPosition(checkIndex)) {
                long photoId = cursor.getLong(0);
                photoIds.add(photoId);
            }
        }

        // The task starts only if at least one id was found. The loading state shown here is
        // replaced in handleDeleteResult.
        if (CollectionUtils.hasItems(photoIds)) {
            getContentHost().showLoading();
            NovoTask task =
                    PhotoManager.createDeleteTask(photoIds);
            getTaskManager().startTask(task, TASK_DELETE_PHOTOS);
        }
    }

    /**
     * Takes a boxed Long because handleCaptureResult passes the task's value, which may be null.
     */
    private void showPhotoDetail(Long photoId) {
        if (photoId == null)
            return;

        PhotoDetailFragment fragment = new PhotoDetailFragment();
        fragment.setPhotoId(photoId);
        getNavigator().pushFragment(fragment);
    }

    private void handleCaptureResult(NovoTaskResult result) {
        if (result.succeeded()) {
            // The photo list needs to be refreshed...
            getLoaderManager().restartLoader(0, null, this);

            // Runs any queued fragment transactions right away, before the detail fragment is
            // pushed.
            getFragmentManager().executePendingTransactions();

            // Open the detail page for the photo from the result...
            Long photoId = (Long) result.getValue();
            // The create task's value is cast to Long as the new photo id. A null value opens no
            // detail page.
            showPhotoDetail(photoId);
        } else {
            OptionDialog.showErrorMessage(
                    getFragmentManager(),
                    R.string.title_capture_error,
                    result.getError());
        }
    }

    private void handleDeleteResult(NovoTaskResult result) {
        if (result.succeeded()) {
            // showContent undoes the showLoading from deletePhotos, and the restarted loader
            // reloads the list without the deleted rows.
            getContentHost().showContent();
            getLoaderManager().restartLoader(0, null, this);

            showToast(R.string.toast_photos_deleted);
        } else {
            // On failure the list is not reloaded, and the host switches to its load-failed state
            // with the delete error title.
            getContentHost().setContentLoadingFailed(R.string.title_delete_photo_error);
        }
    }

    private void handleCameraResult(int resultCode) {

        // Any result other than RESULT_OK clears only capturedUri. croppedUri has not been created
        // at that point.
        if (resultCode == Activity.RESULT_OK) {
            // Process the captured image into a second file
            croppedUri = PhotoManager.createImageUri(getActivity());
            // A null Uri means no storage location was available. In that case capturedUri is left
            // set and no task starts.
            if (croppedUri != null) {
                boolean cropResult =
                        ImageUtils.resizeImage(
                                capturedUri,
                                croppedUri,
                                640,
                                getContext());

                if (cropResult) {
                    // Remove the original, full sized image (if it exists)...
                    if (capturedUri != null) {
                        // The original is deleted only after a successful resize, so a failed
                        // resize can still fall back to uploading it.
                        File deleteFile = new File(capturedUri.getPath());
                        if (deleteFile.exists()) {
                            deleteFile.delete();
                        }
                    }

                    // Create a photo attachment from the result...
                    startPhotoTask(croppedUri);
                } else {
                    // fallback, use the full captured file:
                    startPhotoTask(capturedUri);
                }

                // Null out the Uris whether we had a valid result or not.
                capturedUri = null;
                // Both Uris are cleared once a task has started, so a later save or camera result
                // does not reuse them.
                croppedUri = null;
            } else {
                OptionDialog.showErrorMessage(
                        getFragmentManager(),
                        R.string.title_capture_error,
                        R.string.msg_no_photo_storage);
            }
        } else {
            // Cancelled
            capturedUri = null;
        }
    }

    /**
     * Posting to the list view's queue shows the dialog after the current callback returns, which
     * can be onRequestPermissionsResult.
     */
    private void showCameraDisallowed() {
        // Post this to be on the safe side...
        listView.post(new Runnable() {
            @Override
            public void run() {
                OptionDialog.showErrorMessage(
                        getFragmentManager(),
                        -1,
                        R.string.photos_camera_disallowed);
            }
        });
    }

    /**
     * Ends either in launchCamera, a permission prompt answered in onRequestPermissionsResult, or
     * the disallowed message.
     */
    private void checkCameraPermission() {
        // First check to make sure we have the camera permission
        int checkResult = ContextCompat.checkSelfPermission(
                getActivity(), Manifest.permission.CAMERA);

        if (checkResult == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        } else {
            // When PermissionUtils reports that the prompt can't be shown, the user gets the
            // disallowed message instead of a prompt.
            if (PermissionUtils.canRequestPermission(PERM_CAMERA)) {
                requestPermissions(
                        new String[] {Manifest.permission.CAMERA},
                        PERM_CAMERA);
            } else {
                showCameraDisallowed();
            }
        }
    }

    private void launchCamera() {
        // Build a Uri for the camera.  If we can't do that, nothing
        // else is gonna work.

        int statusMessageId = 0;
        FragmentActivity context = getActivity();
        // Assigned before the intent starts so that handleCameraResult and onSaveInstanceState can
        // see it.
        capturedUri = PhotoManager.createImageUri(context);

        if (capturedUri != null) {
            Intent callIntent =
                    CameraIntents.createCaptureIntent(context, capturedUri);

            if (callIntent != null) {
                // Request code 0 is the one onActivityResult treats as a camera result.
                startActivityForResult(callIntent, 0);
            } else {
                statusMessageId = R.string.msg_no_photo_capture;
            }
        } else {
            statusMessageId = R.string.msg_no_photo_storage;
        }

        // Only failures show a dialog; a launched camera reports back through onActivityResult.
        if (statusMessageId != 0) {
            OptionDialog.showErrorMessage(
                    getFragmentManager(),
                    R.string.title_capture_error,
                    statusMessageId);
        }
    }
}
