/*
 * Uploads the given Invoice records over an already open Connection and deletes each one locally
 * once its upload succeeds. onPreExecute shows a progress dialog, and doInBackground runs
 * importItems. onPostExecute then dismisses the dialog and fires callbackCode through the
 * callback. The report string returned by importItems is never changed from its initial value and
 * is not displayed.
 */
package com.cyvevel.makrovendas.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dao.SalesOrderService;
import com.cyvevel.makrovendas.dao2.VisitaDao;
import com.cyvevel.makrovendas.model.Invoice;

import java.sql.Connection;
import java.util.List;

public class ImportDataTask extends AsyncTask {
	
	private TaskCallback callback;
	private SalesOrderService service = new SalesOrderService();
	private Connection connection;
	private Activity activity;
	private List<Invoice> items;
	private ProgressDialog progressDialog;
	private int callbackCode;

	public ImportDataTask(TaskCallback callback, Activity activity, Connection connection, List<Invoice> items, int callbackCode) {
		super();
		this.connection = connection;
		this.activity = activity;
		this.items = items;
		this.callback = callback;
		this.callbackCode = callbackCode;
	}
	
	protected String importItems(Void... params) {
		String report = "";
		
		try {
			
			if (items != null && items.size() > 0) {
				
				for (int i = 0; i < items.size(); i++ ) {
					Invoice visit = items.get(i);
                    boolean sincronizado = VisitaDao.getInstance(this.activity).inserirVisitaMySQL(visit, this.connection);
                    // A visit is removed from the device only after inserirVisitaMySQL returns
                    // true. Records that fail to upload stay local for a later run.
                    if(sincronizado)
                    {
                        VisitaDao.getInstance(this.activity).excluir(visit.getId());
                    }
				}
				
			} 
						
		} catch (Exception e) {
			// An exception stops the loop. The invoices after the failing one are neither sent nor
			// deleted in this run.
			e.printStackTrace();
		}
				
		return report;
		
	}

    protected void showImportDone(String report) {
    	this.progressDialog.dismiss();
    	// A callbackCode of 0 skips the callback entirely.
    	if (this.callbackCode != 0) {
    		this.callback.onResult(this.callbackCode);
    	}
    }

	@Override
	protected Object doInBackground(Object[] params) {		
		return importItems();
	}

	@Override
	protected void onPostExecute(Object result) {
		showImportDone((String)result);
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(this.activity, "Acme Sales", "Importando Dados...");		
	}	
	
}
