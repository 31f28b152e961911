/*
 * Replaces the table behind ItemPedidoDao2 with the given SaleItem list on a background thread and
 * counts each insert in a progress dialog. The final count goes to the callback as result 10 with
 * a message. The dialog is created in onPreExecute, before any progress update, because
 * onProgressUpdate and onPostExecute use it without a null check.
 */
package com.cyvevel.makrovendas.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dao2.ItemPedidoDao2;
import com.cyvevel.makrovendas.model.SaleItem;

import java.util.List;

public class OrderItemImportTask extends AsyncTask<Void, Void, Void> {

	private TaskCallback callback;
	private static int step = 1;
	private int importedCount = 0;
	private List<SaleItem> orderItems;
	private ProgressDialog progressDialog;
	private ItemPedidoDao2 orderItemDao;
	Context context;
	public OrderItemImportTask(Context context, TaskCallback callback, List<SaleItem> orderItems) {
		this.orderItemDao = ItemPedidoDao2.getInstance(context);
		this.callback = callback;
		this.orderItems = orderItems;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, "Makro Vendas", "Importando licenças...");
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		try {
			if(orderItems != null) {
				// Only cleared when a list is given; null keeps the stored items, and a failed
				// insert leaves the rows inserted before it.
				orderItemDao.clearTable();
				for (int i = 0; i < orderItems.size(); i++) {
					orderItemDao.insert(orderItems.get(i));
					this.publishProgress();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	@Override
	protected void onProgressUpdate(Void... progress) {
		// One step per insert; 5 items end as "Importado 5 Itens de Pedidos.".
		importedCount += step;
		progressDialog.setMessage("Importando... " + importedCount + " Itens de Pedidos");
	}

	@Override
	protected void onPostExecute(Void result) {
		progressDialog.dismiss();
		// Result id 10 is the same as in OrderBatchImportTask; the message carries the count.
		callback.onResultWithMessage(10, "Importado " + importedCount + " Itens de Pedidos.");
	}

}
