/*
 * Replaces the products stored by MercadoriaDao with the given list on a background thread. It
 * shows progress in a ProgressBar and TextView that the caller supplies. The bar's maximum is the
 * list size, each insert publishes one step, and onPostExecute writes the final count, so the text
 * reflects only the inserts that finished.
 */
package com.cyvevel.makrovendas.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.makrovendas.dao2.MercadoriaDao;
import com.cyvevel.makrovendas.model.Product;

import java.util.List;

public class ProductImportTask extends AsyncTask<Void, Void, Void> {

	private ProgressBar progressBar;
	private TaskCallback callback;
	private static int step = 1;
	private int importedCount = 0;
	private List<Product> products;
	private TextView statusText;
	private MercadoriaDao productDao;
	
	public ProductImportTask(Context context, ProgressBar progressBar, TextView statusText, TaskCallback callback, List<Product> products) {
		this.statusText = statusText;
		this.progressBar = progressBar;
		this.productDao = MercadoriaDao.getInstance(context);
		this.callback = callback;
		this.products = products;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		try {
			// Everything is cleared before the null check, so a null list leaves no products and
			// the text ends as "Importado 0 Mercadorias.".
			productDao.clearAll();
			
			if(products != null) {
				// The maximum matches the number of steps; 20 products give max 20 and twenty
				// increments of 1.
				progressBar.setMax(products.size());
				for (int i = 0; i < products.size(); i++) {
					productDao.insert(products.get(i));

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
		// Each update stands for one finished insert; if the third insert throws, the text stays
		// at 2.
		importedCount += step;
		progressBar.incrementProgressBy(step);
		statusText.setText("Importando... " + importedCount + " Mercadorias");
	}

	@Override
	protected void onPostExecute(Void result) {
		statusText.setText("Importado " + importedCount + " Mercadorias.");
	}

}
