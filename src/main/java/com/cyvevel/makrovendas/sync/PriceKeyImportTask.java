/*
 * Empties the local price-key data through ChavePrecoDao.clear and reloads it from the given list
 * of Venda objects off the UI thread, updating a ProgressBar and a status TextView.
 * importPriceKeys inserts the items one by one and publishes one progress event after each insert.
 * onProgressUpdate forwards each event to updateProgress, which adds progressStep to importedCount
 * and to the bar before rewriting the text. onPostExecute ends the run by showing the total
 * through showImportDone.
 */
package com.cyvevel.makrovendas.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.makrovendas.dao2.ChavePrecoDao;
import com.cyvevel.makrovendas.model.Venda;

import java.util.List;

public class PriceKeyImportTask extends AsyncTask {
	
	private ChavePrecoDao priceKeyDao;
	private List<Venda> priceKeys;
	private TextView statusView;
	private ProgressBar progressBar;
	private TaskCallback callback;
	private static int progressStep = 1;
	private int importedCount = 0;

	public PriceKeyImportTask(Context context, ProgressBar progressBar, TextView statusView, TaskCallback callback, List<Venda> priceKeys) {
		super();
		this.progressBar = progressBar;		
		this.statusView = statusView;
		this.priceKeyDao = ChavePrecoDao.getInstance(context);
		this.callback = callback;
		this.priceKeys = priceKeys;
	}
	
	protected Void importPriceKeys(Void... params) {
		
		try {
			
			// The clear happens before the null check. A null list leaves no price keys, and a
			// failed insert keeps only those inserted before it.
			this.priceKeyDao.clear();
					
			if (priceKeys != null) {
				
				this.progressBar.setMax(priceKeys.size());
				
				for (int i = 0; i < priceKeys.size(); i++ ) {
					Venda priceKey = priceKeys.get(i);
					
					this.priceKeyDao.insert(priceKey);
					
					// One event per inserted key keeps the counter equal to the bar position. For
					// example, four keys give a max of 4 and a final count of 4.
					publishProgress(new Void[0]);
					
				}
				
			} 
						
		} catch (Exception e) {
			// The exception is printed and swallowed, so the finishing text still appears and
			// reports the keys counted before the failure.
			e.printStackTrace();
		}
				
		return null;
		
	}

    protected void showImportDone(Void result) {
    	this.statusView.setText("Importado " + this.importedCount + " Chaves de Preço.");    
    }
    
    protected void updateProgress(Void... params) {
    	this.importedCount = this.importedCount + this.progressStep;
    	this.progressBar.incrementProgressBy(this.progressStep);
    	this.statusView.setText("Importando... " + this.importedCount + " Chaves de Preço");
    }

	@Override
	protected Object doInBackground(Object[] params) {		
		return importPriceKeys();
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
