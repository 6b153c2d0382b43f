/*
 * Runs a SyncTask's work on a new thread and reports the outcome through mEventHandler. The
 * handler calls onTaskComplete after a normal return, or onError with the thrown exception.
 * mEventHandler is built when the AsyncUtil is constructed, so callbacks arrive on that thread's
 * Looper, and invoke must be called from a thread that has one, such as the UI thread. cancel
 * suppresses callbacks not yet delivered.
 */
package com.telvivo.nuoche.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class AsyncUtil {
	private static final int MSG_ID_COMPLETE = 1;
	private static final int MSG_ID_ERROR = 2;

	public interface SyncTask {
		void work() throws Exception;

		void onTaskComplete();

		void onError(Exception ex);
	}

	private Handler mEventHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_COMPLETE:
				// After cancel, a finished result is dropped and neither callback runs.
				if (!mCancel) {
					mTask.onTaskComplete();
				}
				break;
			case MSG_ID_ERROR:
				if (!mCancel) {
					mTask.onError((Exception) msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};

	private SyncTask mTask = null;
	private boolean mCancel = false;

	public AsyncUtil(SyncTask task) {
		mTask = task;
		if (task == null) {
			throw new IllegalArgumentException("");
		}
	}

	public static AsyncUtil invoke(SyncTask task) {
		AsyncUtil workUtil = new AsyncUtil(task);
		Log.i("weini", "开始执行workUtil");
		workUtil.start(0);
		return workUtil;
	}

	public static AsyncUtil invoke(SyncTask task, long delayTime) {
		AsyncUtil workUtil = new AsyncUtil(task);
		workUtil.start(delayTime);
		return workUtil;
	}

	public void start(final long delayTime) {
		mCancel = false;
		new Thread(new Runnable() {			
			public void run() {
				Message msg = new Message();
				try {
					// A delay of 0 or less starts work at once. A cancel during the sleep ends the
					// thread without running work or sending a message.
					if (delayTime > 0) {
						Thread.sleep(delayTime);
					}
					if (mCancel) {
						return;
					}
					mTask.work();
					msg.what = MSG_ID_COMPLETE;
				} catch (Exception e) {
					msg.what = MSG_ID_ERROR;
					msg.obj = e;
				}
				mEventHandler.sendMessage(msg);
			}
		}).start();
	}

	public void cancel() {
		mCancel = true;
	}
}
