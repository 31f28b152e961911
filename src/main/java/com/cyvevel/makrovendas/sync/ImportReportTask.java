/*
 * Sends the given ContaReceber records through ActivitySyncService.sendActivities while a progress
 * dialog is shown, then dismisses the dialog and fires callbackCode through TaskCallback.
 * doInBackground builds a report string, but showReport only closes the dialog and notifies the
 * callback, so the report text is never displayed.
 */
package com.cyvevel.makrovendas.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dao.ActivitySyncService;
import com.cyvevel.makrovendas.model.ContaReceber;

import java.sql.Connection;
import java.util.List;

public class ImportReportTask extends AsyncTask {
	
	private TaskCallback callback;
	private ActivitySyncService reportSender = new ActivitySyncService();
	private Connection connection;
	private Activity activity;
	private List<ContaReceber> activities;
	private ProgressDialog progressDialog;
	int callbackCode;

	public ImportReportTask(TaskCallback callback, Activity activity, Connection connection, List<ContaReceber> activities, int callbackCode) {
		super();
		this.connection = connection;
		this.activity = activity;
		this.activities = activities;
		this.callback = callback;
		this.callbackCode = callbackCode;
	}
	
	protected String buildReport(Void... params) {
		// The header is returned unchanged when the list is null or empty, or when sending throws.
		// Otherwise the sender's return value replaces it.
		String report = "Relatorio de Envio:\n\n";
		
		try {
			
			if (activities != null && activities.size() > 0) {
				report = reportSender.sendActivities(activity, connection, activities);
			} 
						
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		return report;
		
	}

    protected void showReport(String report) {
    	this.progressDialog.dismiss();
    	// A callbackCode of 0 means the caller wants no notification.
    	if (this.callbackCode != 0) {
    		this.callback.onResult(this.callbackCode);
    	}
    }

	@Override
	protected Object doInBackground(Object[] params) {		
		return buildReport();
	}

	@Override
	protected void onPostExecute(Object result) {
		showReport((String)result);
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, "Acme Sales", "Importando dados...");		
	}	
	
}
