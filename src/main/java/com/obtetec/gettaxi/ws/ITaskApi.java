/*
 * Told by a TaskApi when its web-service call has ended, with a result or with an error.
 */
package com.obtetec.gettaxi.ws;

public interface ITaskApi {
	public void done(TaskApi task);
	public void error(TaskApi task, Exception ex);
}
