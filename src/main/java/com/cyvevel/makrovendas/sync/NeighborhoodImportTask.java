/*
 * Empties the local neighborhood data through BairroDao.clear and refills it from the given list
 * of Unidade objects in the background, showing progress in a ProgressBar and a TextView.
 * importNeighborhoods calls publishProgress once per inserted item. Each call reaches
 * updateProgress through onProgressUpdate, where importedCount and the bar both advance by
 * progressStep. onPostExecute finishes by writing the total through showImportDone.
 */
package com.cyvevel.makrovendas.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.makrovendas.dao2.BairroDao;
import com.cyvevel.makrovendas.model.Unidade;

import java.util.List;

public class NeighborhoodImportTask extends AsyncTask {
	
	private BairroDao neighborhoodDao;
	private List<Unidade> neighborhoods;
	private TextView statusView;
	private ProgressBar progressBar;
	private TaskCallback callback;
	private static int progressStep = 1;
	private int importedCount = 0;

	public NeighborhoodImportTask(Context context, ProgressBar progressBar, TextView statusView, TaskCallback callback, List<Unidade> neighborhoods) {
		super();
		this.progressBar = progressBar;		
		this.statusView = statusView;
		this.neighborhoodDao = BairroDao.getInstance(context);
		this.callback = callback;
		this.neighborhoods = neighborhoods;
	}
	
	protected Void importNeighborhoods(Void... params) {
		
		try {
			
			// The data is cleared before the null check. A null list therefore ends with no rows,
			// and an error partway through keeps only the rows inserted before it.
			this.neighborhoodDao.clear();
					
			if (neighborhoods != null) {
				
				this.progressBar.setMax(neighborhoods.size());
				
				for (int i = 0; i < neighborhoods.size(); i++ ) {
					Unidade neighborhood = neighborhoods.get(i);
					this.neighborhoodDao.insert(neighborhood);
					// Exactly one event is published per row. For example, ten neighborhoods set
					// the bar's max to 10, and the count reaches 10 when the bar is full.
					publishProgress(new Void[0]);
				}
				
			} 
						
		} catch (Exception e) {
			// The exception is printed but not rethrown. The completion text still appears,
			// showing the partial count at the moment of failure.
			e.printStackTrace();
		}
				
		return null;
		
	}

    protected void showImportDone(Void result) {
    	this.statusView.setText("Importado " + this.importedCount + " Bairros.");    
    }
    
    protected void updateProgress(Void... params) {
    	this.importedCount = this.importedCount + this.progressStep;
    	this.progressBar.incrementProgressBy(this.progressStep);
    	this.statusView.setText("Importando... " + this.importedCount + " Bairros");
    }

	@Override
	protected Object doInBackground(Object[] params) {		
		return importNeighborhoods();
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
