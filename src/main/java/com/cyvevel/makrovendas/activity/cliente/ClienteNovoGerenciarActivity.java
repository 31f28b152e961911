/*
 * Shows the stored Pedido records from RecordService in a ListView through ClienteNovoAdapter, and
 * lets the user edit, delete, search, add or e-mail them. The list is rebuilt by reading
 * repository.listRecords and installing a new adapter. This happens in onCreate, onResume, after a
 * delete and after a confirmed e-mail. Rows are always read back through adapter.getClienteNovo,
 * so a position refers to whatever the current adapter shows. A tap opens
 * ClienteNovoAlterarActivity, a long press asks before deleting, and the options menu opens
 * ClienteNovoIncluirActivity or a search dialog whose result stays on screen until the next
 * onResume reloads the full list.
 */
package com.cyvevel.makrovendas.activity.cliente;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.cyvevel.makrovendas.dao.RecordService;
import com.cyvevel.makrovendas.dao2.EmpresaDao;
import com.cyvevel.makrovendas.model.Pedido;
import com.cyvevel.makrovendas.model.Empresa;
import com.cyvevel.makrovendas.util.ClienteNovoAdapter;
import com.cyvevel.makrovendas.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ClienteNovoGerenciarActivity extends Activity {

    ListView listView;
    ClienteNovoAdapter adapter;
    /**
     * Last list set by onCreate, a delete, carregarClientes or a search. onResume hands its own
     * list straight to the adapter without storing it here, so this can differ from what is shown.
     */
    List<Pedido> clientes;
    /**
     * One RecordService per activity; every read and write in this class goes through it together
     * with a Context.
     */
    RecordService repository = new RecordService();

    /**
     * Reloads every record from storage and installs a fresh adapter. This runs after a record is
     * marked as sent following the e-mail confirmation.
     */
    private void carregarClientes() {
        clientes = repository.listRecords(this);
        adapter = new ClienteNovoAdapter(this, clientes);
        listView.setAdapter(adapter);
    }

    /**
     * Builds a plain-text summary of the record at this adapter position and passes it to an
     * e-mail app with ACTION_SEND. A dialog that cannot be cancelled then asks whether the mail
     * went out. Only "Sim" marks the record as sent and stores it; deleteRecord updates the row,
     * which stays in the list. "Não" leaves it unchanged.
     */
    public void enviarProposta(int position) {
        // The position is resolved against the adapter as it stands now, and the company record
        // loaded from EmpresaDao supplies the recipient address.
        Pedido pedido = adapter.getClienteNovo(position);
        Empresa empresa = EmpresaDao.getInstance(this).loadLocal();
        String dadosCliente = "RAZÃO SOCIAL: " + pedido.getNome() + "\n"
                +"NOME FANTASIA: " + pedido.getNomeFantasia() + "\n"
                +"SEGMENTO/ÁREA: " + pedido.getSegmento() + "\n"
                +"PESSOA: " + pedido.getPessoa()+ "\n";

        // Only a pessoa of "Juridica", case ignored, picks the CNPJ/Inscrição lines. Any other
        // value, including the "Fisica" that ClienteNovoIncluirActivity saves, gets
        // CPF/Identidade. A null pessoa throws here, before the try below.
        if(pedido.getPessoa().equalsIgnoreCase("Juridica")){
            dadosCliente = dadosCliente + "CNPJ: " + pedido.getCnpj()+"\n"
                    +"INSCRIÇÃO: " + pedido.getInscricao() + "\n";
        } else {
            dadosCliente = dadosCliente + "CPF: " + pedido.getCpf() + "\n"
                    +"IDENTIDADE: " + pedido.getIdentidade() + "\n";
        }

        // Java string concatenation writes any null field as the text "null" in the summary.
        dadosCliente = dadosCliente + "ENDEREÇO: " + pedido.getEndereco() + ", Nº " + pedido.getNumero() + ", compl.: " + pedido.getComplemento()
                +", " + pedido.getBairro() + ", " + pedido.getCidade() + " - " + pedido.getUf() + "\n"
                +"CEP: " + pedido.getCep() + "\n"
                +"TELEFONES: " + pedido.getTelefone() + " / " + pedido.getCelular() + "\n"
                +"EMAIL: " + pedido.getEmail();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the apps offered to those that handle e-mail.
        sendIntent.setType("message/rfc822");
        // A company without an e-mail still gets a one-element EXTRA_EMAIL array holding an empty
        // address.
        if(empresa.getEmail()!=null)
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{empresa.getEmail()});
        else
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Proposta de Novo Cliente: " + pedido.getNome());
        sendIntent.putExtra(Intent.EXTRA_TEXT,dadosCliente);
        try {
            // startActivity returns at once, so the dialog below is already waiting when the user
            // comes back from the mail app. If no app handles the intent,
            // ActivityNotFoundException skips the dialog and goes to the error message.
            startActivity(sendIntent);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Because the dialog cannot be cancelled, back cannot close it; only Sim or Não do.
            builder.setTitle("Acme Comercial")
                    .setCancelable(false)
                    .setMessage("O email foi enviado?")
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The sent flag is set on the same object that is passed to
                            // updateRecord.
                            pedido.setEnviado(true);
                            repository.updateRecord(pedido, ClienteNovoGerenciarActivity.this);
                            // Reloads from storage so the row shows the flag that was just stored.
                            carregarClientes();
                        }
                    })
                    .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } catch (Exception e) {
            DialogUtil.showError(e, "Erro ao tentar abrir o Gerenciador de email do Android", this);
        }
    }

    /**
     * Only delegates to the superclass; no request code is handled in this class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clientenovo_gerenciar_layout);

        listView = (ListView) findViewById(R.id.listV_nvCli);
        // The list loaded here is replaced almost at once, because onResume always follows
        // onCreate and reloads it.
        clientes = repository.listRecords(getApplicationContext());
        adapter = new ClienteNovoAdapter(this, clientes);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                 // The record's idCliente is passed as its id under the extra key "idCliente".
                 Intent alterarClienteNovo = new Intent(ClienteNovoGerenciarActivity.this.getBaseContext(), ClienteNovoAlterarActivity.class);
                 alterarClienteNovo.putExtra("idCliente", adapter.getClienteNovo(position).getIdCliente());
                 startActivity(alterarClienteNovo);
            }
        });

        // Returning true consumes the long press, so the item click that opens the edit screen
        // does not also fire.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ClienteNovoGerenciarActivity.this);
                builder.setTitle(R.string.msg_tituloDialog);
                builder.setMessage(R.string.msg_removerClienteNovo);
                // This reload happens when the dialog opens, before any choice is made. The
                // adapter is not replaced, so the row removed on OK is the one the user pressed in
                // the shown list.
                clientes = repository.listRecords(getApplicationContext());

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Deletes by idCliente, then reloads from storage and replaces the
                            // adapter so the list matches what is stored.
                            repository.deleteRecordById(adapter.getClienteNovo(position).getIdCliente(), getApplicationContext());
                            clientes = repository.listRecords(getApplicationContext());
                            adapter = new ClienteNovoAdapter(ClienteNovoGerenciarActivity.this, clientes);
                            listView.setAdapter(adapter);
                        } catch (Exception e) {
                            DialogUtil.showError(e, "Erro 'excluir cliente botão OK'" , getApplicationContext());
                        }
                    }
                });

                builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog

                    }
                });

                builder.create().show();

                return true;
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflates the shared main menu and turns on its novo item for this screen.
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.novo_menu).setEnabled(true);
        menu.findItem(R.id.novo_menu).setVisible(true);

        // The search item is added in code with id 1, the value onOptionsItemSelected matches
        // through its literal case 1.
        MenuItem pesquisarNovoCli = menu.add(Menu.NONE,1,Menu.NONE, "Pesquisar");
        pesquisarNovoCli.setIcon(android.R.drawable.ic_menu_search);


        // Keeps the search icon on the action bar rather than in the overflow menu.
        pesquisarNovoCli.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = true;
        switch (item.getItemId()) {

            case R.id.novo_menu:
                Intent incluirClienteNovo = new Intent(this, ClienteNovoIncluirActivity.class);

                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing ClienteNovoIncluirActivity in the
                // task, clearing the activities above it, instead of stacking a second one.
                incluirClienteNovo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(incluirClienteNovo);

                break;

            case 1://Pesquisar Cliente Novo
                final LayoutInflater layoutInflater = LayoutInflater.from(this);
                final View viewFiltroCliNovo = layoutInflater.inflate(R.layout.dialog_default, null);
                final EditText editTxtFiltroCliente = (EditText) viewFiltroCliNovo.findViewById(R.id.dialogdefault_edt);
                final Spinner spinnerFiltroCliente = (Spinner) viewFiltroCliNovo.findViewById(R.id.dialogdefault_spn);
                // The filter names come from list_TipoFiltroCliente. Both listeners compare the
                // selected text, case ignored, with "código", "fantasia" and "razão", so renaming
                // those entries changes which branch runs.
                final ArrayAdapter<CharSequence> spinnerFiltroAdapter = ArrayAdapter.createFromResource(this, R.array.list_TipoFiltroCliente, R.layout.spinner);
                spinnerFiltroAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerFiltroCliente.setAdapter(spinnerFiltroAdapter);

                spinnerFiltroCliente.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {

                        // Sets a digit keyboard for código and a text keyboard for the other two.
                        // An entry matching none of the three keeps the previous input type.
                        if (spinnerFiltroCliente.getSelectedItem().toString().equalsIgnoreCase("código")) {
                            editTxtFiltroCliente.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        if (spinnerFiltroCliente.getSelectedItem().toString().equalsIgnoreCase("fantasia")) {
                            editTxtFiltroCliente.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        if (spinnerFiltroCliente.getSelectedItem().toString().equalsIgnoreCase("razão")) {
                            editTxtFiltroCliente.setInputType(InputType.TYPE_CLASS_TEXT);
                        }

                        // Focuses the field and asks for the soft keyboard each time a filter is
                        // selected, including the selection made when the adapter is set.
                        editTxtFiltroCliente.requestFocus();
                        InputMethodManager mgr = (InputMethodManager) ClienteNovoGerenciarActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(editTxtFiltroCliente.findFocus(), InputMethodManager.SHOW_IMPLICIT);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Pesquisar").setView(viewFiltroCliNovo).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        if (spinnerFiltroCliente.getSelectedItem().toString().equalsIgnoreCase("código")) {
                            // An empty field only shows a message and leaves the current list
                            // unchanged. Text that is no number of up to 9 digits (letters kept
                            // from a name filter) gives an empty list.
                            if(!editTxtFiltroCliente.getText().toString().equals("")){
                                clientes = new ArrayList<Pedido>();
                                // For "42" this adds whatever findRecordById(42) returns.
                                // "1234567890" has 10 digits and fails the match, which keeps
                                // parseInt below int's limit, since 999999999 is the largest value
                                // accepted.
                                if (editTxtFiltroCliente.getText().toString().matches("\\d{1,9}"))
                                    clientes.add(repository.findRecordById(Integer.parseInt(editTxtFiltroCliente.getText().toString()), getApplicationContext()));
                                adapter = new ClienteNovoAdapter(ClienteNovoGerenciarActivity.this, clientes);
                                listView.setAdapter(adapter);
                            }
                            else
                                DialogUtil.showMessage("Pesquisa não pode ser nula", ClienteNovoGerenciarActivity.this);
                        } else if (spinnerFiltroCliente.getSelectedItem().toString().equalsIgnoreCase("fantasia")) {
                            if(!editTxtFiltroCliente.getText().toString().equals("")){
                                // Matching for the fantasia filter is left to
                                // repository.searchRecords, which gets the raw text.
                                clientes = repository.searchRecords(editTxtFiltroCliente.getText().toString(), getApplicationContext());
                                adapter = new ClienteNovoAdapter(ClienteNovoGerenciarActivity.this, clientes);
                                listView.setAdapter(adapter);
                            }
                            else
                                DialogUtil.showMessage("Pesquisa não pode ser nula", ClienteNovoGerenciarActivity.this);
                        } else if (spinnerFiltroCliente.getSelectedItem().toString().equalsIgnoreCase("razão")) {
                            // A razão search keeps the records whose razão (held in nome) contains
                            // the typed text, case ignored.
                            if(!editTxtFiltroCliente.getText().toString().equals("")){
                                clientes = new ArrayList<Pedido>();
                                // For the text "ltda", a nome of "Mercado Central Ltda" matches
                                // because both sides are upper-cased; records with a null nome are
                                // skipped.
                                for (Pedido pedido : repository.listRecords(getApplicationContext()))
                                    if (pedido.getNome() != null && pedido.getNome().toUpperCase().contains(editTxtFiltroCliente.getText().toString().toUpperCase()))
                                        clientes.add(pedido);
                                adapter = new ClienteNovoAdapter(ClienteNovoGerenciarActivity.this, clientes);
                                listView.setAdapter(adapter);
                            }
                            else
                                DialogUtil.showMessage("Pesquisa não pode ser nula", ClienteNovoGerenciarActivity.this);
                    }
                    }
                }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();

                break;

            default:
                // Items not handled here, such as the home button, go to the superclass, and its
                // result is returned.
                retorno = super.onOptionsItemSelected(item);
                break;
        }

        return retorno;
    }



    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate and on every return, for example from the edit or add screens, so
        // their changes appear. It also drops any search result. The list is kept in a local
        // variable and is not stored in clientes.
        List<Pedido> pedidos = repository.listRecords(getApplicationContext());

        adapter = new ClienteNovoAdapter(this, pedidos);
        listView.setAdapter(adapter);
    }

}
