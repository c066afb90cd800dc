/*
 * A unit of background work whose return value or thrown exception TaskManager reports.
 */
package com.goinnovo.sdk.tasks;

import android.content.Context;

public interface NovoTask {

    Object execute(Context context) throws Exception;
}
