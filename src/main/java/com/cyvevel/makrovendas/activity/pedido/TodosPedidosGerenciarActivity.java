/*
 * Refreshes orders from the server on demand, driven by result codes that background tasks report
 * through the TaskCallback methods. The refresh menu item opens a progress dialog and starts
 * ConnectTask. onConnectionMessage keeps the connection, onResultWithData stores the order and
 * item lists by code, and onResult starts the next task for each code until code 10 closes the
 * connection and launches both import tasks. Code 1 messages update the progress dialog, and code
 * 10 messages appear as dialogs.
 */
package com.cyvevel.makrovendas.activity.pedido;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.dao2.ConnectionFactory;
import com.cyvevel.makrovendas.model.Installment;
import com.cyvevel.makrovendas.model.SaleItem;
import com.cyvevel.makrovendas.sync.ConnectTask;
import com.cyvevel.makrovendas.sync.OrderBatchImportTask;
import com.cyvevel.makrovendas.sync.OrderItemImportTask;
import com.cyvevel.makrovendas.sync.OrderItemLoadTask;
import com.cyvevel.makrovendas.sync.OrderLoadTask;
import com.cyvevel.makrovendas.sync.TaskCallback;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.sync.util.NetworkUtils;
import com.cyvevel.makrovendas.activity.MainActivity;

import java.sql.Connection;
import java.util.List;

public class TodosPedidosGerenciarActivity extends Activity implements TaskCallback {

    ListView listView;
    Connection connection;
    ProgressDialog progressDialog;

    /**
     * Set by onResultWithData and read when onResult gets code 10; both stay null until a data
     * result arrives.
     */
    List<Installment> pedidos=null;
    List<SaleItem> itens=null;


    @Override
    public void onResult(int resultado) {

        // The codes chain the steps: 20 starts OrderLoadTask tagged 21, 21 starts
        // OrderItemLoadTask tagged 10, and 10 ends the chain. Both load tasks get whatever
        // connection onConnectionMessage stored, which is null if it has not run yet.
        if (resultado == 20) {
            progressDialog.dismiss();
            new OrderLoadTask(this, this, connection, 21).execute();
        } else if (resultado == 21) {
            progressDialog.dismiss();
            new OrderItemLoadTask(this, this, connection, 10).execute();
        } else if (resultado == 10) {
            // Both loads are done, so the shared connection can be closed here.
            ConnectionFactory.closeConnection(connection);
            // Without an order list the user sees a failure message and nothing is imported;
            // otherwise the two import tasks start together, each with its own list and no
            // connection.
            if (pedidos != null) {
                new OrderBatchImportTask(this, this, pedidos).execute();
                new OrderItemImportTask(this, this, itens).execute();
            } else {

                DialogUtil.showMessage("Não foi possivel buscar liceças", this);
            }
        }
    }

    @Override
        public void onResultWithData(int resultado,Object object){

            // Code 20 fills the orders and 21 the items. The raw cast fails only when the object
            // is not a List; then the error is logged and the field keeps its old value.
            if (resultado==20) {
                try {
                    pedidos = (List) object;
                } catch (Exception e) {
                    Log.e("setObject", e.getMessage());
                }
            } else if (resultado==21) {
                try {
                    itens = (List) object;
                } catch (Exception e) {
                    Log.e("setObject", e.getMessage());
                }
            }
    }

    @Override
    public void onResultWithMessage(int resultado, String string) {

        if (resultado == 1) {
            progressDialog.setMessage(string);
            // Only this exact text, compared ignoring case, closes the dialog; any other code-1
            // message just replaces the dialog text.
            if (string.equalsIgnoreCase("Não foi possível obter conexão com o servidor.")) {
                progressDialog.dismiss();
            }
        } else if (resultado == 10) {
            DialogUtil.showMessage(string, this);
        }

    }

    @Override
    public void onConnectionMessage(Connection connection, String string) {
        // Keeps the connection that the load tasks receive and that onResult(10) closes.
        this.connection = connection;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pedido_gerenciar_layout);

        listView = (ListView) findViewById(R.id.listV_ped);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Atualizar");
        item.setIcon(android.R.drawable.ic_menu_rotate);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retorno = true;

        switch (item.getItemId()) {
            case Menu.FIRST: {
                if (NetworkUtils.isNetworkConnected(this)) {

                    // The dialog is created only here, so the callbacks that set its message or
                    // dismiss it rely on a refresh having been started from this menu item.
                    progressDialog = ProgressDialog.show(this, "Makro Vendas", "");
                    // The connect task gets the license document from MainActivity and code 20,
                    // which is the code of the first onResult branch.
                    new ConnectTask(this, this,20,true, MainActivity.licenca.getDocument()).execute();
                    break;
                }else{
                    DialogUtil.showMessage("Não existe conexão com a internet",this);
                }
                break;
            }
            default: {
                retorno = super.onOptionsItemSelected(item);
            }
        }
        return retorno;
    }

}
