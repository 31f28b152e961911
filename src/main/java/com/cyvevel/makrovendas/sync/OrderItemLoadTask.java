/*
 * Fetches order items through ItemPedidoDao2.fetchFromServer in the background while a progress
 * dialog is shown. The resulting List<SaleItem>, or null when the fetch throws, goes to
 * handleOrderItems. That method delivers the list to TaskCallback, closes the dialog and finally
 * calls onResult with callbackCode unless it is 0. It follows the same sequence as OrderLoadTask.
 */
package com.cyvevel.makrovendas.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dao2.ItemPedidoDao2;
import com.cyvevel.makrovendas.model.SaleItem;

import java.sql.Connection;
import java.util.List;

public class OrderItemLoadTask extends AsyncTask {
	
	private TaskCallback callback;
	private ItemPedidoDao2 service;
	private Connection connection;
	private ProgressDialog progressDialog;
	private Context context;
	private final int callbackCode;

	public OrderItemLoadTask(Context context, TaskCallback callback, Connection connection, int callbackCode) {
		super();
		this.callback = callback;
		this.service = ItemPedidoDao2.getInstance(context);
		this.connection = connection;
		this.context = context;
		this.callbackCode = callbackCode;
	}	
	
	protected List<SaleItem> loadOrderItems(Void... params) {
		List<SaleItem> result = null;
				
		try {
			
			result = service.fetchFromServer(this.connection);
			
		} catch (Exception e) {
			// On failure the exception is printed and result stays null. No data is delivered, but
			// the dialog still closes and callbackCode still fires.
			e.printStackTrace();
		}		
				
		return result;
		
	}

    protected void handleOrderItems(List<SaleItem> resultado) {
    	// Data goes out with code 21 only for a non-null list; an empty list is still delivered.
    	if (resultado != null) {
    		this.callback.onResultWithData(21, resultado);
        }
    	this.progressDialog.dismiss();
    	// The completion code comes after the data call, so a caller can rely on any list having
    	// already arrived.
    	if (this.callbackCode != 0) {
    		this.callback.onResult(this.callbackCode);
    	}    	
    }

	@Override
	protected Object doInBackground(Object[] params) {		
		return loadOrderItems();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleOrderItems((List<SaleItem>)result);
	}
	
	@Override
	protected void onPreExecute() {
		this.progressDialog = ProgressDialog.show(context, "Acme Sales", "Buscando Itens de Pedidos...");		
	}
	
}
