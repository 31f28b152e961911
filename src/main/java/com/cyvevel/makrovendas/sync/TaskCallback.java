/*
 * Completion hooks the sync tasks call with an integer task id, plus an optional message or data.
 */
package com.cyvevel.makrovendas.sync;

import java.sql.Connection;

public interface TaskCallback {

	public void onResult(int taskId);
	
	public void onResultWithMessage(int taskId, String message);
	
	public void onResultWithData(int taskId, Object data);
	
	public void onConnectionMessage(Connection conn, String message);
	 
}
