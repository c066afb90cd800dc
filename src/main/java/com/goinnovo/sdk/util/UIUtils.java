/*
 * Small view helpers that convert dp sizes to pixels and tint menu icons.
 */
package com.goinnovo.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;

public class UIUtils {

    public static int dpToPixels(int dp, Context context) {
        // Rounds to the nearest pixel; for example, 16 dp at density 1.5 gives 24.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // Tints the item's current icon with the given color resource.
    public static void tintIcon(Context context, MenuItem item, int colorId) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            // mutate gives this icon its own state, so the tint does not spread to other users of
            // the same drawable.
            icon.mutate().setTint(ContextCompat.getColor(context, colorId));
        }
    }
}
