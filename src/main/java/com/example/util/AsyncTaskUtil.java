/*
 * Tells callers whether a task may be started again: a pending or running task gives false.
 */
package com.example.util;

import android.os.AsyncTask;

/**
 * 异步任务工具
 */
public class AsyncTaskUtil {
	/**
	 * 任务为空或已结束时返回true
	 */
	public static boolean isAsyncTaskFinished(AsyncTask<?, ?, ?> task) {
		return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
	}
}
