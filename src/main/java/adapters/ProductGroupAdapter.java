/*
 * Feeds a list of items to a list view, inflating one row layout per item and handing each row to
 * the Callbacks to fill in. The adapter keeps no view state of its own: setItems swaps the whole
 * list and notifies observers, and getView reuses recycled rows, so bindGroupView has to set every
 * part of the row it touches.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductGroupAdapter<T> extends BaseAdapter {

    public interface Callbacks<T> {
        void bindGroupView(View rootView, T item, boolean isSelected);
    }

    private final LayoutInflater inflater;
    private final int layoutId;
    private final Callbacks<T> callbacks;
    private List<T> items = new ArrayList<>();

    public ProductGroupAdapter(Context context, int layoutId, Callbacks<T> callbacks) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.callbacks = callbacks;
    }

    public void setItems(List<T> items) {
        // A null list becomes an empty one, so getCount returns 0; the list passed in is kept as
        // is, so changing it later needs another setItems call or a notify call.
        this.items = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(layoutId, parent, false);
        // The list has no selection of its own.
        callbacks.bindGroupView(view, items.get(position), false);
        return view;
    }
}
