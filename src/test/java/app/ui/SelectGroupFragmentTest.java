/*
 * Robolectric tests of the group picker (MainActivity.SelectGroup) against a local HTTP server
 * that GroupServer starts once per class from stubs/groups.tsv. Before building the activity,
 * launch stores the server URL in the default shared preferences, then waits for the progress view
 * to hide. The tests cover the default list, the lock toggle that loads all groups, picking a
 * group, the new-group and bad-name dialogs, cancelling with home, and an unreachable server.
 * Results are read from the activity's result code and the "selected_group" extra.
 */
package app.ui;

import static app.ui.PhotosFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.goinnovo.oetouch.managers.GroupManager;
import com.goinnovo.oetouch.model.ProductGroup;
import com.republicsupplyco.oetouch.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import stubs.GroupServer;

import java.net.ServerSocket;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SelectGroupFragmentTest {

    private static HttpServer server;
    private MainActivity activity;
    private ListView listView;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port, which launch reads back from its address.
        server = GroupServer.start(0, Paths.get("stubs/groups.tsv"));
    }

    @AfterClass
    public static void stopServer() {
        // stop(0) shuts the server down without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void listsOwnGroupsSortedByName() throws Exception {
        launch();
        assertEquals("Select Group", activity.getActionBar().getTitle());
        // Only groups without an alternate customer come back by default, listed by name.
        assertEquals("Electrical, Fasteners, Plumbing", names());
        // Such a group has no customer, so its customer view is hidden.
        assertEquals(View.GONE, row(0).findViewById(R.id.customer_view).getVisibility());
    }

    @Test
    public void lockToggleLoadsAllGroupsAndSwapsIcon() throws Exception {
        launch();
        // The icon is read before the toggle so that the swap can be seen afterwards.
        int lockedIcon = lockIcon();

        shadowOf(activity).clickMenuItem(R.id.menu_toggle);
        waitFor(() -> listView.getCount() == 5);

        // "hvac" sorting between Fasteners and Plumbing shows that the order ignores case.
        assertEquals("Adhesives, Electrical, Fasteners, hvac, Plumbing", names());
        TextView customer = row(0).findViewById(R.id.customer_view);
        assertEquals(View.VISIBLE, customer.getVisibility());
        assertEquals("Lakeview Homes", customer.getText().toString());
        assertNotEquals(lockedIcon, lockIcon());
    }

    @Test
    public void pickingGroupReturnsIt() throws Exception {
        launch();
        // Position 1 of the sorted list is Fasteners.
        listView.performItemClick(null, 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Fasteners", selectedGroup().getName());
    }

    @Test
    public void newGroupNameIsCheckedThenReturned() throws Exception {
        launch();

        // A blank name closes the dialog without finishing the activity. isBadGroupName is checked
        // directly for whitespace-only names.
        enterGroupName("");
        assertFalse(activity.isFinishing());
        assertTrue(GroupManager.isBadGroupName("  "));

        // This name differs from the listed Plumbing only in case and a trailing space, and it is
        // expected to raise the bad_group dialog.
        enterGroupName("plumbing ");
        AlertDialog badName = dialog("bad_group");
        // Confirming the bad-name dialog reopens new_group with the rejected text still in the
        // field.
        badName.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialog("new_group") != null);
        EditText input = dialog("new_group").findViewById(android.R.id.edit);
        assertEquals("plumbing ", input.getText().toString());

        input.setText("Tools");
        dialog("new_group").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing follows the dialog's click only after background work, so it is waited for.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Tools", selectedGroup().getName());
    }

    @Test
    public void homeCancels() throws Exception {
        launch();
        // Home is treated as cancel: the activity finishes with RESULT_CANCELED.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void unreachableServerShowsLoadError() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket again yields a local port where nothing listens,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        launch("http://127.0.0.1:" + closedPort);
        TextView status = activity.findViewById(android.R.id.empty);
        assertEquals("The list could not be loaded.", status.getText().toString());
        // On a load failure the list is hidden and the empty view carries the error text.
        assertEquals(View.GONE, listView.getVisibility());
    }

    private void launch() throws Exception {
        launch("http://127.0.0.1:" + server.getAddress().getPort());
    }

    // Starts the screen against the given server and waits until loading ends.
    private void launch(String serverUrl) throws Exception {
        // commit() writes synchronously, so the URL is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(GroupManager.SERVER_URL_KEY, serverUrl).commit();
        activity = Robolectric.buildActivity(MainActivity.SelectGroup.class).setup().get();
        listView = activity.findViewById(R.id.list_view);
        // The progress view turning GONE marks the end of loading, whether it succeeded or failed.
        waitFor(() -> activity.findViewById(android.R.id.progress).getVisibility() == View.GONE);
    }

    private View row(int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < listView.getCount(); i++) {
            TextView name = row(i).findViewById(R.id.name_view);
            // A separator goes before every name but the first, e.g. "A, B".
            names.append(i > 0 ? ", " : "").append(name.getText());
        }

        return names.toString();
    }

    // The lock icon as the activity prepares its options menu.
    private int lockIcon() {
        // Creating and then preparing the options menu runs the activity's own icon choice for the
        // current lock state. getCreatedFromResId gives the icon's drawable resource id for
        // comparison.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return shadowOf(menu.findItem(R.id.menu_toggle).getIcon()).getCreatedFromResId();
    }

    private void enterGroupName(String name) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_add_group);
        waitFor(() -> dialog("new_group") != null);
        AlertDialog input = dialog("new_group");
        ((EditText) input.findViewById(android.R.id.edit)).setText(name);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close lets the click's result land before the caller checks
        // it.
        waitFor(() -> dialog("new_group") == null);
    }

    private AlertDialog dialog(String tag) {
        DialogFragment fragment =
                (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // null when no dialog fragment with that tag is showing.
        return fragment != null ? (AlertDialog) fragment.getDialog() : null;
    }

    private ProductGroup selectedGroup() {
        // The picked or newly named group comes back as a Serializable ProductGroup under
        // "selected_group".
        return (ProductGroup) shadowOf(activity).getResultIntent()
                .getSerializableExtra("selected_group");
    }
}
