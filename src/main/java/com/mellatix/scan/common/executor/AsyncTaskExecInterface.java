/*
 * Declares one method that runs an AsyncTask with arguments typed to its first parameter.
 */
package com.mellatix.scan.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
	<T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
