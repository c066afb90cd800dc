/*
 * Fetches the product groups from a server and checks proposed group names against them.
 * loadGroups builds a loader whose background load reads a JSON array of objects, each with a name
 * and an optional alternate customer name. Each successful load also replaces the shared
 * loadedGroups list, which isBadGroupName then checks against. The base URL comes from a
 * preference and falls back to a string resource.
 */
package com.goinnovo.oetouch.managers;

import android.content.Context;
import android.preference.PreferenceManager;

import com.goinnovo.oetouch.model.GroupViewOnlyStatus;
import com.goinnovo.oetouch.model.ProductGroup;
import com.goinnovo.sdk.rest.NovoLoader;
import com.republicsupplyco.oetouch.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupManager {

    // The key of the preference that overrides the server's base URL.
    public static final String SERVER_URL_KEY = "groups_server_url";

    private static GroupViewOnlyStatus viewOnlyStatus = GroupViewOnlyStatus.CanCreateNew;
    private static volatile List<ProductGroup> loadedGroups = Collections.emptyList();

    public static GroupViewOnlyStatus getViewOnlyStatus() {
        return viewOnlyStatus;
    }

    public static NovoLoader<List<ProductGroup>> loadGroups(
            Context context, boolean showAll, boolean canCreateNew, boolean flag) {

        String baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SERVER_URL_KEY, context.getString(R.string.groups_server_url));
        // For example, showAll true with the other two false appends
        // "/groups?all=true&canCreateNew=false&flag=false" to the base URL.
        final String url = baseUrl + "/groups?all=" + showAll
                + "&canCreateNew=" + canCreateNew + "&flag=" + flag;

        return new NovoLoader<List<ProductGroup>>(context) {
            @Override
            protected List<ProductGroup> load() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Any network or JSON error propagates out of load, which NovoLoader records as a
                // failed load with a null result; the connection is disconnected either way.
                try (InputStream in = connection.getInputStream()) {
                    JSONArray items =
                            new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    List<ProductGroup> groups = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        ProductGroup group = new ProductGroup();
                        group.setName(item.getString("name"));
                        // The null fallback leaves the alternate name null when the key is absent,
                        // rather than using an empty string.
                        group.setAlternateCustomerName(
                                item.optString("alternateCustomerName", null));
                        groups.add(group);
                    }

                    // Replaced only after the whole array has parsed, and volatile so that a
                    // reader on another thread sees the finished list; until the first load it is
                    // empty, so only blank names count as bad.
                    loadedGroups = groups;
                    return groups;
                } finally {
                    connection.disconnect();
                }
            }
        };
    }

    // A name is bad when it is blank or names a group of the last load, case ignored.
    public static boolean isBadGroupName(String name) {
        // The name must not be null. For example, " Tools " trims to "Tools" and is bad if a
        // loaded group is named "tools".
        String trimmed = name.trim();
        if (trimmed.isEmpty())
            return true;

        for (ProductGroup group : loadedGroups) {
            if (group.getName().equalsIgnoreCase(trimmed))
                return true;
        }

        return false;
    }
}
