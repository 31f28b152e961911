/*
 * Replaces the payment plans stored by PlanoPgtoDao with the given Unit list on a background
 * thread. It shows progress in a ProgressBar and TextView that the caller supplies. The bar's
 * maximum is the list size, each insert adds one step to the bar and the counter, and
 * onPostExecute writes the final count into the text.
 */
package com.cyvevel.makrovendas.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.makrovendas.dao2.PlanoPgtoDao;
import com.cyvevel.makrovendas.model.Unit;

import java.util.List;

public class PaymentPlanImportTask extends AsyncTask<Void, Void, Void> {

	private ProgressBar progressBar;
	private TaskCallback callback;
	private static int step = 1;
	private int importedCount = 0;
	private List<Unit> paymentPlans;
	private TextView statusText;
	private PlanoPgtoDao paymentPlanDao;
	public PaymentPlanImportTask(Context context, ProgressBar progressBar, TextView statusText, TaskCallback callback, List<Unit> paymentPlans) {
		this.statusText = statusText;
		this.progressBar = progressBar;
		this.paymentPlanDao = PlanoPgtoDao.getInstance(context);
		this.callback = callback;
		this.paymentPlans = paymentPlans;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		try {
			// This runs before the null check, so a null list leaves the table empty and the text
			// ends as "Importado 0 Planos de Pagamento.".
			paymentPlanDao.clearTable();
			
			if(paymentPlans != null) {
				// The maximum equals the list size so the bar is full after the last insert; 10
				// plans give max 10 and ten steps of 1.
				progressBar.setMax(paymentPlans.size());
				for (int i = 0; i < paymentPlans.size(); i++) {
					paymentPlanDao.insert(paymentPlans.get(i));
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
		// Counter and bar move together, one step per insert that finished, so after a failed
		// insert both show the rows already written.
		importedCount += step;
		progressBar.incrementProgressBy(step);
		statusText.setText("Importando... " + importedCount + " Planos de Pagamento");
	}

	@Override
	protected void onPostExecute(Void result) {
		statusText.setText("Importado " + importedCount + " Planos de Pagamento.");
	}

}
