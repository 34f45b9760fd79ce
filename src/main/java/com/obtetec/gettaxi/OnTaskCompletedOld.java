/*
 * The older form of the task callback, used by tasks that hand back the server's raw reply text.
 */
package com.obtetec.gettaxi;

public interface OnTaskCompletedOld {
    void onTaskCompleted(String result);
}
