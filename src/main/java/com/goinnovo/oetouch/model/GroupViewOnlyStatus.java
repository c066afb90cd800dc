/*
 * Whether the user may only view groups or may also create new ones.
 */
package com.goinnovo.oetouch.model;

public enum GroupViewOnlyStatus {
    ViewOnly,
    CanCreateNew
}
