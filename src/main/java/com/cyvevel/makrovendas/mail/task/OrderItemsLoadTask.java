/*
 * Loads the items of one sale order on a background thread and then starts the e-mail sending for
 * it. onPreExecute shows the progress dialog that each later step updates or dismisses.
 * doInBackground opens the database chosen by companyCode, reads the items and attaches them to
 * the order. onPostExecute passes the resulting one-order list to SendOrderEmailsTask or shows
 * errorMessage, which is written on the background thread and read on the UI thread after it
 * finishes.
 */
package com.cyvevel.makrovendas.mail.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dao.SalesOrderService;
import com.cyvevel.makrovendas.dao2.ConnectionFactory;
import com.cyvevel.makrovendas.mail.format.EmailUtils;
import com.cyvevel.makrovendas.model.Empresa;
import com.cyvevel.makrovendas.model.Sale;
import com.cyvevel.makrovendas.model.SaleItem;
import com.cyvevel.makrovendas.sync.TaskCallback;
import com.cyvevel.makrovendas.util.DialogUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Carrega os itens do pedido.
 */

public class OrderItemsLoadTask extends AsyncTask {

    // Tarefa executada em uma thread.
    private ProgressDialog progressDialog;
    private Activity activity;
    private TaskCallback callback;
    private int mode;

    /**
     * informações da empresa
     */
    private Empresa company;

    /**
     * Dados do pedido.
     */
    private Sale order;
    /**
     * Código que identifica a base de dados da empresa.
     */
    private String companyCode;

    private Connection connection;

    private boolean cancelled = false;
    String errorMessage;
    String statusMessage;


    public OrderItemsLoadTask(TaskCallback callback, Activity activity, Sale order, String companyCode, int mode, Empresa company) {
        this.activity = activity;
        this.callback = callback;
        this.mode = mode;
        this.company = company;
        this.order = order;
        this.companyCode = companyCode;
    }

    /**
     * Returns a list holding the order when items were found. It returns an empty list with
     * errorMessage set when the order is null or has no items, and null when the connection cannot
     * be opened or anything throws.
     */
    protected List<Sale> loadOrderItems(Void... params) {
        List<Sale> orders = new ArrayList<>();
        try {
            connection = ConnectionFactory.openConnection(companyCode);
            if (connection != null) {
                if (order != null) {
                    SalesOrderService ordemServico = new SalesOrderService();
                    List<SaleItem> items = ordemServico.loadOrderItems(activity, order, connection);

                    if (items != null) {
                        if (items.size() > 0) {
                            // The order object itself receives the items, so the same instance in
                            // the returned list carries them into the e-mail body.
                            order.setItems(items);
                            String idOrder = order.getId() + "";
                            String qtdeItens = order.getItems().size() + "";
                            statusMessage = idOrder + " e número de itens " + qtdeItens + ".";
                            // This empty progress call first shows just "Buscando itens Pedido ".
                            // The next call appends the status, so order 15 with 3 items gives
                            // "Buscando itens Pedido 15 e número de itens 3.".
                            publishProgress(new String[0]);
                            orders.add(order);
                            publishProgress(new String[]{statusMessage});
                            return orders;
                        } else {
                            errorMessage = "Ops pedidos sem itens.";
                            return orders;
                        }
                    } else {
                        errorMessage = "Ops pedidos sem itens.";
                        return orders;
                    }
                } else {
                    errorMessage = "Pedido nulo para envio de email tente novamente.";
                    return orders;
                }

            } else {
                errorMessage = "Ocorreu um erro critico, não foi possivel conecitar a base de dados da empresa para o envio de email " + this.company + ".";
                return null;
            }
        } catch (Exception exception) {
            errorMessage = "Ocorreu um erro critico. No envio de email.";
            return null;
        } finally {
            // Runs on every path, including returns and exceptions, and passes the connection
            // field to ConnectionFactory.closeConnection.
            ConnectionFactory.closeConnection(connection);
        }
    }

    /**
     * Runs on the UI thread from onPostExecute. A null or empty list closes the dialog and shows
     * the alert.
     */
    public void startSending(List<Sale> orders) {
        try {
            if (orders != null && orders.size() > 0) {
                progressDialog.dismiss();
                // Request code 0 means SendOrderEmailsTask will not call callback.onResult when it
                // finishes.
                SendOrderEmailsTask sendEmailTask = new SendOrderEmailsTask(callback, activity, orders, 0, company);
                sendEmailTask.execute(new Void[0]);
            } else {
                progressDialog.dismiss();
                if (orders == null) {
                    // A null list replaces the message set in loadOrderItems; an empty list keeps
                    // that message, such as the no-items text.
                    errorMessage = "Base de dados não foi encontrada. Não foi possivel acessar os itens.";
                }
                DialogUtil.showMessage(errorMessage, activity);
            }
        } catch (Exception e) {
            //Exibir mensagem de erro para o usuário.
            progressDialog.dismiss();
            errorMessage = "Ocorreu um erro não foi possivel enviar ou renviar o pedido por email.";
            EmailUtils.showAlert(errorMessage, activity);

        }
    }

    /**
     * Atualiza a mensagem do dialog de progresso.
     */
    public void updateProgress(String... values) {
        // A call with no value shows the prefix alone.
        progressDialog.setMessage("Buscando itens Pedido " + (values.length > 0 ? values[0] : ""));
        super.onProgressUpdate(new String[0]);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadOrderItems();
    }

    @Override
    public void onPostExecute(Object result) {
        startSending((List<Sale>) result);
    }

    @Override
    protected void onPreExecute() {
        //this method will be executed on Main UI thread
        // We'll show the progress dialog.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Buscando itens Pedido(s) para o Email.");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    /**
     * publishProgress receives String arrays, and Java passes such an array as the varargs array
     * itself, so the cast to String[] holds.
     */
    @Override
    public void onProgressUpdate(Object[] values) {
        //this method will be executed on Main UI thread
        updateProgress((String[]) values);
    }

}
