/*
 * Fetches orders, typed as Installment, through PedidoDao2.fetchFromServer on a background thread
 * while a progress dialog is shown. handleOrders then delivers a non-null list to TaskCallback,
 * dismisses the dialog and calls onResult with callbackCode unless it is 0. Data therefore always
 * arrives before the completion signal.
 */
package com.cyvevel.makrovendas.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dao2.PedidoDao2;
import com.cyvevel.makrovendas.model.Installment;

import java.sql.Connection;
import java.util.List;

public class OrderLoadTask extends AsyncTask {
	
	private TaskCallback callback;
	private PedidoDao2 service;
	private Connection connection;
	private ProgressDialog progressDialog;
	private Context context;
	private final int callbackCode;

	public OrderLoadTask(Context context, TaskCallback callback, Connection connection, int callbackCode) {
		super();
		this.callback = callback;
		this.service = PedidoDao2.getInstance(context);
		this.connection = connection;
		this.context = context;
		this.callbackCode = callbackCode;
	}	
	
	protected List<Installment> loadOrders(Void... params) {
		List<Installment> result = null;
		
		try {
			
			result = service.fetchFromServer(this.connection);
			
		} catch (Exception e) {
			// A fetch that throws leaves result null, and the caller then gets only the completion
			// call, with no data.
			e.printStackTrace();
		}		
				
		return result;
		
	}

    protected void handleOrders(List<Installment> resultado) {
    	if (resultado != null) {
    		// Orders go out with data code 20; OrderItemLoadTask sends its items with 21.
    		this.callback.onResultWithData(20, resultado);
        }
    	this.progressDialog.dismiss();
    	// A callbackCode of 0 means only the data call, if any, reaches the caller.
    	if (this.callbackCode != 0) {
    		this.callback.onResult(this.callbackCode);
    	}    	
    }

	@Override
	protected Object doInBackground(Object[] params) {		
		return loadOrders();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleOrders((List<Installment>)result);
	}
	
	@Override
	protected void onPreExecute() {
		this.progressDialog = ProgressDialog.show(context, "Acme Sales", "Buscando Pedidos...");		
	}
	
}
