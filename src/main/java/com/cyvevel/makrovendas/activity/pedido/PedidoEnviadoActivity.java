package com.cyvevel.makrovendas.activity.pedido;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.dao2.ClienteDao;
import com.cyvevel.makrovendas.dao2.PedidoDao;
import com.cyvevel.makrovendas.model.Sale;
import com.cyvevel.makrovendas.util.PedidoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the local orders already sent ('ENVIADO'). A row opens PedidoDetalharActivity; the menu
 * opens TodosPedidosGerenciarActivity.
 */
public class PedidoEnviadoActivity extends Activity {

    ListView listView;
    PedidoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pedido_gerenciar_layout);

        listView = (ListView) findViewById(R.id.listV_ped);

        List<Sale> pedidos = PedidoDao.getInstance(this).findSentPedidos();
        if (pedidos == null) {
            pedidos = new ArrayList<Sale>();
        }
        for (Sale pedido : pedidos) {
            pedido.setCustomerName(ClienteDao.getInstance(this).findById(pedido.getCustomerId()).getNome());
        }
        adapter = new PedidoAdapter(this, pedidos);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(PedidoEnviadoActivity.this, PedidoDetalharActivity.class);
                i.putExtra("codPedido", adapter.getPedidoAt(position).getId());
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Todos os Pedidos");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            startActivity(new Intent(this, TodosPedidosGerenciarActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
