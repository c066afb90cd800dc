/*
 * Subclasses put their work in load(). loadInBackground turns an exception into a stored error and
 * a null result, deliverResult caches each delivered value, and onStartLoading either redelivers
 * that cached value or starts a new load.
 */
package com.goinnovo.sdk.rest;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

/**
 * A loader that records a failure of load() instead of throwing; the result is then null.
 */
public abstract class NovoLoader<T> extends AsyncTaskLoader<T> {

    private T result;
    private volatile Exception error;

    public NovoLoader(Context context) {
        super(context);
    }

    protected abstract T load() throws Exception;

    public static boolean loadFailed(Loader<?> loader) {
        // Lets callers tell a failure from a genuine null result in onLoadFinished; loaders of
        // other types never count as failed.
        return loader instanceof NovoLoader && ((NovoLoader<?>) loader).error != null;
    }

    @Override
    public T loadInBackground() {
        try {
            // Cleared first, so a retry that succeeds no longer reports the earlier failure.
            error = null;
            return load();
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    public void deliverResult(T data) {
        result = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // A null result, as after a failure, is not treated as cached, so restarting the loader
        // tries again.
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }
}
