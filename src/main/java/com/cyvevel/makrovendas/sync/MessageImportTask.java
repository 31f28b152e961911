package com.cyvevel.makrovendas.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dao2.MensagemDao;
import com.cyvevel.makrovendas.model.Receipt;

import java.sql.Connection;
import java.util.List;

/**
 * Stores received messages locally, then reports the count through the callback with task id 10.
 */
public class MessageImportTask extends AsyncTask<Void, Void, Void> {

	private TaskCallback callback;
	/**
	 * Static, so it is shared by every instance of this task.
	 */
	private static int step = 1;
	private int importedCount = 0;
	private List<Receipt> messages;
	private MensagemDao messageDao;
	private ProgressDialog progressDialog;
	Context context;
	Connection connection;
	
	public MessageImportTask(Context context, TaskCallback callback, List<Receipt> messages) {
		this.messageDao = MensagemDao.getInstance(context);
		this.callback = callback;
		this.messages = messages;
		this.context = context;
		this.connection = connection;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		try {
			// Must stay before the loop: this update creates the dialog even for an empty list, so
			// onPostExecute has one to dismiss. It is not counted, so 3 messages end as "Importado
			// 3 Mensagens".
			this.publishProgress();
			
			if(messages != null) {
				for (int i = 0; i < messages.size(); i++) {
					messageDao.insert(messages.get(i));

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
		// The dialog is opened on the first progress update, which counts no message
		if(progressDialog == null)
			progressDialog = ProgressDialog.show(context, "Makro Vendas", "Importando Mensagens...");
		else
			importedCount += step;
		progressDialog.setMessage("Importando... " + importedCount + " Mensagens");
	}

	@Override
	protected void onPostExecute(Void result) {
		progressDialog.dismiss();
		callback.onResultWithMessage(10, "Importado " + importedCount + " Mensagens.");
	}

}
