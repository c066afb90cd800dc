package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.goinnovo.oetouch.managers.GroupManager;
import com.goinnovo.oetouch.model.GroupViewOnlyStatus;
import com.goinnovo.oetouch.model.ProductGroup;
import com.goinnovo.sdk.rest.NovoLoader;
import com.goinnovo.sdk.ui.dialogs.OptionDialog;
import com.goinnovo.sdk.ui.views.ContentHost;
import com.goinnovo.sdk.util.StringUtils;
import com.goinnovo.sdk.util.UIOutlet;
import com.goinnovo.sdk.util.UIUtils;
import com.republicsupplyco.oetouch.R;

import java.util.Collections;
import java.util.List;

import toolbar.ToolbarConfig;
import dialogs.InputDialog;
import holders.GroupViewHolder;
import adapters.ProductGroupAdapter;

/**
 * The main group selection dialog.
 */

public class SelectGroupFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<List<ProductGroup>>,
        ProductGroupAdapter.Callbacks<ProductGroup>,
        AdapterView.OnItemClickListener,
        InputDialog.InputListener,
        OptionDialog.OnOptionSelectedListener {

    /**
     * This key stores showAllGroups across recreation; onCreateView reads it back.
     */
    private static final String STORE_SHOW_ALL_KEY = "show_all";
    /**
     * This is both the request tag of the bad name dialog and the key of the name in its extra
     * data.
     */
    private static final String BAD_GROUP_NAME_KEY = "bad_group";
    @UIOutlet(R.id.list_view)
    private ListView listView;

    private ProductGroupAdapter<ProductGroup> groupAdapter;

    // Whether all groups are loaded; toggled by the lock menu item.
    private boolean showAllGroups;

    /*
  Configures the toolbar.

  @param config The config object used for setup.
  */
    @Override
    protected void configureToolbar(ToolbarConfig config) {
        config.setTitle(R.string.title_select_group);
        config.setHomeEnabled(true);
        config.setHomeIcon(R.drawable.ic_clear_w);
        config.setMenu(R.menu.prod_group_list);
    }

    /*
    This is a post-onCreate(), post-onCreateView() method where the controls
    have been properly initialized and had any saved instance data restored.
    */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateLoader reads showAllGroups, so the flag restored in onCreateView is already set
        // for the first load.
        getLoaderManager().initLoader(0, null, this);
    }

    /*
    Inflates the interface layout and sets up the bindings along with
    initializing some of the member data.

    @param inflater The inflater used to create the view.
    @param root The view container for the inflated binding layout.
    @param data The saved data used to initialize the Fragment's data.

    @return The view object containing the inflated layout
  */
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup root,
            @Nullable Bundle data) {

        final int layout = R.layout.simple_list;
        final int contentId = R.id.content_host;

        View layoutView = inflateContentView(inflater, root, layout, contentId);

        // If there's a saved view state, retrieve it...
        if (data != null) {
            // A missing key reads as false, so groups are locked by default.
            showAllGroups = data.getBoolean(STORE_SHOW_ALL_KEY);
        }

        groupAdapter = new ProductGroupAdapter<>(getContext(),
                R.layout.list_item_select_group, this);

        listView.setAdapter(groupAdapter);
        listView.setOnItemClickListener(this);

        ContentHost host = getContentHost();
        host.setEmptyCaption(R.string.no_groups_found);
        host.setEmptyImage(R.drawable.ic_folder_grey);
        host.setContentSource(groupAdapter);

        return layoutView;
    }

    /*
    Saves the show all groups flag.

    @param out The output bundle to store the saved state data.
    */
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putBoolean(STORE_SHOW_ALL_KEY, showAllGroups);
    }

    /*
    This is called when the menu should be prepared for display.
    The lock icon reflects the show all groups flag.

    @param menu The menu to prepare.
  */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.menu_toggle);
        if (item != null) {
            if (showAllGroups) {
                item.setIcon(R.drawable.ic_lock_open);
            } else {
                item.setIcon(R.drawable.ic_lock_closed);
            }

            // The tint is applied after setIcon, because setIcon replaces the drawable being
            // tinted.
            UIUtils.tintIcon(getContext(), item, R.color.app_primary);
        }
    }

    /*
    Handles the toolbar menu selections.

    @param menuItem The selected menu item.

    @return True if the menu selection was handled.
  */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        if (itemId == R.id.menu_add_group) {
            // Null starts the input dialog with an empty box.
            showNewGroupDialog(null);
        } else if (itemId == R.id.menu_toggle) {
            toggleShowAll();
        } else if (itemId == android.R.id.home) {
            // The home button, shown as a clear icon, cancels without a selection.
            finishWithoutSelection();
        } else {
            return super.onOptionsItemSelected(menuItem);
        }

        return true;
    }

    /*
    Handles the click event for an item in the list view. Here, we'll
    simply close the Activity with the selected group as the result.

    @param parent The parent list view container.
    @param view The item view clicked
    @param position The item index
    @param id The item row id.
  */
    @Override
    public void onItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {

        ProductGroup selection =
                (ProductGroup) groupAdapter.getItem(position);

        // A position with no group ends the screen as cancelled rather than with a null result.
        if (selection != null) {
            finishWithSelection(selection);
        } else {
            finishWithoutSelection();
        }
    }

    /*
    Creates a loader to load the product groups.

    @param id The id of the loader being created.
    @param args The arguments for the loader.

    @return The loader object - this object will be started when created.
    */
    @NonNull
    @Override
    public Loader<List<ProductGroup>> onCreateLoader(
            int id, @Nullable Bundle args) {

        // Loading shows each time a loader is built; onLoadFinished replaces it with content or
        // with the load error.
        getContentHost().showLoading();
        boolean canCreateNew = GroupManager.getViewOnlyStatus()
                == GroupViewOnlyStatus.CanCreateNew;

        // showAllGroups is read only here, so it has no effect on a loader that has already been
        // built.
        return GroupManager.loadGroups(
                getActivity(),
                showAllGroups,
                canCreateNew,
                true);
    }

    /*
    Handles the end of loading the product groups.

    @param loader The loader complete.
    @param data The returning product groups.
    */
    @Override
    public void onLoadFinished(@NonNull Loader<List<ProductGroup>> loader,
                               List<ProductGroup> data) {

        // The failure check comes before data is touched, so the sort only runs on a successful
        // load.
        if (NovoLoader.loadFailed(loader)) {
            getContentHost().showLoadError();
        } else {
            getContentHost().showContent();

            // Groups are sorted by name before they reach the adapter.
            Collections.sort(data, new ProductGroup.NameComparator());
            groupAdapter.setItems(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<ProductGroup>> loader) {
        // Called when we want to release data from the adapter
        getContentHost().showContent();
        // Null clears the adapter so it keeps no rows from a reset loader.
        groupAdapter.setItems(null);
    }

    /*
    Presents the dialog to add a new group.

    @param nameValue Name value to set in the text box initially.
    */
    private void showNewGroupDialog(String nameValue) {
        // Entry of new groups
        InputDialog.show(
                getFragmentManager(),
                R.string.title_new_group,
                InputDialog.InputType.SINGLE_LINE,
                nameValue,
                "new_group",
                this);
    }

    /*
    Closes the Activity with a cancelled result.
    */
    private void finishWithoutSelection() {
        Activity parentActivity = getActivity();
        if (parentActivity != null) {
            // Without an activity, the call does nothing.
            parentActivity.setResult(Activity.RESULT_CANCELED);
            parentActivity.finish();
        }
    }

    /*
    Ends the Activity with a group object result to be used by the
    starting Activity.

    @param product The selected group.
    */
    private void finishWithSelection(ProductGroup product) {
        Activity parentActivity = getActivity();
        if (parentActivity != null) {
            Intent finishData = new Intent();
            // putExtra accepts the group only as Parcelable or Serializable; the caller reads it
            // back under "selected_group".
            finishData.putExtra("selected_group", product);
            parentActivity.setResult(Activity.RESULT_OK, finishData);
            parentActivity.finish();
        }
    }

    /*
    Handles a group name entry completion.

    @param dialog The dialog used to enter the name.
    @param requestTag The request tag provided at dialog creation.
    @param nameValue The name entered by the user.
    */
    @Override
    public void onGroupNameEntered(InputDialog dialog,
                                   String requestTag,
                                   String nameValue) {

        // Empty input closes the dialog with no result, and the screen stays open.
        if (StringUtils.isNullOrEmpty(nameValue)) {
            // Just ignore the input...
        } else if (GroupManager.isBadGroupName(nameValue)) {
            // Tell the user the name can't be used
            showBadGroupNameDialog(nameValue);
        } else {
            // Return with an empty product object set with the group name
            ProductGroup product = new ProductGroup();
            product.setName(nameValue);
            finishWithSelection(product);
        }
    }

    /*
    Presents a message dialog letting the user know that the entered group
    name is a "bad" group name.

    @param nameValue The name value that was entered initially.
  */
    private void showBadGroupNameDialog(String nameValue) {
        // Only OK is offered, so every answer leads back to the input dialog.
        OptionDialog dialog = OptionDialog.showOptionDialog(
                getFragmentManager(),
                R.string.title_bad_group_name,
                R.string.msg_bad_group_name,
                OptionDialog.Option.OK,
                OptionDialog.Option.NO_OPTION,
                BAD_GROUP_NAME_KEY);

        dialog.setOnOptionSelectedListener(this);
        // The rejected name is kept with the dialog rather than in a field, and onOptionSelected
        // reads it from there.
        dialog.getExtraData().putString(BAD_GROUP_NAME_KEY, nameValue);
    }

    /*
    Handles event from the option dialog.  If we have a BadGroup key
    set, handle the event by re-presenting the new group dialog and
    pre-populate it with the original text that was waiting around before.

    @param dialog The OptionDialog that fired the event.
    @param requestTag The request tag set with the dialog options.
    @param result The option that was selected.
    */
    @Override
    public void onOptionSelected(
            OptionDialog dialog,
            String requestTag,
            OptionDialog.Option result) {

        // Other tags are ignored; only the bad name dialog registers this listener.
        if (BAD_GROUP_NAME_KEY.equals(requestTag)) {
            Bundle extraData = dialog.getExtraData();
            showNewGroupDialog(extraData.getString(BAD_GROUP_NAME_KEY));
        }
    }

    /*
    Toggles the show all groups lock flag and reloads the group list.
    */
    private void toggleShowAll() {
        // refreshOptionsMenu must follow the flip so onPrepareOptionsMenu picks the matching lock
        // icon.
        showAllGroups = !showAllGroups;

        // Have the menu prepared again so the lock icon is updated
        refreshOptionsMenu();

        // Next, reload the group items
        getLoaderManager().restartLoader(0, null, this);
    }

    /*
    Presents the group data within the item view.

    @param rootView The view holding the area that displays the information,
    @param group The group object to bind to the view.
    @param isSelected A flag indicating whether the entry should be selected.
    */
    @Override
    public void bindGroupView(View rootView, ProductGroup group, boolean isSelected) {

        GroupViewHolder holder = GroupViewHolder.bind(rootView);

        holder.nameView.setText(group.getName());

        String customerName = group.getAlternateCustomerName();
        // Visibility is set in both branches because item views may be reused from a row with a
        // different customer.
        if (StringUtils.isNullOrEmpty(customerName)) {
            holder.customerView.setVisibility(View.GONE);
        } else {
            holder.customerView.setVisibility(View.VISIBLE);
            holder.customerView.setText(customerName);
        }
    }
}
