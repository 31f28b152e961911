/*
 * Writes one log row through LicencaDao.insertMysqlLog, passing logText, amount, discount, startId
 * and endId, while a progress dialog is shown. onPreExecute shows the dialog, and doInBackground
 * runs writeLog. onPostExecute then closes the dialog and fires callbackCode through TaskCallback.
 */
package com.cyvevel.makrovendas.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dao2.LicencaDao;

import java.sql.Connection;

public class LogInsertTask extends AsyncTask {
	
	private TaskCallback callback;
	private LicencaDao service;
	private Connection connection;
	private ProgressDialog progressDialog;
	private Context context;
	private int callbackCode;	
	String logText;
	Double amount;
	Double discount;
	long startId;
	long endId;

	public LogInsertTask(Context context, TaskCallback callback, Connection connection, String logText, Double amount, Double discount, long startId, long endId, int callbackCode) {
		super();
		this.callback = callback;
		this.service = LicencaDao.getInstance(context);
		this.connection = connection;
		this.context = context;
		this.callbackCode = callbackCode;		
		this.logText = logText;
		this.amount = amount;
		this.discount = discount;
		this.startId = startId;
		this.endId = endId;
	}	
	
	protected Void writeLog(Void... params) {
		
		try {			
			service.insertMysqlLog(connection, logText, amount, discount, startId, endId);			
		} catch (Exception e) {
			// A failed insert is only printed. showLogWritten still runs, so the callback cannot
			// tell success from failure.
			e.printStackTrace();
		}		
				
		return null;
		
	}

    protected void showLogWritten(Void result) {    	
    	this.progressDialog.setMessage("Log incluido.");
    	this.progressDialog.dismiss();
    	// A callbackCode of 0 means no follow-up call is made.
    	if (this.callbackCode != 0) {
    		this.callback.onResult(this.callbackCode);
    	}    	
    }

	@Override
	protected Object doInBackground(Object[] params) {		
		return writeLog();
	}

	@Override
	protected void onPostExecute(Object result) {
		showLogWritten((Void)result);
	}
	
	@Override
	protected void onPreExecute() {
		this.progressDialog = ProgressDialog.show(context, "Acme Sales", "Incluindo Log...");		
	}
	
}
