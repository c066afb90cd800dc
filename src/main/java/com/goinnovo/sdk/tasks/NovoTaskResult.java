/*
 * Outcome of one NovoTask: success is judged by the absence of an error, so a successful task may
 * still carry a null value.
 */
package com.goinnovo.sdk.tasks;

public class NovoTaskResult {

    private final Object value;
    private final Exception error;

    NovoTaskResult(Object value, Exception error) {
        this.value = value;
        this.error = error;
    }

    public boolean succeeded() {
        return error == null;
    }

    public Object getValue() {
        return value;
    }

    public Exception getError() {
        return error;
    }
}
