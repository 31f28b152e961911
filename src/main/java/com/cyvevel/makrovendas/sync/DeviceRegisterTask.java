/*
 * Makes sure this device has a license row in the remote database behind the JDBC connection, and
 * registers it when none is found. A progress dialog opens in onPreExecute. In onPostExecute a
 * found or newly registered record is saved through the DAO and sent to the callback as result 8;
 * the dialog then closes and a non-zero closeCode is reported with onResult.
 */
package com.cyvevel.makrovendas.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.dao2.LicencaDao;
import com.cyvevel.makrovendas.model.Customer;

import java.sql.Connection;

public class DeviceRegisterTask extends AsyncTask<Void, Void, Customer> {

	private TaskCallback callback;
	private ProgressDialog progressDialog;
	private LicencaDao deviceDao;
	private Connection connection;
	private Activity activity;
	/**
	 * Id passed to onResult after the dialog closes; 0 means that call is not made.
	 */
	private int closeCode;

	public DeviceRegisterTask(Activity activity, TaskCallback callback, Connection connection, int closeCode) {
		this.callback = callback;
		this.deviceDao = LicencaDao.getInstance(activity);
		this.connection = connection;
		this.activity = activity;
		this.closeCode = closeCode;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity, "Makro Vendas", "Buscando Dados...");
	}

	@Override
	protected Customer doInBackground(Void... arg0) {
		Customer customer = null;
		int codigoLicenca = 0;

		try {
			customer = deviceDao.findMysqlLicenca(connection);
			if (customer == null) {
				// Not registered remotely yet: register and load the local record
				try {
				codigoLicenca = deviceDao.insertMysqlLicenca(connection);
				customer = deviceDao.findByIdentificador(MainActivity.deviceId);
				// The id is taken from the remote insert, not from the local record. If
				// findByIdentificador gives null, this line throws, the inner catch prints it and
				// null is returned.
				customer.setId((long) codigoLicenca);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return customer;

	}

	@Override
	protected void onPostExecute(Customer customer) {
		// A null result skips the DAO update and the result-8 callback, but the dialog is still
		// dismissed and closeCode still reported.
		if(customer != null) {
			progressDialog.setMessage("Aparelho cadastrado");
			deviceDao.update(customer);
			callback.onResultWithData(8, customer);
		}
		
		progressDialog.dismiss();
		if(closeCode != 0) {
			callback.onResult(closeCode);
		}
	}

}
