/*
 * Callback that MyAsyncTask and cAsyncTask invoke on the main thread with their result string.
 */
package com.application.pid102697.helpers;

public interface OnTaskCompleted {
    void onTaskCompleted(String result);
}
