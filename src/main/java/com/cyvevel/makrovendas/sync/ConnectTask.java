/*
 * Opens a database connection to serverAddress off the UI thread while a modal progress dialog is
 * shown, then reports the outcome through TaskCallback. onPreExecute shows the dialog,
 * doInBackground calls connect, and onPostExecute passes the resulting Connection, or null on
 * failure, to handleConnection. On success, handleConnection may hand the connection and address
 * to the callback, sends a status message and then fires callbackCode. On failure, it sends an
 * error message and opens an alert dialog.
 */
package com.cyvevel.makrovendas.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dao2.ConnectionFactory;

import java.sql.Connection;

public class ConnectTask extends AsyncTask {
	
	private TaskCallback callback;
	private boolean saveConnection;
	ProgressDialog progressDialog;
	private int callbackCode;
	private String serverAddress;
	Activity activity;

	public ConnectTask(Activity activity, TaskCallback callback, int callbackCode, boolean saveConnection, String serverAddress) {
		super();
		this.callback = callback;
		this.saveConnection = saveConnection;
		this.callbackCode = callbackCode;
		this.serverAddress = serverAddress;
		this.activity = activity;
		// This dialog is replaced by the one that onPreExecute shows, and that later instance is
		// the one handleConnection dismisses.
		this.progressDialog = new ProgressDialog(activity);
	}	
	
	protected Connection connect(Void... params) {
		Connection result = null;
		
		try {
			// The address is trimmed before use. A null serverAddress therefore throws here, the
			// exception is caught, and the method returns null.
			result = ConnectionFactory.openConnection(this.serverAddress.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		return result;
	}
	
    protected void handleConnection(Connection resultado) {
    	
    	if (resultado != null) {    		
    		// The callback receives the open connection together with its address only when
    		// saveConnection is set.
    		if (this.saveConnection == true) {
    			this.callback.onConnectionMessage(resultado, this.serverAddress);
    		}   
    		this.callback.onResultWithMessage(1, "Conectado.");
    		this.progressDialog.dismiss();    		
    		// A callbackCode of 0 means no follow-up call. Any other value is passed to onResult
    		// after the dialog has closed.
    		if (this.callbackCode != 0)
    			this.callback.onResult(this.callbackCode);  		
    		
    	}
    	else {
    		this.progressDialog.dismiss();
    		
    		// The failure message goes to the callback before the alert is built, so the caller is
    		// told even if it does not watch the dialog.
    		this.callback.onResultWithMessage(1, "Não foi possível obter conexão com o servidor.");
    		
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setTitle("Acme Sales");
			alertDialogBuilder.setMessage("Não foi possível obter conexão com o servidor.");
			// The Ok handler does nothing itself, because the dialog's positive button closes the
			// alert on its own.
			alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog,int which) {					
				}
			});
		    AlertDialog alertDialog = alertDialogBuilder.create();
		    alertDialog.show();
    		
    	}
    }

	@Override
	protected Object doInBackground(Object[] params) {		
		return connect();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleConnection((Connection)result);
	}
	
	@Override
	protected void onPreExecute() {
		this.progressDialog = ProgressDialog.show(activity, "Conexão", "Conectando ao servidor...");
	}	
	
}
