/*
 * Lists price keys (Venda records) from PricePolicyService and lets the user open one for editing,
 * search by code, client code, name or goods, delete allowed keys after a long press, and send a
 * chosen key to a server. CarregarChavesTask does the loading each time the screen resumes and
 * after each send. The chaves, adapter and progressDialog fields are shared by the UI thread and
 * these tasks, and every load replaces the adapter. Sending takes two steps: confirmSend starts a
 * ConnectTask with request code 17 and this activity as callback, onConnectionMessage keeps the
 * connection, and onResult(17) starts EnviarChavesTask, which uses that connection and
 * selectedIndex.
 */
package com.cyvevel.makrovendas.activity.chavepreco;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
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
import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.activity.SincronizacaoActivity;
import com.cyvevel.makrovendas.dao.PricePolicyService;
import com.cyvevel.makrovendas.dao2.ChavePrecoDao;
import com.cyvevel.makrovendas.dao2.ConnectionFactory;
import com.cyvevel.makrovendas.dao2.EmpresaDao;
import com.cyvevel.makrovendas.model.Venda;
import com.cyvevel.makrovendas.sync.ConnectTask;
import com.cyvevel.makrovendas.sync.TaskCallback;
import com.cyvevel.makrovendas.util.ChavePrecoAdapter;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.sync.util.NetworkUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class ChavePrecoGerenciarActivity extends Activity implements TaskCallback {

    private ListView listView;
    /**
     * The list on screen; each search or load replaces it with a new list, and the adapter is
     * rebuilt from it.
     */
    private List<Venda> chaves;
    private ChavePrecoAdapter adapter;
    private ProgressDialog progressDialog;
    private EditText searchField;
    private Intent intent;
    /**
     * Position in the current adapter, stored by confirmSend; EnviarChavesTask reads it later
     * against whatever adapter is set when the send runs.
     */
    private int selectedIndex;
    /**
     * Set only by onConnectionMessage and closed by EnviarChavesTask when a send ends; it stays
     * null until a connection has been reported.
     */
    private Connection connection;

    /**
     * Replaced by a fresh instance before each code or client-code search; the background loads
     * use whichever instance is current.
     */
    private PricePolicyService dao = new PricePolicyService();

    @Override
    public void onConnectionMessage(Connection connection, String message) {
        // Only the connection is kept and the message text is ignored. It must arrive before
        // onResult(17), because the send task reads this field.
        this.connection = connection;
    }

    @Override
    public void onResult(int resultCode) {
        // 17 is the request code confirmSend passes to ConnectTask, so only that callback starts a
        // send; any other code does nothing here.
        if (resultCode == 17) {
            new EnviarChavesTask().execute();
        }
    }

    @Override
    public void onResultWithData(int resultCode, Object data) {

    }

    @Override
    public void onResultWithMessage(int resultCode, String message) {

    }

    /**
     * Asks for confirmation first. On Ok it records the position, and only when NetworkUtils
     * reports a connection does it start ConnectTask with code 17 and the license document. With
     * no network it shows a message and nothing is sent.
     */
    public void confirmSend(final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Enviar Chave de preço para a Emp?");
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored before the task starts because the send happens later, in a callback that
                // has no access to this position.
                selectedIndex = position;
                if (NetworkUtils.isNetworkConnected(ChavePrecoGerenciarActivity.this)) {
                    new ConnectTask(ChavePrecoGerenciarActivity.this, ChavePrecoGerenciarActivity.this, 17, true, MainActivity.licenca.getDocument()).execute();
                } else {
                    DialogUtil.showMessage("Não foi possível obter conexão com a Internet!", ChavePrecoGerenciarActivity.this);
                }
            }
        });
        dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chavepreco_gerenciar_layout);

        listView = (ListView) findViewById(R.id.listV_nvChave);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(ChavePrecoGerenciarActivity.this
                        .getApplicationContext(),
                        ChavePrecoIncluirActivity.class);
                // Opens the edit screen with the tapped key's code under the codigoChave extra,
                // taken from the adapter now on screen.
                intent.putExtra("codigoChave", ChavePrecoGerenciarActivity.this.adapter
                        .getChavePreco(position).getCodigo());
                startActivity(intent);
            }
        });

        // Without a local company record this screen cannot work. A non-cancelable dialog leaves
        // the user only the way to SincronizacaoActivity, and this activity is finished before
        // that screen starts.
        if (EmpresaDao.getInstance(this).loadLocal() == null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Banco de Dados Invalido, Favor Sincronizar!");
            dialog.setCancelable(false);
            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(ChavePrecoGerenciarActivity.this, SincronizacaoActivity.class);
                    ChavePrecoGerenciarActivity.this.finish();
                    startActivity(intent);
                }
            });
            dialog.show();
        }

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, final int position, long id) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        ChavePrecoGerenciarActivity.this);
                LocationManager locationManager = (LocationManager) ChavePrecoGerenciarActivity.this
                        .getSystemService(Context.LOCATION_SERVICE);
                // The delete confirmation is offered only while the GPS provider is on. Otherwise
                // the same dialog becomes a prompt that opens the location settings, so a key
                // cannot be deleted with GPS off.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    dialog.setTitle("Chave de Preço será excluida, confirma?");
                    dialog.setPositiveButton("Excluir",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Deletes by key code, then finishes this activity and starts
                                    // it again so the list is rebuilt from the store.
                                    ChavePrecoGerenciarActivity.this.dao.deletePriceRuleById(ChavePrecoGerenciarActivity.this.adapter.getChavePreco(position).getCodigo(), ChavePrecoGerenciarActivity.this);
                                    DialogUtil.showMessage("Chave de preço excluida com sucesso!", ChavePrecoGerenciarActivity.this.getApplicationContext());
                                    ChavePrecoGerenciarActivity.this.finish();
                                    ChavePrecoGerenciarActivity.this.intent = new Intent(ChavePrecoGerenciarActivity.this.getApplicationContext(), ChavePrecoGerenciarActivity.class);
                                    startActivity(ChavePrecoGerenciarActivity.this.intent);
                                }
                            }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                } else {
                    dialog.setMessage(
                            "Seu sistema de GPS está desativado, você precisa ativa-lo")
                            .setTitle("GPS Desativado")
                            .setCancelable(false)

                            .setPositiveButton("Ativar",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int id) {
                                            startActivity(new Intent(
                                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                }
                // The dialog built above is shown only for keys that may be removed: those whose
                // numero is PALM (in any case), or, for either of two fixed CNPJs with license
                // type code 100 and fantasy name COORDENADOR or DESENVOLVEDOR, keys with client id
                // 0 or seller id 0. For example, a key whose numero is not PALM, with client 5 and
                // seller 0, passes for such a coordinator. Every other user gets the message
                // instead.
                Venda v = ChavePrecoGerenciarActivity.this.adapter.getChavePreco(position);
                if (v.getNumero().equalsIgnoreCase("PALM")) {
                    dialog.show();
                } else if ((MainActivity.empresa.getCnpj().equalsIgnoreCase("11.111.111/0001-11") || MainActivity.empresa.getCnpj().equalsIgnoreCase("22.222.222/0001-22")) && MainActivity.licenca.getTypeCode() == 100) {
                    if ((MainActivity.licenca.getFantasyName().equalsIgnoreCase("COORDENADOR") || MainActivity.licenca.getFantasyName().equalsIgnoreCase("DESENVOLVEDOR")) && (v.getIdCliente() == 0 || v.getIdVendedor() == 0)) {
                        dialog.show();
                    } else {
                        DialogUtil.showMessage("Chaves de Preço retornadas pelo Sistema Makro da Empresa não podem ser excluídas ou alteradas pelo PALM!", ChavePrecoGerenciarActivity.this);
                    }
                } else {
                    DialogUtil.showMessage("Chaves de Preço retornadas pelo Sistema Makro da Empresa não podem ser excluídas ou alteradas pelo PALM!", ChavePrecoGerenciarActivity.this);
                }
                // Returning true consumes the long press, so the item-click handler does not also
                // open the edit screen.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.novo_menu).setEnabled(true);
        menu.findItem(R.id.novo_menu).setVisible(true);
        // Added with item id 2, the same literal that case 2 in onOptionsItemSelected matches, so
        // the two must change together.
        MenuItem searchItem = menu.add(0, 2, 2, "Pesquisar");
        searchItem.setIcon(android.R.drawable.ic_menu_search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno;
        switch (item.getItemId()) {
            case R.id.novo_menu:
                Intent intent = new Intent(this, ChavePrecoIncluirActivity.class);
                this.startActivity(intent);
                retorno = true;
                break;
            case 2:
                LayoutInflater li = LayoutInflater.from(this);
                View mView = li.inflate(R.layout.dialog_default, null);
                this.searchField = (EditText) mView.findViewById(R.id.dialogdefault_edt);
                final Spinner spinner = (Spinner) mView.findViewById(R.id.dialogdefault_spn);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.list_TipoFiltroChavePreco,
                        R.layout.spinner);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The labels compared here must match the entries of
                        // list_TipoFiltroChavePreco, apart from case. A label that matches none
                        // leaves the input type as it was.
                        if (spinner.getSelectedItem().toString().equalsIgnoreCase("código")) {
                            searchField.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        if (spinner.getSelectedItem().toString().equalsIgnoreCase("Razão")) {
                            searchField.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        if (spinner.getSelectedItem().toString().equalsIgnoreCase("mercadoria")) {
                            searchField.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        if (spinner.getSelectedItem().toString().equalsIgnoreCase("Código do Cliente")) {
                            searchField.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        // Focus moves to the field and the soft keyboard is requested on every
                        // selection, not only when the dialog opens.
                        searchField
                                .requestFocus();
                        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.showSoftInput(searchField.findFocus(),
                                InputMethodManager.SHOW_IMPLICIT);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Pesquisar").setView(mView)
                        .setCancelable(false)

                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The código and client-code searches run on the UI thread and
                                // show at most one key. Empty text is rejected. Text that is no
                                // number of up to 18 digits (letters kept from a text filter, or
                                // 20 digits) finds no key.
                                if (spinner.getSelectedItem().toString().equalsIgnoreCase("código")) {
                                    chaves = new ArrayList<Venda>();
                                    dao = new PricePolicyService();
                                    if (!searchField.getText().toString().equals("")) {
                                        // The check for 1 to 18 digits keeps Long.parseLong from
                                        // overflowing: the largest 18-digit value,
                                        // 999999999999999999, is below Long.MAX_VALUE (about
                                        // 9.22e18), while 19 digits can exceed it. For example,
                                        // input 00042 passes and looks up code 42.
                                        Venda p = searchField.getText().toString().matches("\\d{1,18}") ? dao.findPriceRuleById(Long.parseLong(searchField.getText().toString()), getApplicationContext()) : null;
                                        if (p != null) {
                                            chaves.add(p);
                                        } else {
                                            chaves = new ArrayList<Venda>();
                                        }
                                        ChavePrecoGerenciarActivity.this.adapter = new ChavePrecoAdapter(ChavePrecoGerenciarActivity.this, chaves);
                                        listView.setAdapter(ChavePrecoGerenciarActivity.this.adapter);
                                    } else {
                                        DialogUtil.showMessage("Pesquisa não pode ser nula", ChavePrecoGerenciarActivity.this);
                                    }
                                } else if (spinner.getSelectedItem().toString().equalsIgnoreCase("Código do Cliente")) {
                                    chaves = new ArrayList<Venda>();
                                    dao = new PricePolicyService();
                                    if (!searchField.getText().toString().equals("")) {
                                        // Same guard as the code search, but here the number goes
                                        // to loadPriceRule, and only the single key it returns is
                                        // listed.
                                        Venda p = searchField.getText().toString().matches("\\d{1,18}") ? dao.loadPriceRule(Long.parseLong(searchField.getText().toString()), getApplicationContext()) : null;
                                        if (p != null) {
                                            chaves.add(p);
                                        } else {
                                            chaves = new ArrayList<Venda>();
                                        }
                                        ChavePrecoGerenciarActivity.this.adapter = new ChavePrecoAdapter(ChavePrecoGerenciarActivity.this, chaves);
                                        listView.setAdapter(ChavePrecoGerenciarActivity.this.adapter);
                                    } else {
                                        DialogUtil.showMessage("Pesquisa não pode ser nula", ChavePrecoGerenciarActivity.this);
                                    }
                                } else if (spinner.getSelectedItem().toString().equalsIgnoreCase("Razão")) {
                                    // Name and goods searches run in the background with modes 4
                                    // and 5. They read searchField themselves, so empty text is
                                    // passed on without the check the code searches make.
                                    new CarregarChavesTask(4).execute();
                                } else if (spinner.getSelectedItem().toString().equalsIgnoreCase("Mercadoria")) {
                                    new CarregarChavesTask(5).execute();
                                }
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                alertDialog.create().show();
                retorno = true;
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }
        return retorno;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the full list (mode 6) each time the screen comes back, so changes made in the
        // edit screen appear on return.
        new CarregarChavesTask(6).execute();
    }

    /**
     * Loads keys off the UI thread according to mode: 4 searches by customer text, 5 by product
     * text and 6 lists all. Any other mode leaves chaves unchanged. A progress dialog covers the
     * load from onPreExecute until onPostExecute.
     */
    private class CarregarChavesTask extends AsyncTask<Void, Void, Void> {

        int mode;

        public CarregarChavesTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (mode == 4) {
                    chaves = dao.searchPriceRulesByCustomer(searchField.getText().toString(), ChavePrecoGerenciarActivity.this);
                } else if (mode == 5) {
                    chaves = dao.searchPriceRulesByProduct(searchField.getText().toString(), ChavePrecoGerenciarActivity.this);
                } else if (mode == 6) {
                    chaves = dao.listPriceRules(ChavePrecoGerenciarActivity.this);
                }
            } catch (Exception e) {
                // On failure chaves keeps the list it held before, so the previous results are
                // shown again rather than an empty list.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // A null result from the service becomes an empty list, so the adapter always receives
            // a list.
            if (chaves == null) {
                chaves = new ArrayList<Venda>();
            }

            // Each load builds a new adapter, and the positions used later by taps, long presses
            // and sends refer to this list.
            adapter = new ChavePrecoAdapter(ChavePrecoGerenciarActivity.this, chaves);
            listView.setAdapter(adapter);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ChavePrecoGerenciarActivity.this, "Makro Vendas", "Carregando Chaves de Preço...");
        }
    }

    /**
     * Sends the key at selectedIndex over the connection stored by onConnectionMessage, then shows
     * the text that sendToServer returned.
     */
    private class EnviarChavesTask extends AsyncTask<Void, Void, Void> {

        String result;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ChavePrecoDao dao = ChavePrecoDao.getInstance(ChavePrecoGerenciarActivity.this);
                result = dao.sendToServer(connection, adapter.getChavePreco(selectedIndex));
            } catch (Exception e) {
                // If the send throws, result stays null and that null is what onPostExecute passes
                // to showMessage.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The sending dialog must be dismissed before the reload starts, because
            // CarregarChavesTask's onPreExecute runs during execute and overwrites progressDialog.
            // Reversing the order would leave this dialog open with no reference to close it.
            progressDialog.dismiss();
            // The connection is closed after every send, whether it succeeded or failed; the next
            // send gets a new one through confirmSend.
            ConnectionFactory.closeConnection(connection);

            //Atualiza a Lista
            new CarregarChavesTask(6).execute();

            DialogUtil.showMessage(this.result, ChavePrecoGerenciarActivity.this);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ChavePrecoGerenciarActivity.this, "Makro Vendas", "Enviando Chaves de Preço...");
        }
    }
}
