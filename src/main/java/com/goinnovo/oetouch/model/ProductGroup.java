/*
 * Plain data for a product group: a name and an optional alternate customer name. It is
 * Serializable so it can travel in bundles and intents.
 */
package com.goinnovo.oetouch.model;

import java.io.Serializable;
import java.util.Comparator;

public class ProductGroup implements Serializable {

    private String name;
    private String alternateCustomerName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlternateCustomerName() {
        return alternateCustomerName;
    }

    public void setAlternateCustomerName(String alternateCustomerName) {
        this.alternateCustomerName = alternateCustomerName;
    }

    public static class NameComparator implements Comparator<ProductGroup> {
        @Override
        public int compare(ProductGroup first, ProductGroup second) {
            // Orders by name ignoring case, for example "apple" before "Banana"; both names must
            // be non-null.
            return first.getName().compareToIgnoreCase(second.getName());
        }
    }
}
