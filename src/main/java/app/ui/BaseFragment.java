/*
 * Base for the app's screens. A subclass fills a ToolbarConfig in configureToolbar during
 * onCreate; the config is applied to the activity's action bar once the activity exists, and its
 * menu resource is inflated as the options menu. In onCreateView a subclass calls
 * inflateContentView, which inflates the layout, keeps the ContentHost found by id and assigns
 * each UIOutlet field the view with that id. The task manager is created on first use, and the
 * image cache lives as long as the fragment.
 */
package app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.goinnovo.sdk.tasks.TaskManager;
import com.goinnovo.sdk.ui.views.ContentHost;
import com.goinnovo.sdk.util.UIOutlet;

import imaging.ImageCache;
import toolbar.ToolbarConfig;

import java.lang.reflect.Field;

/**
 * A screen of MainActivity: sets up the action bar and fills the @UIOutlet fields.
 */
public abstract class BaseFragment extends Fragment {

    private final ToolbarConfig toolbarConfig = new ToolbarConfig();
    private final ImageCache imageCache = new ImageCache();
    private TaskManager taskManager;
    private ContentHost contentHost;

    protected abstract void configureToolbar(ToolbarConfig config);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureToolbar(toolbarConfig);
        // A menu of 0 means no options menu, so onCreateOptionsMenu is only called when there is a
        // menu to inflate.
        setHasOptionsMenu(toolbarConfig.getMenu() != 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here and not in onCreate because the action bar belongs to the activity, which is
        // fully created by this point.
        toolbarConfig.apply(getActivity().getActionBar());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(toolbarConfig.getMenu(), menu);
    }

    protected View inflateContentView(
            LayoutInflater inflater, ViewGroup root, int layoutId, int contentId) {

        View layoutView = inflater.inflate(layoutId, root, false);
        contentHost = layoutView.findViewById(contentId);

        // getDeclaredFields covers only the concrete subclass and not its superclasses, so outlets
        // must be declared on the screen class itself; an id missing from the layout leaves the
        // field null.
        for (Field field : getClass().getDeclaredFields()) {
            UIOutlet outlet = field.getAnnotation(UIOutlet.class);
            if (outlet != null) {
                field.setAccessible(true);
                try {
                    field.set(this, layoutView.findViewById(outlet.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        return layoutView;
    }

    protected ContentHost getContentHost() {
        return contentHost;
    }

    /**
     * Created lazily from the activity, so the fragment must be attached when this is first
     * called; the manager itself keeps only the application context.
     */
    protected TaskManager getTaskManager() {
        if (taskManager == null)
            taskManager = new TaskManager(getActivity());

        return taskManager;
    }

    protected ImageCache getImageCache() {
        return imageCache;
    }

    /**
     * The cast assumes the fragment runs inside MainActivity or a subclass of it.
     */
    protected MainActivity getNavigator() {
        return (MainActivity) getActivity();
    }

    protected void showToast(int messageId) {
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
    }

    protected void refreshOptionsMenu() {
        getActivity().invalidateOptionsMenu();
    }
}
