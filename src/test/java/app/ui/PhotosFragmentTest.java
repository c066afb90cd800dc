/*
 * Robolectric tests of the photo history screen in MainActivity and the capture flow behind its
 * new-photo menu item. Each test gets a freshly built activity from start(). Tests that seed
 * photos through PhotoManager call start() again so that the list loads them. capture registers a
 * camera activity, grants the permission, clicks the menu item and answers the capture intent with
 * an image of a chosen width or none. Work that finishes on background threads reaches the UI only
 * while waitFor idles the main looper, so every check of its results goes through waitFor.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.republicsupplyco.oetouch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import photos.PhotoManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

// Native graphics decode and encode the images for real.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PhotosFragmentTest {

    private MainActivity activity;
    private ListView listView;

    @Before
    public void start() {
        // setup() drives the activity through create, start and resume, so its first screen and
        // views exist before the field lookups below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Below R the framework hands a capture's file Uri to the device's media store, which
        // isn't here; from R on the file Uri goes to the camera app as it is.
        activity.getApplicationInfo().targetSdkVersion = 30;
        listView = activity.findViewById(R.id.list_view);
    }

    @Test
    public void startsOnEmptyPhotoHistory() {
        // These are checked before any photo exists, so the empty view must be the one showing.
        assertEquals("Photos", activity.getActionBar().getTitle());
        assertEquals("Photo History", text(R.id.title_view));
        assertEquals("No photos yet", text(android.R.id.empty));
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void newPhotoIsResizedStoredAndOpened() throws Exception {
        // The capture is 1200×600, so a stored width of 640 shows that the image was scaled down
        // rather than copied.
        Uri captured = capture(1200, Activity.RESULT_OK);

        waitFor(() -> currentScreen() instanceof PhotoDetailFragment);
        // The file handed to the camera is expected to be removed once the resized copy is stored.
        assertFalse(new File(captured.getPath()).exists());
        assertEquals(640, ImageIO.read(new File(Uri.parse(storedUri()).getPath())).getWidth());

        // The list is looked up again after popping back, because the back stack pop may have
        // given the list fragment a new view.
        activity.getSupportFragmentManager().popBackStackImmediate();
        listView = activity.findViewById(R.id.list_view);
        waitFor(() -> listView.getCount() == 1);
    }

    @Test
    public void unreadableCaptureIsStoredAsTaken() throws Exception {
        // Width 0 writes no file, so nothing can be decoded and the row is expected to keep the
        // captured Uri unchanged.
        Uri captured = capture(0, Activity.RESULT_OK);

        waitFor(() -> currentScreen() instanceof PhotoDetailFragment);
        assertEquals(captured.toString(), storedUri());
    }

    @Test
    public void cancelledCaptureStoresNothing() throws Exception {
        capture(10, Activity.RESULT_CANCELED);
        // An empty adapter is also the starting state, so without this pause waitFor would pass
        // before a wrongly stored photo could show up.
        Thread.sleep(200);
        waitFor(() -> listView.getAdapter().isEmpty());
        assertTrue(currentScreen() instanceof PhotosFragment);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cameraRefusalsShowErrors() throws Exception {
        // No camera permission has been granted yet, so the click is expected to request CAMERA.
        shadowOf(activity).clickMenuItem(R.id.menu_new_photo);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Feeds a denial back through the normal permission callback, as the system would after
        // the user refuses.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertDialogMessage("Photos can't be taken without the camera permission.");

        // Granted, but no app can take the photo
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // No activity is registered for ACTION_IMAGE_CAPTURE in this test, so the capture intent
        // resolves to nothing.
        shadowOf(activity).clickMenuItem(R.id.menu_new_photo);
        assertDialogMessage("No camera app is available.");
    }

    @Test
    public void listShowsPhotosNewestFirstAndDeletesChecked() throws Exception {
        Uri first = addPhoto();
        // The pause gives the two photos distinct taken times, so their order is decided by time.
        Thread.sleep(5);
        addPhoto();
        start();
        waitFor(() -> listView.getCount() == 2);
        // Position 1 holds id 1, the first photo added, which puts the older photo last and the
        // newest first.
        assertEquals(1, listView.getItemIdAtPosition(1));

        View row = listView.getAdapter().getView(1, null, listView);
        assertTrue(((TextView) row.findViewById(R.id.taken_time_view)).getText().toString()
                .startsWith("Taken "));
        assertEquals("Not sent", ((TextView) row.findViewById(R.id.sent_time_view)).getText());

        // Checking an item starts the list's multi-choice action mode. Its field is read by
        // reflection only to reach the delete item in its menu.
        listView.setItemChecked(1, true);
        ActionMode mode = ReflectionHelpers.getField(listView, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);

        waitFor(() -> listView.getCount() == 1 && listView.getVisibility() == View.VISIBLE);
        assertEquals("Photos deleted", ShadowToast.getTextOfLatestToast());
        // Deleting the row also removes the photo's image file.
        assertFalse(new File(first.getPath()).exists());
    }

    @Test
    public void tappingPhotoOpensItsDetail() throws Exception {
        addPhoto();
        start();
        waitFor(() -> listView.getCount() == 1);

        // executePendingTransactions applies the fragment change the click queues before the
        // screen is checked.
        listView.performItemClick(null, 0, listView.getItemIdAtPosition(0));
        activity.getSupportFragmentManager().executePendingTransactions();

        assertTrue(currentScreen() instanceof PhotoDetailFragment);
        assertTrue(text(R.id.taken_time_view).startsWith("Taken "));
    }

    // Plays the camera app: installed and allowed, it writes a JPEG of the given width (none for
    // 0) into the file it was handed and ends with the result code.
    private Uri capture(int width, int resultCode) throws Exception {
        // Registering this ResolveInfo makes the capture intent resolve, so the app starts it for
        // a result instead of showing the no-camera error.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        shadowOf(activity).clickMenuItem(R.id.menu_new_photo);
        // The started intent carries the file Uri the app chose in EXTRA_OUTPUT, and the image is
        // written there.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (width > 0) {
            // Height is half the width, e.g. 1200 gives 1200×600.
            ImageIO.write(new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB), "jpg",
                    new File(output.getPath()));
        }

        // Delivers the result to the same request that started the capture, as the camera app
        // would on finishing.
        shadowOf(activity).receiveResult(intent, resultCode, null);
        return output;
    }

    private Uri addPhoto() throws Exception {
        // Records a photo through PhotoManager without the camera, and returns the image Uri so a
        // test can check its file afterwards.
        Uri image = PhotoManager.createImageUri(activity);
        PhotoManager.createPhotoTask(image).execute(activity);
        return image;
    }

    private String storedUri() {
        // Reads the row with id 1, the first photo of the test, and takes column 1 as its stored
        // image Uri. try-with-resources closes the cursor.
        try (Cursor cursor = PhotoManager.queryPhoto(activity, 1)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(1);
        }
    }

    private Object currentScreen() {
        // Screens are placed in android.R.id.content, so the fragment found there is the one on
        // show.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private void assertDialogMessage(String message) throws Exception {
        // Earlier dialogs can still be the latest one, so the wait ends only when the message
        // matches exactly.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                        .getMessage().toString()));
    }

    // Runs the main looper until background work has delivered what the condition looks for.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds with a 10 ms sleep each, about ten seconds plus idle time.
        for (int i = 0; i < 1000; i++) {
            // idle() runs the tasks posted to the main looper, which is where background results
            // are handed to the UI.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;

            Thread.sleep(10);
        }

        // One last check, so a timeout fails with the message "timed out" and not silently.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
