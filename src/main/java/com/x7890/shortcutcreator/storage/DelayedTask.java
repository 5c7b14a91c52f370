/*
 * Debounces a Runnable: each schedule call cancels any pending run and posts a new one delayMillis
 * later, while runNow cancels it and runs it at once.
 */
package com.x7890.shortcutcreator.storage;

import android.os.Handler;

public class DelayedTask {
	public static int delayMillis = 500;

	Handler handler;
	Runnable task;

	public DelayedTask(Runnable task) {
		this.task = task;
		this.handler = new Handler();
	}

	public void schedule() {
		handler.removeCallbacks(task);
		handler.postDelayed(task, delayMillis);
	}

	public void runNow() {
		handler.removeCallbacks(task);
		handler.post(task);
	}
}
