/*
 * Caches a row's name and customer views in the row's tag, so a recycled row reuses its lookups
 * instead of searching the view tree again.
 */
package holders;

import android.view.View;
import android.widget.TextView;

import com.republicsupplyco.oetouch.R;

public class GroupViewHolder {

    public final TextView nameView;
    public final TextView customerView;

    private GroupViewHolder(View rootView) {
        nameView = rootView.findViewById(R.id.name_view);
        customerView = rootView.findViewById(R.id.customer_view);
    }

    public static GroupViewHolder bind(View rootView) {
        // Assumes the row's tag is either unset or a GroupViewHolder; any other tag makes this
        // cast fail.
        GroupViewHolder holder = (GroupViewHolder) rootView.getTag();
        if (holder == null) {
            holder = new GroupViewHolder(rootView);
            rootView.setTag(holder);
        }

        return holder;
    }
}
