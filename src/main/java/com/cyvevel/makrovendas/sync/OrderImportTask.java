/*
 * Replaces the orders stored by PedidoDao with the given Sale list on a background thread.
 * Progress shows in a ProgressBar and TextView that the caller supplies, not in a dialog. The
 * bar's maximum is the list size, each insert adds one step, and onPostExecute writes the final
 * count.
 */
package com.cyvevel.makrovendas.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.makrovendas.dao2.PedidoDao;
import com.cyvevel.makrovendas.model.Sale;

import java.util.List;

public class OrderImportTask extends AsyncTask<Void, Void, Void> {

	private ProgressBar progressBar;
	private TaskCallback callback;
	private static int step = 1;
	private int importedCount = 0;
	private List<Sale> orders;
	private TextView statusText;
	private PedidoDao orderDao;
	public OrderImportTask(Context context, ProgressBar progressBar, TextView statusText, TaskCallback callback, List<Sale> orders) {
		this.statusText = statusText;
		this.progressBar = progressBar;
		this.orderDao = PedidoDao.getInstance(context);
		this.callback = callback;
		this.orders = orders;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		try {
			// This runs before the null check, so a null list empties the stored orders and the
			// text ends as "Importado 0 Pedidos.".
			orderDao.clearPedidos();
			
			if(orders != null) {
				// The maximum matches the number of steps, so the bar fills on the last insert; 4
				// orders give max 4 and four increments of 1.
				progressBar.setMax(orders.size());
				for (int i = 0; i < orders.size(); i++) {
					orderDao.insertPedido(orders.get(i));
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
		// Counts only inserts that finished, so after a failure the text shows how many rows were
		// written.
		importedCount += step;
		progressBar.incrementProgressBy(step);
		statusText.setText("Importando... " + importedCount + " Pedidos");
	}

	@Override
	protected void onPostExecute(Void result) {
		statusText.setText("Importado " + importedCount + " Pedidos.");
	}

}
