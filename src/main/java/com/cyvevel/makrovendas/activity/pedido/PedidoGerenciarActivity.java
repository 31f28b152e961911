package com.cyvevel.makrovendas.activity.pedido;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.dao.SalesOrderService;
import com.cyvevel.makrovendas.dao2.ConnectionFactory;
import com.cyvevel.makrovendas.dao2.EmpresaDao;
import com.cyvevel.makrovendas.mail.task.SendOrderEmailsTask;
import com.cyvevel.makrovendas.model.Empresa;
import com.cyvevel.makrovendas.model.Product;
import com.cyvevel.makrovendas.model.Sale;
import com.cyvevel.makrovendas.model.SaleItem;
import com.cyvevel.makrovendas.sync.ConnectTask;
import com.cyvevel.makrovendas.sync.OrderSendTask;
import com.cyvevel.makrovendas.sync.ProductFetchTask;
import com.cyvevel.makrovendas.sync.TaskCallback;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.util.ItemPedidoValidarAdapter;
import com.cyvevel.makrovendas.sync.util.NetworkUtils;
import com.cyvevel.makrovendas.util.PedidoAdapter;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the orders still to send ('A ENVIAR'). A row opens PedidoDetalharActivity. The row's send
 * button connects to the company database (code 1), fetches the live stock of the order's products
 * (data code 2), shows the lines short of stock for adjusting, then sends the order (code 3) and,
 * when the company sends order e-mails, mails it.
 */
public class PedidoGerenciarActivity extends Activity implements TaskCallback {

    /** Lines removed in the stock dialog; updateOrder deletes them when the order is sent. */
    public static List<SaleItem> excludedItens = new ArrayList<SaleItem>();

    ListView listView;
    PedidoAdapter adapter;
    Connection connection;
    Sale pedidoEnvio;
    List<Sale> pedidosEnvio;
    AlertDialog validarDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pedido_gerenciar_layout);

        listView = (ListView) findViewById(R.id.listV_ped);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(PedidoGerenciarActivity.this, PedidoDetalharActivity.class);
                i.putExtra("codPedido", adapter.getPedidoAt(position).getId());
                // PedidoDetalharActivity sets result 1 after saving or deleting the order.
                startActivityForResult(i, 1);
            }
        });

        carregarPedidos();
    }

    public void carregarPedidos() {
        List<Sale> pedidos = new SalesOrderService().listOrders(this);
        if (pedidos == null) {
            pedidos = new ArrayList<Sale>();
        }
        adapter = new PedidoAdapter(this, pedidos);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            carregarPedidos();
        }
    }

    /**
     * Called by PedidoAdapter's send button with the row position.
     */
    public void sendPedido(int position) {
        pedidoEnvio = adapter.getPedidoAt(position);
        excludedItens.clear();
        if (NetworkUtils.isNetworkConnected(this)) {
            new ConnectTask(this, this, 1, true, MainActivity.licenca.getDocument()).execute();
        } else {
            DialogUtil.showMessage("Não existe conexão com a internet", this);
        }
    }

    @Override
    public void onResult(int resultado) {
        if (resultado == 1) {
            List<SaleItem> itens = pedidoEnvio.getItems();
            long[] codigos = new long[itens.size()];
            for (int i = 0; i < itens.size(); i++) {
                codigos[i] = itens.get(i).getProductId();
            }
            new ProductFetchTask(this, this, connection, codigos).execute();
        } else if (resultado == 3) {
            ConnectionFactory.closeConnection(connection);
            excludedItens.clear();
            Empresa empresa = EmpresaDao.getInstance(this).loadLocal();
            if (pedidoEnvio.getStatus().equalsIgnoreCase("ENVIADO") && empresa != null
                    && empresa.getContato().equalsIgnoreCase("S")) {
                new SendOrderEmailsTask(this, this, pedidosEnvio, 0, empresa).execute();
            }
            carregarPedidos();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResultWithData(int resultado, Object data) {
        if (resultado == 2) {
            List<Product> produtos = (List<Product>) data;
            if (produtos == null) {
                ConnectionFactory.closeConnection(connection);
                DialogUtil.showMessage("Não foi possível consultar o estoque das mercadorias.", this);
                return;
            }
            // The live stock goes into availableVolume; lines of products that validate stock and
            // lack it are shown for adjusting.
            List<SaleItem> itensValidar = new ArrayList<SaleItem>();
            for (SaleItem item : pedidoEnvio.getItems()) {
                for (Product produto : produtos) {
                    if (produto.getId() == item.getProductId()) {
                        item.setAvailableVolume(produto.getVolume());
                        if ("S".equalsIgnoreCase(produto.getValidateStock()) && item.getAvailableVolume() < item.getVolume()) {
                            itensValidar.add(item);
                        }
                    }
                }
            }
            if (itensValidar.size() > 0) {
                mostrarValidacao(itensValidar);
            } else {
                enviarPedido();
            }
        }
    }

    @Override
    public void onResultWithMessage(int resultado, String mensagem) {
    }

    @Override
    public void onConnectionMessage(Connection connection, String mensagem) {
        this.connection = connection;
    }

    private void mostrarValidacao(List<SaleItem> itensValidar) {
        ListView lista = new ListView(this);
        lista.setAdapter(new ItemPedidoValidarAdapter(this, pedidoEnvio.getItems(), itensValidar));
        validarDialog = new AlertDialog.Builder(this)
                .setTitle("Estoque insuficiente")
                .setView(lista)
                .setCancelable(false)
                .setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        enviarPedido();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancelValidation();
                    }
                })
                .create();
        validarDialog.show();
        // Enabled by the adapter once every line fits the stock.
        validarDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    public void enableSendButton() {
        validarDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    }

    public void cancelValidation() {
        if (validarDialog != null) {
            validarDialog.dismiss();
        }
        ConnectionFactory.closeConnection(connection);
        excludedItens.clear();
        carregarPedidos();
    }

    private void enviarPedido() {
        new SalesOrderService().finalizeOrder(pedidoEnvio, this, pedidoEnvio.getItems(), excludedItens);
        pedidosEnvio = new ArrayList<Sale>();
        pedidosEnvio.add(pedidoEnvio);
        new OrderSendTask(this, this, connection, pedidosEnvio, 3).execute();
    }
}
