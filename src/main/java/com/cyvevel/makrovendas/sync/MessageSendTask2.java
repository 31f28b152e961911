/*
 * Runs MensagemDao.insertIntoMySQL on a background thread through doInBackground, with the dialog
 * from onPreExecute covering the wait. onPostExecute then closes the dialog and calls onResult
 * with callbackCode unless it is 0. Neither the result nor any error reaches the callback, so the
 * caller learns only that the task ended.
 */
package com.cyvevel.makrovendas.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dao2.MensagemDao;

import java.sql.Connection;

/**
 * Inserts a message row for mensagem and codigoVendedor on the server while a progress dialog is
 * shown.
 */
public class MessageSendTask2 extends AsyncTask {
	
	private TaskCallback callback;
	private MensagemDao service;
	private Connection connection;
	private ProgressDialog progressDialog;
	private Context context;
	private int callbackCode;
	String mensagem;
	long codigoVendedor;

	public MessageSendTask2(Context context, TaskCallback callback, Connection connection, String mensagem, long codigoVendedor, int callbackCode) {
		super();
		this.callback = callback;
		this.service = MensagemDao.getInstance(context);
		this.connection = connection;
		this.context = context;
		this.callbackCode = callbackCode;		
		this.mensagem = mensagem;
		this.codigoVendedor = codigoVendedor;
	}	
	
	protected Void sendMessage(Void... params) {
		
		try {
			
			service.insertIntoMySQL(connection, mensagem, codigoVendedor);
			
		} catch (Exception e) {
			// Errors are printed and swallowed. The task still completes and reports callbackCode
			// just as it would after a successful insert.
			e.printStackTrace();
		}		
				
		return null;
		
	}

    protected void showMessageSent(Void result) {    	
    	this.progressDialog.setMessage("Mensagem Enviada");
    	this.progressDialog.dismiss();
    	// Zero is the value that suppresses the completion callback.
    	if (this.callbackCode != 0) {
    		this.callback.onResult(this.callbackCode);
    	}    	
    }

	@Override
	protected Object doInBackground(Object[] params) {		
		return sendMessage();
	}

	@Override
	protected void onPostExecute(Object result) {
		showMessageSent((Void)result);
	}
	
	@Override
	protected void onPreExecute() {
		this.progressDialog = ProgressDialog.show(context, "Acme Sales", "Enviando Mensagem...");		
	}
	
}
