/*
 * Lists clients from the local store and lets the user filter them by city, search them by code,
 * trade name (fantasia) or company name (razão), re-sort them and show only debtors or
 * non-debtors. Loading starts in onCreateOptionsMenu, which installs the city spinner listener and
 * then fills the spinner. Each spinner selection and most menu items run CarregarClientesTask,
 * which reads the shared fields campoOrdenacao, campoPesquisa and the spinner selection, then
 * rebuilds the list adapter. When the intent extra "valor" is 1, the screen works as a picker:
 * tapping a row returns that client's code and name to the caller instead of opening its details.
 */
package com.cyvevel.makrovendas.activity.cliente;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.SincronizacaoActivity;
import com.cyvevel.makrovendas.dao.CustomerService;
import com.cyvevel.makrovendas.dao.DescriptorListService;
import com.cyvevel.makrovendas.model.Cliente;
import com.cyvevel.makrovendas.model.Vendedor;
import com.cyvevel.makrovendas.util.ClienteAdapter;
import com.cyvevel.makrovendas.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ClienteGerenciarActivity extends Activity {
    ListView listView;
    /**
     * Shared result list, written by the code search in the dialog and by CarregarClientesTask,
     * then read by exibirClientes to build the adapter.
     */
    List<Cliente> clientes;
    Spinner filtroCidades;

    ClienteAdapter adapter;
    CustomerService clienteDao;
    DescriptorListService cidadeDao;

    /**
     * Spinner entries from listDescriptors, with an extra entry named "TODAS" appended last to
     * mean no city filter.
     */
    List<Vendedor> cidades;

    ArrayAdapter<Vendedor> cidadeAdapter;

    ProgressDialog progressDialog;

    EditText campoPesquisa;

    /**
     * 1 puts the screen in picker mode; any other value, including the default 0 when the extra is
     * absent, is normal browsing.
     */
    private int modoSelecao;

    private Intent intent;

    /**
     * Sort field passed to every CustomerService list and search call; menu items 3 to 5 replace
     * it with "razao", "nome_fantasia" or "cod_cliente".
     */
    String campoOrdenacao = "razao";

    /**
     * Fills the city spinner and selects the appended "TODAS" entry last. For example, 3
     * descriptors give 4 items and select index 3, so the first load is unfiltered. If
     * listDescriptors returns null, a dialog that cannot be cancelled sends the user to
     * SincronizacaoActivity.
     */
    private void carregarCidades() {

        cidadeDao = new DescriptorListService();
        cidades = cidadeDao.listDescriptors(getApplicationContext());
        if (cidades != null) {
            Vendedor v = new Vendedor();
            v.setNome("TODAS");
            cidades.add(v);
            cidadeAdapter = new ArrayAdapter<Vendedor>(getApplicationContext(),
                    R.layout.spinner, cidades);

            filtroCidades.setAdapter(cidadeAdapter);
            // The listener installed just before this method in onCreateOptionsMenu reacts to this
            // selection, so the first client load goes through CarregarClientesTask(1).
            filtroCidades.setSelection(cidadeAdapter.getCount() - 1);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Banco de Dados Invalido, Favor Sincronizar!");
            builder.setCancelable(false);
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(ClienteGerenciarActivity.this, SincronizacaoActivity.class);
                            // Closes this screen before opening the sync screen, so Back from sync
                            // does not return to a client list that has no data.
                            ClienteGerenciarActivity.this.finish();
                            startActivity(i);
                        }
                    });

            builder.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cliente_gerenciar_layout);
        listView = (ListView) findViewById(R.id.listV_Cli);
        filtroCidades = (Spinner) findViewById(R.id.spn_filtroCidades);
        intent = getIntent();

        modoSelecao = intent.getIntExtra("valor", 0);

        // A row's position is resolved through the current adapter, so it always refers to the
        // list that is currently shown, whichever search produced it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (modoSelecao != 1) {
                    Intent i = new Intent(ClienteGerenciarActivity.this,
                            ClienteDetalharActivity.class);
                    i.putExtra("codCliente", adapter
                            .getCliente(position).getCodigoCliente());
                    startActivity(i);
                } else {
                    Intent i = new Intent();
                    i.putExtra("codCliente", adapter
                            .getCliente(position).getCodigoCliente());
                    i.putExtra("NomeCliente",adapter.getCliente(position).getNome());
                    // Result code 1 tells the caller that a client was picked; the caller reads
                    // "codCliente" and "NomeCliente" from the returned intent.
                    setResult(1, i);
                    finish();
                }

            }

        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The "new client" action is hidden in picker mode, so a picker session only searches and
        // selects.
        if (modoSelecao != 1) {
            MenuItem itemNovo = menu.add(Menu.NONE, 2, Menu.NONE, "Cliente");
            itemNovo.setIcon(android.R.drawable.ic_input_add);
            itemNovo.setTitle("Cliente");
            itemNovo.setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_IF_ROOM
                            | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        MenuItem itemPesquisar = menu
                .add(Menu.NONE, 1, Menu.NONE, "Pesquisar");
        itemPesquisar.setIcon(android.R.drawable.ic_menu_search);
        itemPesquisar
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Item ids 3 to 7 match the cases in onOptionsItemSelected; changing an id here means
        // changing the switch too.
        menu.add(Menu.NONE, 3, Menu.NONE, "Ordenar por Razão");
        menu.add(Menu.NONE, 4, Menu.NONE, "Ordenar por Fantasia");
        menu.add(Menu.NONE, 5, Menu.NONE, "Ordenar por Código");
        menu.add(Menu.NONE, 6, Menu.NONE, "Devedores");
        menu.add(Menu.NONE, 7, Menu.NONE, "Não Devedores");


        // The listener must be set before carregarCidades runs, or the initial spinner selection
        // would not trigger a load. Every later city change reloads with search type 1.
        filtroCidades.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                new CarregarClientesTask(1).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        carregarCidades();

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean sup = true;
        // In picker mode any key, not only Back, cancels with result code 0 and a null intent.
        if (modoSelecao == 1) {
            setResult(0, null);
            finish();
        } else {
            sup = super.onKeyDown(keyCode, event);
        }
        return sup;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = false;

        switch (item.getItemId()) {
            case 1:
                // Builds the search dialog. A spinner choosing código, fantasia or razão sits
                // above the text field, and the choice decides both the keyboard type and the
                // search run on Ok.
                View campos = LayoutInflater.from(this).inflate(
                        R.layout.dialog_default, null);
                campoPesquisa = (EditText) campos
                        .findViewById(R.id.dialogdefault_edt);

                final Spinner spnFiltro = (Spinner) campos
                        .findViewById(R.id.dialogdefault_spn);
                ArrayAdapter<CharSequence> filtro = ArrayAdapter
                        .createFromResource(this, R.array.list_TipoFiltroCliente, R.layout.spinner);

                filtro.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnFiltro.setAdapter(filtro);

                spnFiltro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {

                        // Code searches switch the field to a numeric keyboard, while name
                        // searches use text. Switching does not clear the field, so earlier text
                        // stays.
                        if (spnFiltro.getSelectedItem().toString()
                                .equalsIgnoreCase("código")) {
                            campoPesquisa.setInputType(InputType.TYPE_CLASS_NUMBER);


                        }
                        if (spnFiltro.getSelectedItem().toString()
                                .equalsIgnoreCase("fantasia")) {
                            campoPesquisa.setInputType(InputType.TYPE_CLASS_TEXT);
                        }

                        if (spnFiltro.getSelectedItem().toString()
                                .equalsIgnoreCase("razão")) {
                            campoPesquisa.setInputType(InputType.TYPE_CLASS_TEXT);
                        }

                        // Each change of the filter choice moves focus back to the text field and
                        // asks for the soft keyboard.
                        campoPesquisa.requestFocus();
                        InputMethodManager mgr = (InputMethodManager) getSystemService(
                                INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(campoPesquisa.findFocus(), InputMethodManager.SHOW_IMPLICIT);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Pesquisar").setView(campos).setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // A code search runs on the UI thread and shows at most one
                                // client, replacing the adapter directly without a progress
                                // dialog.
                                if (spnFiltro.getSelectedItem().toString()
                                        .equalsIgnoreCase("código")) {

                                    clientes = new ArrayList<>();
                                    clienteDao = new CustomerService();

                                    if (!campoPesquisa.getText().toString()
                                            .equals("")) {

                                        // Text that is not a number (kept from a name filter) or
                                        // has more than 18 digits matches no client.
                                        Cliente cliente = campoPesquisa.getText().toString().matches("\\d{1,18}") ? clienteDao
                                                .findCustomerById(Long
                                                        .parseLong(campoPesquisa.getText().toString()), getApplicationContext()) : null;

                                        if (cliente != null) {
                                            clientes.add(cliente);
                                        } else {
                                            // If the code is not found, the list is replaced with
                                            // an empty one, so the screen shows nothing rather
                                            // than the previous results.
                                            clientes = new ArrayList<Cliente>();
                                        }

                                        adapter = new ClienteAdapter(ClienteGerenciarActivity.this, clientes);
                                        listView.setAdapter(adapter);

                                    } else {
                                        DialogUtil.showMessage("Pesquisa não pode ser nula",
                                                ClienteGerenciarActivity.this);
                                    }

                                }

                                // Name searches run in the background. Unlike a code search, the
                                // text is not checked for emptiness, and the task reads
                                // campoPesquisa when it runs.
                                if (spnFiltro.getSelectedItem().toString()
                                        .equalsIgnoreCase("fantasia")) {

                                    new CarregarClientesTask(3).execute();

                                }

                                if (spnFiltro.getSelectedItem().toString()
                                        .equalsIgnoreCase("razão")) {

                                    new CarregarClientesTask(2).execute();

                                }
                            }

                        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });

                builder.create().show();

                retorno = true;

                break;

            case 2:
                Intent i = new Intent(this, ClienteNovoGerenciarActivity.class);
                startActivity(i);
                retorno = true;
                break;

            case 3:
                // Each sort choice reloads through type 1, so the current city filter stays
                // applied with the new order.
                campoOrdenacao = "razao";
                new CarregarClientesTask(1).execute();
                retorno = true;
                break;

            case 4:
                campoOrdenacao = "nome_fantasia";
                new CarregarClientesTask(1).execute();
                retorno = true;
                break;

            case 5:
                campoOrdenacao = "cod_cliente";
                new CarregarClientesTask(1).execute();
                retorno = true;
                break;

            case 6:
                // Types 4 and 5 list debtors or non-debtors in the current sort order, without
                // using the city spinner.
                new CarregarClientesTask(4).execute();
                retorno = true;
                break;

            case 7:
                new CarregarClientesTask(5).execute();
                retorno = true;
                break;

            default:
                retorno = (super.onOptionsItemSelected(item));
                break;
        }

        return retorno;
    }

    /**
     * Loads clients off the UI thread. tipoBusca selects the query: 1 for all or by city, 2 for
     * company name, 3 for trade name, 4 for debtors and 5 for non-debtors. Other values leave
     * clientes unchanged.
     */
    private class CarregarClientesTask extends AsyncTask {
        int tipoBusca;

        public CarregarClientesTask(int tipo) {
            tipoBusca = tipo;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is stored in a field because exibirClientes, running later on
            // the UI thread, dismisses it.
            progressDialog = ProgressDialog.show(ClienteGerenciarActivity.this,
                    "Makro Vendas", "Carregando Clientes...");

            // Each run creates its own CustomerService, which replaces the one left in the field
            // by an earlier search.
            clienteDao = new CustomerService();

        }


        protected List<Cliente> buscarClientes(Void... params) {
            try {


                if (tipoBusca == 1) {


                    // Reads the spinner's current item when the task runs. The "TODAS" name,
                    // compared ignoring case, selects the unfiltered query; any other item filters
                    // by its code.
                    if (cidadeAdapter.getItem(filtroCidades.getSelectedItemPosition()).getNome()
                            .equalsIgnoreCase("TODAS")) {
                        clientes = clienteDao.listCustomersOrdered(
                                campoOrdenacao, getApplicationContext());
                    } else {

                        clientes = clienteDao
                                .listCustomersByCity(cidadeAdapter.getItem(filtroCidades.getSelectedItemPosition()).getCodigo(),
                                        campoOrdenacao,
                                        getApplicationContext());
                    }


                } else {
                    if (tipoBusca == 3) {
                        clientes = clienteDao.searchCustomersByName(
                                campoPesquisa.getText().toString(),
                                campoOrdenacao, getApplicationContext());
                    } else {
                        if (tipoBusca == 2) {
                            clientes = clienteDao.searchCustomersByCompany(
                                    campoPesquisa.getText().toString(),
                                    campoOrdenacao, getApplicationContext());
                        } else {
                            if (tipoBusca == 4) {
                                clientes = clienteDao.listCustomersWithDebt(
                                        campoOrdenacao, getApplicationContext());
                            } else {
                                if (tipoBusca == 5) {
                                    clientes = clienteDao
                                            .listCustomersWithoutDebt(
                                                    campoOrdenacao,
                                                    getApplicationContext());
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {

                // After an exception, clientes keeps whatever list it held before, and that list
                // is shown again.
                e.printStackTrace();
            }


            // Returns the shared field, so onPostExecute receives the same object that
            // exibirClientes later reads directly.
            return clientes;
        }


        @Override
        protected void onPostExecute(Object result) {
            exibirClientes((List<Cliente>) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return buscarClientes();
        }


        /**
         * Builds the adapter from the clientes field. A null result becomes an empty list, so the
         * adapter always gets a list and the progress dialog is always dismissed.
         */
        protected void exibirClientes(List<Cliente> lista) {

            if (clientes == null) {
                clientes = new ArrayList<Cliente>();
            }
            adapter = new ClienteAdapter(ClienteGerenciarActivity.this, clientes);
            listView.setAdapter(adapter);
            progressDialog.dismiss();


        }
    }
}
