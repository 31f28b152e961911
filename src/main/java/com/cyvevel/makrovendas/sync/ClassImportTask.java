/*
 * Clears the local class data behind ClasseDao and refills it from the given list of Setor objects
 * in the background, updating a ProgressBar and a status TextView as it goes. importClasses
 * performs a deleteAll and then inserts each item, and every insert publishes one progress event.
 * Each event reaches updateProgress through onProgressUpdate, which advances both the counter and
 * the bar by progressStep. When the loop ends, onPostExecute calls showImportDone to write the
 * final total.
 */
package com.cyvevel.makrovendas.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.makrovendas.dao2.ClasseDao;
import com.cyvevel.makrovendas.model.Setor;

import java.util.List;

public class ClassImportTask extends AsyncTask {
	
	private ClasseDao classDao;
	private List<Setor> classes;
	private TextView statusView;
	private ProgressBar progressBar;
	private TaskCallback callback;
	private static int progressStep = 1;
	private int importedCount = 0;

	public ClassImportTask(Context context, ProgressBar progressBar, TextView statusView, TaskCallback callback, List<Setor> classes) {
		super();
		this.progressBar = progressBar;		
		this.statusView = statusView;
		this.classDao = ClasseDao.getInstance(context);
		this.callback = callback;
		this.classes = classes;
	}
	
	protected Void importClasses(Void... params) {
		
		try {
			
			// deleteAll runs first and unconditionally. A null list empties the table, and an
			// insert error leaves only the rows written before it.
			this.classDao.deleteAll();
					
			if (classes != null) {
				
				this.progressBar.setMax(classes.size());
				
				for (int i = 0; i < classes.size(); i++ ) {
					Setor clazz = classes.get(i);					
					this.classDao.insert(clazz);						
					// This call produces one onProgressUpdate per inserted row. For example, five
					// classes give the bar a max of 5 and a final count of 5.
					publishProgress(new Void[0]);					
				}				 
			} 
						
		} catch (Exception e) {
			// The exception is printed and swallowed, so the completion text still appears and
			// shows the partial count.
			e.printStackTrace();
		}
				
		return null;
		
	}

    protected void showImportDone(Void result) {
    	this.statusView.setText("Importado " + this.importedCount + " Classes.");    
    }
    
    protected void updateProgress(Void... params) {
    	this.importedCount = this.importedCount + this.progressStep;
    	this.progressBar.incrementProgressBy(this.progressStep);
    	this.statusView.setText("Importando... " + this.importedCount + " Classes");
    }

	@Override
	protected Object doInBackground(Object[] params) {		
		return importClasses();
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
