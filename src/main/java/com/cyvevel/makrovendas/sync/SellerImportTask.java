/*
 * Replaces the sellers stored by VendedorDao with the given Refund list on a background thread. It
 * shows progress in a ProgressBar and TextView that the caller supplies. Unlike the other import
 * tasks, the constructor takes the callback before the progress bar and text view, so callers must
 * pass arguments in this order.
 */
package com.cyvevel.makrovendas.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.makrovendas.dao2.VendedorDao;
import com.cyvevel.makrovendas.model.Refund;

import java.util.List;

public class SellerImportTask extends AsyncTask<Void, Void, Void> {

	private ProgressBar progressBar;
	private TaskCallback callback;
	private static int step = 1;
	private int importedCount = 0;
	private List<Refund> sellers;
	private TextView statusText;
	private VendedorDao sellerDao;
	
	public SellerImportTask(Context context, TaskCallback callback, ProgressBar progressBar, TextView statusText, List<Refund> sellers) {
		this.sellerDao = VendedorDao.getInstance(context);
		this.callback = callback;
		this.progressBar = progressBar;
		this.statusText = statusText;
		this.sellers = sellers;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		try {
			// Clearing happens before the null check, so a null list leaves no sellers and the
			// text ends as "Importado 0 Vendedor.".
			sellerDao.limpar();
			
			if(sellers != null) {
				// The maximum equals the list size; 3 sellers give max 3 and three increments of
				// 1.
				progressBar.setMax(sellers.size());
				for (int i = 0; i < sellers.size(); i++) {
					sellerDao.incluir(sellers.get(i));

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
		// Counter and bar advance once per finished insert, so a failure stops both at the rows
		// already written.
		importedCount += step;
		progressBar.incrementProgressBy(step);
		statusText.setText("Importando... " + importedCount + " Vendedor");
	}

	@Override
	protected void onPostExecute(Void result) {
		statusText.setText("Importado " + importedCount + " Vendedor.");
	}

}
