/*
 * Reads the messages from the remote database through the JDBC connection, marks each one there as
 * sent, and gives the list to the callback as result 26. The dialog opened in onPreExecute closes
 * after that callback, and a non-zero closeCode is then reported with onResult.
 */
package com.cyvevel.makrovendas.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dao2.MensagemDao;
import com.cyvevel.makrovendas.model.Receipt;

import java.sql.Connection;
import java.util.List;

public class MessageSendTask extends AsyncTask<Void, Void, List<Receipt>> {

	private TaskCallback callback;
	private ProgressDialog progressDialog;
	private MensagemDao messageDao;
	private Connection connection;
	private Context context;
	private final int closeCode;

	public MessageSendTask(Context context, TaskCallback callback, Connection connection, int closeCode) {
		this.callback = callback;
		this.messageDao = MensagemDao.getInstance(context);
		this.connection = connection;
		this.context = context;
		this.closeCode = closeCode;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, "Makro Vendas", "Buscando Mensagens...");
	}

	@Override
	protected List<Receipt> doInBackground(Void... arg0) {
		List<Receipt> messages = null;

		try {
			
			// If this returns null, size() below throws, the catch prints it and the callback
			// receives null.
			messages = messageDao.findAllFromMySQL(connection);
			
			for (int i = 0; i < messages.size(); i++) {
				// The status also changes on each object, so the list sent to the callback shows
				// it. A failure midway ends the loop, and the list is still returned.
				messages.get(i).setStatus("ENVIADA");
				messageDao.updateSituacaoMySQL(connection, messages.get(i));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messages;

	}

	/**
	 * The raw List parameter erases to the same signature as List<Receipt>, so this still
	 * overrides onPostExecute.
	 */
	@Override
	protected void onPostExecute(List messages) {
		callback.onResultWithData(26, messages);
		progressDialog.dismiss();
		if(closeCode != 0) {
			callback.onResult(closeCode);
		}
	}


}
