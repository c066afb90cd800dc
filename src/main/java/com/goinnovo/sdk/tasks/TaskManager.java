/*
 * startTask runs each task on the shared AsyncTask pool, wraps its value or exception in a
 * NovoTaskResult and posts it to the main thread with the caller's task id. Several tasks can run
 * at once and finish in any order.
 */
package com.goinnovo.sdk.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks in the background and hands their results to the callbacks on the main thread.
 */
public class TaskManager {

    public interface TaskManagerCallbacks {
        void onTaskFinished(int taskId, NovoTaskResult result);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TaskManagerCallbacks callbacks;

    public TaskManager(Context context) {
        // Keeps the application context, so running tasks do not hold on to the activity.
        this.context = context.getApplicationContext();
    }

    public void initManagerCallbacks(TaskManagerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void startTask(final NovoTask task, final int taskId) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            NovoTaskResult result;
            try {
                result = new NovoTaskResult(task.execute(context), null);
            } catch (Exception e) {
                result = new NovoTaskResult(null, e);
            }

            final NovoTaskResult finished = result;
            handler.post(() -> {
                // The callbacks are read when the result arrives, so a result is dropped if none
                // are set by then.
                if (callbacks != null)
                    callbacks.onTaskFinished(taskId, finished);
            });
        });
    }
}
