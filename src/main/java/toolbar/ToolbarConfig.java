/*
 * Gathers an action bar's title, menu, home-as-up flag and home icon as resource ids through
 * setters, and writes them onto a given ActionBar in apply.
 */
package toolbar;

import android.app.ActionBar;

public class ToolbarConfig {

    private int title;
    private int menu;
    private boolean homeEnabled;
    private int homeIcon;

    public void setTitle(int titleId) {
        title = titleId;
    }

    public void setMenu(int menuId) {
        menu = menuId;
    }

    public void setHomeEnabled(boolean enabled) {
        homeEnabled = enabled;
    }

    public void setHomeIcon(int iconId) {
        homeIcon = iconId;
    }

    public int getMenu() {
        return menu;
    }

    public void apply(ActionBar bar) {
        // A title or icon id of 0 leaves the bar's current one, while the home-as-up flag is set
        // on every call.
        if (title != 0)
            bar.setTitle(title);

        bar.setDisplayHomeAsUpEnabled(homeEnabled);
        if (homeIcon != 0)
            bar.setHomeAsUpIndicator(homeIcon);
    }
}
