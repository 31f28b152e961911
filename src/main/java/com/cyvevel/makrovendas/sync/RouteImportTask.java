/*
 * Replaces the routes stored by RotaDao with the given Contact list on a background thread. It
 * shows progress in a ProgressBar and TextView that the caller supplies. The bar's maximum is the
 * list size, each insert publishes one step that moves the bar and the counter, and onPostExecute
 * writes the final count in place of the running text.
 */
package com.cyvevel.makrovendas.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.makrovendas.dao2.RotaDao;
import com.cyvevel.makrovendas.model.Contact;

import java.util.List;

public class RouteImportTask extends AsyncTask<Void, Void, Void> {

	private ProgressBar progressBar;
	private TaskCallback callback;
	private static int step = 1;
	private int importedCount = 0;
	private List<Contact> routes;
	private TextView statusText;
	private RotaDao routeDao;
	
	public RouteImportTask(Context context, ProgressBar progressBar, TextView statusText, TaskCallback callback, List<Contact> routes) {
		this.statusText = statusText;
		this.progressBar = progressBar;
		this.routeDao = RotaDao.getInstance(context);
		this.callback = callback;
		this.routes = routes;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		try {
			// A null list (the routes could not be read) keeps the stored routes; after a failed
			// insert only earlier rows remain.
			if(routes != null) {
				routeDao.clearTable();
				// Set after the table is cleared and only for a non-null list, so the bar's range
				// always matches the inserts to come; 6 routes give max 6.
				progressBar.setMax(routes.size());
				for (int i = 0; i < routes.size(); i++) {
					routeDao.insert(routes.get(i));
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
		// One step per finished insert; 6 routes end as "Importado 6 Rotas.".
		importedCount += step;
		progressBar.incrementProgressBy(step);
		statusText.setText("Importando... " + importedCount + " Rotas");
	}

	@Override
	protected void onPostExecute(Void result) {
		// If a null list skipped the import, the count stays 0 and the stored routes are
		// untouched.
		statusText.setText("Importado " + importedCount + " Rotas.");
	}

}
