/*
 * Saves an edited customer on a background thread behind a modal progress dialog. The constructor
 * takes the DAO singleton and keeps the customer and the open JDBC connection. onPreExecute shows
 * the dialog, doInBackground runs the DAO's update and then writes the location through the
 * connection, and onPostExecute closes the dialog.
 */
package com.cyvevel.makrovendas.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dao2.ClienteDao;
import com.cyvevel.makrovendas.model.Cliente;

import java.sql.Connection;

public class CustomerUpdateTask extends AsyncTask<Void, Void, Void> {

	private TaskCallback callback;
	private ProgressDialog progressDialog;
	private ClienteDao customerDao;
	private Connection connection;
	private Context context;
	private Cliente cliente;

	public CustomerUpdateTask(Context context, TaskCallback callback, Connection connection, Cliente cliente) {
		this.callback = callback;
		this.customerDao = ClienteDao.getInstance(context);
		this.connection = connection;
		this.context = context;
		this.cliente = cliente;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, "Makro Vendas", "Alterando Cliente...");
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			// The update that takes no connection runs first; if it throws, the location update
			// below is skipped too and the error is only printed.
			customerDao.update(cliente);
			customerDao.updateLocation(connection, cliente);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	@Override
	protected void onPostExecute(Void result) {
		// This runs even after a failure, because doInBackground catches every exception.
		progressDialog.setMessage("Cliente Alterado.");
		progressDialog.dismiss();
	}


}
