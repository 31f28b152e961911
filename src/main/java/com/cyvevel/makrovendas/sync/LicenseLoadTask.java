/*
 * Queries the license records that match filter over the given connection in the background, while
 * a progress dialog is shown. The List<Customer> from LicencaDao.findMysqlLicencasWhere goes to
 * handleLicenses. That method delivers the list with data code 8, closes the dialog and then fires
 * callbackCode if it is non-zero.
 */
package com.cyvevel.makrovendas.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dao2.LicencaDao;
import com.cyvevel.makrovendas.model.Customer;

import java.sql.Connection;
import java.util.List;

public class LicenseLoadTask extends AsyncTask {
	
	private TaskCallback callback;
	private LicencaDao service;
	private Connection connection;
	private ProgressDialog progressDialog;
	private Context context;
	private final int callbackCode;
	private String filter;	

	public LicenseLoadTask(Context context, TaskCallback callback, Connection connection, int callbackCode, String filter) {
		super();
		this.callback = callback;
		this.service = LicencaDao.getInstance(context);
		this.connection = connection;
		this.context = context;
		this.callbackCode = callbackCode;
		this.filter = filter;
	}
	
	protected List<Customer> loadLicenses(Void... params) {
		List<Customer> result = null;
		
		try {
			
			// Any exception leaves result null, and handleLicenses treats null as nothing to
			// deliver.
			result = service.findMysqlLicencasWhere(filter, this.connection);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
			
		}		
				
		return result;
		
	}

    protected void handleLicenses(List<Customer> resultado) {
    	// The data is sent before the dialog closes and before onResult. A caller that reacts to
    	// callbackCode therefore already has the list.
    	if (resultado != null) {    		
    		this.callback.onResultWithData(8, resultado);
        }
    	
    	this.progressDialog.dismiss();
    	if (this.callbackCode != 0) {
    		this.callback.onResult(this.callbackCode);
    	}        	
    }

	@Override
	protected Object doInBackground(Object[] params) {		
		return loadLicenses();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleLicenses((List<Customer>)result);
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, "Acme Sales", "Buscando Licenças...");		
	}
	
}
