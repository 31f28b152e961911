/*
 * Writes a changed license first to the remote database through the JDBC connection and then
 * through the DAO's update, on a background thread behind a progress dialog. Errors are only
 * printed, so onPostExecute does the same work either way: it closes the dialog and reports taskId
 * when that is non-zero.
 */
package com.cyvevel.makrovendas.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dao2.LicencaDao;
import com.cyvevel.makrovendas.model.Customer;

import java.sql.Connection;

public class LicenseUpdateTask extends AsyncTask<Void, Void, Void> {

	private TaskCallback callback;
	private ProgressDialog progressDialog;
	private LicencaDao deviceDao;
	private Connection connection;
	private Context context;
	private Customer license;
	private int taskId;

	public LicenseUpdateTask(Context context, TaskCallback callback, Connection connection, Customer license, int taskId) {
		this.callback = callback;
		this.deviceDao = LicencaDao.getInstance(context);
		this.connection = connection;
		this.context = context;
		this.license = license;
		this.taskId = taskId;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, "Makro Vendas", "Atualizando licença...");
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			// The remote write runs first; if it throws, the update below is skipped as well.
			deviceDao.updateMysqlLicenca(connection, license);
			deviceDao.update(license);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	@Override
	protected void onPostExecute(Void result) {
		progressDialog.setMessage("Licença atualizada.");
		progressDialog.dismiss();
		// 0 means the caller wants no completion callback.
		if(taskId != 0){
			callback.onResult(taskId);
		}
	}


}
