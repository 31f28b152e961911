/*
 * Replaces the local city data behind CidadeDao with the given list of Vendedor objects on a
 * background thread, and shows progress in a ProgressBar and a TextView. doInBackground runs
 * importCities, which clears the table and then inserts the objects one at a time, calling
 * publishProgress after each insert. onProgressUpdate passes each of those calls to
 * updateProgress, which raises importedCount by progressStep and redraws the bar and the text.
 * onPostExecute shows the final count through showImportDone.
 */
package com.cyvevel.makrovendas.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.makrovendas.dao2.CidadeDao;
import com.cyvevel.makrovendas.model.Vendedor;

import java.util.List;

public class CityImportTask extends AsyncTask {
	
	private CidadeDao cityDao;
	private List<Vendedor> cities;
	private TextView statusView;
	private ProgressBar progressBar;
	private TaskCallback callback;
	private static int progressStep = 1;
	private int importedCount = 0;

	public CityImportTask(Context context, ProgressBar progressBar, TextView statusView, TaskCallback callback, List<Vendedor> cities) {
		super();
		this.progressBar = progressBar;		
		this.statusView = statusView;
		this.cityDao = CidadeDao.getInstance(context);
		this.callback = callback;
		this.cities = cities;
	}
	
	protected Void importCities(Void... params) {
		
		try {
			
			// The table is cleared before the null check. A null list therefore still leaves the
			// table empty, and a failure partway through keeps only the rows inserted before it.
			this.cityDao.deleteAll();
					
			if (cities != null) {
				
				this.progressBar.setMax(cities.size());
				
				for (int i = 0; i < cities.size(); i++ ) {
					Vendedor city = cities.get(i);					
					this.cityDao.insert(city);						
					// Each insert publishes exactly one progress event. With progressStep at 1, a
					// three-item list shows counts of 1, 2 and 3, and the bar ends at its max of
					// 3.
					publishProgress(new Void[0]);					
				}				 
			} 
						
		} catch (Exception e) {
			// Any exception ends the loop and is only printed. The task still finishes, and the
			// last status line shows however many rows were counted before the failure.
			e.printStackTrace();
		}
				
		return null;
		
	}

    protected void showImportDone(Void result) {
    	this.statusView.setText("Importado " + this.importedCount + " Cidades.");    
    }
    
    protected void updateProgress(Void... params) {
    	this.importedCount = this.importedCount + this.progressStep;
    	this.progressBar.incrementProgressBy(this.progressStep);
    	this.statusView.setText("Importando... " + this.importedCount + " Cidades");
    }

	@Override
	protected Object doInBackground(Object[] params) {		
		return importCities();
	}

	@Override
	protected void onPostExecute(Object result) {
		showImportDone((Void)result);
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) {
		updateProgress();
	}	
	
}
