/*
 * Lists the visits of one customer, whose code arrives in the codCliente extra, and opens the
 * include and details screens for results with request code 1. carregarVisitas rebuilds the
 * adapter from CustomerService. onActivityResult calls it again whenever a child screen returns
 * result 1, which both child screens set after a save or delete. Tapping a row opens the details
 * of that visit, and the Incluir menu item opens the include screen for the same customer.
 */
package com.cyvevel.makrovendas.activity.visitas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.dao.CustomerService;
import com.cyvevel.makrovendas.model.Invoice;
import com.cyvevel.makrovendas.util.VisitaAdapter;

import java.util.ArrayList;
import java.util.List;

public class VisitasGerenciarActivity extends Activity {

    ListView listView;
    long codCliente;
    VisitaAdapter adapter;

    List<Invoice> visitas=null;

    /**
     * Passes the current customer code so the new visit is bound to it.
     */
    public void abrirIncluirVisita(){

        Intent visitasIncluirActivity = new Intent(VisitasGerenciarActivity.this, VisitasIncluirActivity.class);
        visitasIncluirActivity.putExtra("codCliente",codCliente);
        startActivityForResult(visitasIncluirActivity, 1);
    }

    public void carregarVisitas(){
        try {

            visitas = new ArrayList<Invoice>();

            // A null result becomes an empty list, so the adapter is never built on null.
            visitas = new CustomerService().listCustomerVisits(this, codCliente);

            if (visitas == null) {
                visitas = new ArrayList<Invoice>();
            }

            adapter = new VisitaAdapter(this, visitas);
            listView.setAdapter(adapter);

        } catch (Exception ex) {
            Log.e("carregaListViewVisitas", "Erro " + ex.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1){
            carregarVisitas();
        }

    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.visitas_gerenciar_layout);
        codCliente=getIntent().getLongExtra("codCliente",0);

        listView = (ListView) findViewById(R.id.listV_visitas);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row opens only when MainActivity.podeSincronizar() returns true; otherwise
                // the tap does nothing.
                if (MainActivity.podeSincronizar()){
                    Intent intent_detalhes = new Intent(VisitasGerenciarActivity.this, VisitasDetalharActivity.class);
                    // The visit id at this row becomes the codVisita extra that the details screen
                    // loads.
                    intent_detalhes.putExtra("codVisita",adapter.getVisitaAt(position).getId());
                    startActivityForResult(intent_detalhes, 1);
                }
            }
        });

        carregarVisitas();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = this.getMenuInflater();
        // Two menus are inflated into one: first the customer menu with its visita item hidden,
        // then the main menu, whose novo item is shown as Incluir.
        menuInflater.inflate(R.menu.activity_cliente_slide, menu);

        menu.findItem(R.id.visita_menu).setVisible(false);

        menuInflater.inflate(R.menu.main, menu);
        menu.findItem(R.id.novo_menu).setTitle("Incluir");
        menu.findItem(R.id.novo_menu).setVisible(true);
        menu.findItem(R.id.novo_menu).setEnabled(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retorno = true;

        switch (item.getItemId()) {

            case R.id.novo_menu:
                abrirIncluirVisita();
                break;

            default:
                retorno = super.onOptionsItemSelected(item);
        }

        return retorno;
    }

}
