/*
 * Callback that a background task calls on the main thread with its result once it is done.
 * The type parameter is the result the task hands back (null or an empty value on failure).
 */
package com.obtetec.gettaxi;

public interface OnTaskCompleted<T> {
    void onTaskCompleted(T result);
}
