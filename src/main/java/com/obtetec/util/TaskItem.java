/*
 * One unit of background work that runs to an end state. run does the work; done and error tell
 * the listener how it ended, and idle marks the item free to be run again.
 */
package com.obtetec.util;

public abstract class TaskItem implements Runnable {

	public static enum State {
		IDLE, START, DONE, ERROR
	}

	public static interface ITaskItem {
		public void taskDone(TaskItem item);
		public void taskError(TaskItem item, Exception ex);
	}

	public volatile State mState = State.IDLE;
	public volatile Exception mException;
	public volatile boolean mBusy;
	public ITaskItem mITaskItem;

	public void done(TaskItem item) {
		if (mITaskItem != null)
			mITaskItem.taskDone(item);
	}

	public void error(TaskItem item, Exception ex) {
		mException = ex;
		if (mITaskItem != null)
			mITaskItem.taskError(item, ex);
	}

	public void idle() {
		mBusy = false;
	}
}
