/*
 * Sends the given Sale orders through SalesOrderService.sendOrders in the background, then shows a
 * text report and, on success, records an activity entry. onPreExecute shows a progress dialog,
 * and sendOrder stores the service's boolean result in sent. showSendResult closes the dialog and
 * builds the report around the first order's id. On success it also refreshes
 * MainActivity.atualizacaoChecker and saves a ContaReceber built from that order and the checker's
 * coordinates. Finally the report is shown through DialogUtil and callbackCode fires.
 */
package com.cyvevel.makrovendas.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.dao.ActivitySyncService;
import com.cyvevel.makrovendas.dao.SalesOrderService;
import com.cyvevel.makrovendas.model.ContaReceber;
import com.cyvevel.makrovendas.model.Sale;
import com.cyvevel.makrovendas.util.DialogUtil;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

public class OrderSendTask extends AsyncTask {
	
	private TaskCallback callback;
	private SalesOrderService orderSender = new SalesOrderService();
	private Connection connection;
	private Activity activity;
	private List<Sale> orders;
	private ProgressDialog progressDialog;
	private int callbackCode;
	/**
	 * This field is written on the background thread and read in onPostExecute. It stays false
	 * when sendOrders throws.
	 */
	private boolean sent = false;
	private Exception lastError;

	public OrderSendTask(TaskCallback callback, Activity activity, Connection connection, List<Sale> orders, int callbackCode) {
		super();
		this.connection = connection;
		this.activity = activity;
		this.orders = orders;
		this.callback = callback;
		this.callbackCode = callbackCode;
	}
	
	protected Void sendOrder(Void... params) {
		
		try {
			sent = orderSender.sendOrders(activity, connection, orders);
		}
        catch(Exception ex)
        {
            try
            {
                // The caught exception is discarded. Only the stack trace of this new exception is
                // printed, and sent keeps its false value.
                throw new Exception();
            }
            catch(Exception ex1) {
                ex1.printStackTrace();
            }
           
        }
				
		return null;
		
	}

    protected void showSendResult(Void result) {
    	
    	progressDialog.dismiss();    		
    	String report = "Relatorio de Envio:\n\n";
    	
        try {
        	if (sent) {
        		
        		// Only orders.get(0) is named in the report and used for the activity entry,
        		// whatever the size of the list.
        		report = "Relatorio de Envio:\n\n" + "Pedido: "  + orders.get(0).getId() + " enviado com sucesso!\n";
        		MainActivity.atualizacaoChecker.refresh();
                Sale pedidoEnviado = orders.get(0);
                ContaReceber conta = new ContaReceber();
                conta.setCodCliente(pedidoEnviado.getCustomerId());
                conta.setCodigoVendedor(pedidoEnviado.getSellerId());
                conta.setObservacao("Enviou Pedido");
                conta.setDataHora(new Date());
                // The coordinates are read from the checker right after refresh. If converting
                // them with Double.valueOf throws, control jumps to the catch below.
                conta.setLatitude(Double.valueOf(MainActivity.atualizacaoChecker.getLatitude()));
                conta.setLongitude(Double.valueOf(MainActivity.atualizacaoChecker.getLongitude()));
                conta.setReferencia(orders.get(0).getId());
                conta.setTipoAtividade(4);
                conta.setTipoRegistro(2);
                
                new ActivitySyncService().saveActivity(this.activity, conta);
                
        	} else {
        		report = "Relatorio de Envio:\n\n" + "Pedido: "  + orders.get(0).getId() + " falha no processo de envio.";    
        	}
        } 
        catch (Exception e) {
        	// The failure text is appended to whatever report already holds. An error after the
        	// success line is set leaves both lines in the message, for example "Pedido: 7 enviado
        	// com sucesso!" followed by "Pedido: 7 falha ... [msg]".
        	report = report +  "Pedido: "  + orders.get(0).getId() + " falha no processo de envio. [" + e.getMessage() + "]";
        	e.printStackTrace();
        }
        
		DialogUtil.showMessage(report, this.activity);
    	
    	// A callbackCode of 0 skips the callback, so the report dialog is the only feedback.
    	if (this.callbackCode != 0) {
    		this.callback.onResult(this.callbackCode);
    	}    	
    }

	@Override
	protected Object doInBackground(Object[] params) {		
		return sendOrder();
	}

	@Override
	protected void onPostExecute(Object result) {
		showSendResult((Void)result);
	}
	
	@Override
	protected void onPreExecute() {
		this.progressDialog = ProgressDialog.show(activity, "Acme Sales", "Enviando Pedidos...");		
	}	
	
}
