/*
 * Turns long-press multi-selection into a contextual action bar. configureCheckableActions puts
 * the list in modal multiple choice and routes the action mode's events to one listener. The menu
 * resource is inflated when the mode starts, prepare and click both receive the checked row
 * positions, and dismissal is reported when the mode ends.
 */
package com.goinnovo.oetouch.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose checked rows open a contextual action menu.
 */
public class CheckableActionListView extends ListView {

    public interface OnCheckableActionListener {
        boolean onPrepareCheckableAction(Menu menu, List<Integer> selectedItems);

        boolean onCheckableActionClick(int actionId, List<Integer> selectedItems);

        void onCheckableActionsDismissed();
    }

    public CheckableActionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configureCheckableActions(
            final int menuId, final OnCheckableActionListener listener) {

        setChoiceMode(CHOICE_MODE_MULTIPLE_MODAL);
        setMultiChoiceModeListener(new MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(menuId, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning true tells the framework that the menu changed.
                return listener.onPrepareCheckableAction(menu, getCheckedPositions());
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean handled =
                        listener.onCheckableActionClick(item.getItemId(), getCheckedPositions());
                // Finishing ends the action mode, which triggers onDestroyActionMode and so the
                // dismissal callback.
                if (handled)
                    mode.finish();

                return handled;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                listener.onCheckableActionsDismissed();
            }

            @Override
            public void onItemCheckedStateChanged(
                    ActionMode mode, int position, long id, boolean checked) {
            }
        });
    }

    private List<Integer> getCheckedPositions() {
        List<Integer> positions = new ArrayList<>();
        SparseBooleanArray checked = getCheckedItemPositions();
        // The checked array can hold false entries for rows that were unchecked, so only true
        // values count. Keys come out in ascending order, so the positions are sorted; for
        // example, checking rows 3 and 1 gives [1, 3].
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i))
                positions.add(checked.keyAt(i));
        }

        return positions;
    }
}
