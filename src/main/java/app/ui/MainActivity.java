/*
 * Single activity that shows one fragment at a time in the content area: onCreate adds the
 * fragment returned by createFragment, which subclasses override, and pushFragment swaps in
 * another one on the back stack.
 */
package app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * The launcher: hosts the Photos screen and shows the screens pushed on it.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the shown fragment itself, so adding one
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, createFragment())
                    .commit();
        }
    }

    protected Fragment createFragment() {
        return new PhotosFragment();
    }

    /**
     * Replaces the current screen and records the change, so Back returns to the previous one.
     */
    public void pushFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The select group screen, started for a result.
     */
    public static class SelectGroup extends MainActivity {
        @Override
        protected Fragment createFragment() {
            return new SelectGroupFragment();
        }
    }
}
