/*
 * Looks up products in the remote database by their codes through the JDBC connection, on a
 * background thread behind a progress dialog. The resulting list goes to the callback as result 2
 * after the dialog closes.
 */
package com.cyvevel.makrovendas.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dao2.MercadoriaDao;
import com.cyvevel.makrovendas.model.Product;

import java.sql.Connection;
import java.util.List;

public class ProductFetchTask extends AsyncTask<Void, Void, List<Product>> {

	private TaskCallback callback;
	private ProgressDialog progressDialog;
	private MercadoriaDao productDao;
	private Connection connection;
	private long[] productIds;
	private Context context;

	public ProductFetchTask(Context context, TaskCallback callback, Connection connection, long[] productIds) {
		this.productDao = MercadoriaDao.getInstance(context);
		this.callback = callback;
		this.connection = connection;
		this.context = context;
		// The array is kept, not copied, so changes the caller makes to it before the background
		// step are seen by the query.
		this.productIds = productIds;
		
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, "Makro Vendas", "Buscando Mercadorias...");
	}

	@Override
	protected List<Product> doInBackground(Void... arg0) {
		List<Product> products = null;

		try {
			// Any exception leaves products null, so the callback then receives null, not an empty
			// list.
			products = productDao.fetchByCodesMySql(connection, productIds);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return products;

	}

	@Override
	protected void onPostExecute(List<Product> products) {
		progressDialog.dismiss();
		callback.onResultWithData(2, products);
	}

}
