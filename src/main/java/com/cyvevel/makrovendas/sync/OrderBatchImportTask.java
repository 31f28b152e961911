/*
 * Replaces the table behind PedidoDao2 with the given Installment list on a background thread and
 * counts each insert in a progress dialog. It then reports the count to the callback as result 10
 * with a message. importedCount is changed only in onProgressUpdate and read in onPostExecute, so
 * both run on the UI thread.
 */
package com.cyvevel.makrovendas.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dao2.PedidoDao2;
import com.cyvevel.makrovendas.model.Installment;

import java.util.List;

public class OrderBatchImportTask extends AsyncTask<Void, Void, Void> {

	private TaskCallback callback;
	/**
	 * Amount added for each published progress; it is static and so shared by every instance.
	 */
	private static int step = 1;
	private int importedCount = 0;
	private List<Installment> orders;
	private ProgressDialog progressDialog;
	private PedidoDao2 orderDao;
	Context context;
	public OrderBatchImportTask(Context context, TaskCallback callback, List<Installment> orders) {
		this.orderDao = PedidoDao2.getInstance(context);
		this.callback = callback;
		this.orders = orders;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, "Makro Vendas", "Importando licenças...");
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		try {
			if(orders != null) {
				// The table is cleared only when a list is given, so null keeps the old rows. If
				// an insert throws, only the rows inserted before it remain.
				orderDao.clearTable();
				for (int i = 0; i < orders.size(); i++) {
					orderDao.insert(orders.get(i));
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
		// One call per successful insert, so 3 orders end as "Importado 3 Pedidos.".
		importedCount += step;
		progressDialog.setMessage("Importando... " + importedCount + " Pedidos");
	}

	@Override
	protected void onPostExecute(Void result) {
		progressDialog.dismiss();
		callback.onResultWithMessage(10, "Importado " + importedCount + " Pedidos.");
	}

}
