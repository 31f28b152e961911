/*
 * Edits a stored client record, loaded as a Pedido by the "idCliente" extra through RecordService.
 * onCreate sets input masks on the document, postal code and phone fields, links the person-type
 * radio buttons to the CPF and CNPJ fields, and fills every field from the record. The save menu
 * item checks the required fields, gathers all failures into one message, and only when none fail
 * writes a new Pedido built from the form under the same id. Back asks for confirmation before
 * discarding edits.
 */
package com.cyvevel.makrovendas.activity.cliente;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.dao.RecordService;
import com.cyvevel.makrovendas.model.Pedido;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.util.MascaraTextWatcher;

public class ClienteNovoAlterarActivity extends Activity {

    private RadioButton rbFisica;
    private RadioButton rbJuridica;

    private Spinner spnUf;

    /**
     * Labels whose text changes with the person type, between CPF/Identidade and CNPJ/Inscrição
     * Estadual.
     */
    private TextView lblDocumento, lblInscricao;

    private EditText edtCpf, edtCnpj, edtInscricao, edtRazaoSocial,
            edtNomeFantasia, edtSegmento, edtCep, edtLogradouro, edtNumero,
            edtComplemento, edtBairro, edtCidade, edtTelefone1, edtTelefone2,
            edtEmail;

    private Intent intent;
    private Bundle extras;

    /**
     * Id read from the "idCliente" extra; it is used both to load the record and to update it on
     * save.
     */
    private int clienteId;

    private ArrayAdapter<CharSequence> ufAdapter;

    private RecordService clienteDao = new RecordService();
    /**
     * Replaced in onCreate by the loaded record and used only to fill the form; saving builds a
     * separate Pedido.
     */
    private Pedido cliente = new Pedido();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.clientenovo_incluir_layout);

        rbFisica = (RadioButton) findViewById(R.id.rbtn_fisicaCli);
        rbJuridica = (RadioButton) findViewById(R.id.rbtn_juridicaCli);
        spnUf = (Spinner) findViewById(R.id.spn_ufCli);

        edtCnpj = (EditText) findViewById(R.id.edt_cnpj);
        // The CNPJ mask has 18 characters, the exact length the save check requires.
        edtCnpj.addTextChangedListener(MascaraTextWatcher.create(
                "##.###.###/####-##", edtCnpj));
        edtCnpj.setInputType(InputType.TYPE_CLASS_NUMBER);

        edtCpf = (EditText) findViewById(R.id.edt_cpf);
        // The CPF mask has 14 characters, the exact length the save check requires.
        edtCpf.addTextChangedListener(MascaraTextWatcher.create(
                "###.###.###-##", edtCpf));
        edtCpf.setInputType(InputType.TYPE_CLASS_NUMBER);

        edtInscricao = (EditText) findViewById(R.id.edt_inscrerg);
        edtRazaoSocial = (EditText) findViewById(R.id.edt_razSocCli);
        edtNomeFantasia = (EditText) findViewById(R.id.edt_nmFantCli);
        edtSegmento = (EditText) findViewById(R.id.edt_segAreaCli);
        edtCep = (EditText) findViewById(R.id.edt_cepCli);
        // The CEP mask has 9 characters, matching the save check that the length equals 9.
        edtCep.addTextChangedListener(MascaraTextWatcher.create(
                "#####-###", edtCep));
        edtCep.setInputType(InputType.TYPE_CLASS_NUMBER);

        edtLogradouro = (EditText) findViewById(R.id.edt_logrCli);
        edtComplemento = (EditText) findViewById(R.id.edt_complEndCli);
        edtNumero = (EditText) findViewById(R.id.edt_numEndCli);
        edtNumero.setInputType(InputType.TYPE_CLASS_NUMBER);

        edtBairro = (EditText) findViewById(R.id.edt_bairroCli);
        edtCidade = (EditText) findViewById(R.id.edt_cidadeCli);
        edtTelefone1 = (EditText) findViewById(R.id.edt_tel_1_Cli);
        // The phone mask "(###)####-####" has 14 characters; saving requires at least 14 for the
        // first phone and does not check the second.
        edtTelefone1.addTextChangedListener(MascaraTextWatcher.create(
                "(###)####-####", edtTelefone1));
        edtTelefone1.setInputType(InputType.TYPE_CLASS_NUMBER);

        edtTelefone2 = (EditText) findViewById(R.id.edt_tel_2_Cli);
        edtTelefone2.addTextChangedListener(MascaraTextWatcher.create(
                "(###)####-####", edtTelefone2));
        edtTelefone2.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtEmail = (EditText) findViewById(R.id.edt_emailCli);

        lblDocumento = (TextView) findViewById(R.id.txt_cnpjecpf);
        lblInscricao = (TextView) findViewById(R.id.txt_inscrerg);

        // Switching to a company shows the CNPJ field and hides and clears CPF. The shared
        // registration field is cleared because it holds a state registration here and an identity
        // number for a person.
        rbJuridica.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lblDocumento.setText("*CNPJ:");
                lblInscricao.setText("*Inscrição Estadual:");
                edtCnpj.setVisibility(View.VISIBLE);
                edtCnpj.setEnabled(true);
                // INVISIBLE keeps the hidden field's space in the layout, so the CPF and CNPJ
                // fields can share a position without the form shifting.
                edtCpf.setVisibility(View.INVISIBLE);
                edtCpf.setEnabled(false);
                edtCpf.setText("");
                edtInscricao.setText("");
            }
        });

        rbFisica.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Mirror of the company handler: shows CPF, then hides and clears CNPJ and the
                // shared registration field.
                lblDocumento.setText("*CPF:");
                lblInscricao.setText("*Identidade:");
                edtCpf.setVisibility(View.VISIBLE);
                edtCpf.setEnabled(true);
                edtCnpj.setVisibility(View.INVISIBLE);
                edtCnpj.setEnabled(false);
                edtCnpj.setText("");
                edtInscricao.setText("");
            }
        });

        rbFisica.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

            }
        });

        // The state list comes from the list_uf array resource, and onCreate and save both look up
        // states by position in this adapter.
        ufAdapter = ArrayAdapter.createFromResource(this, R.array.list_uf,
                android.R.layout.simple_spinner_item);

        ufAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnUf.setAdapter(ufAdapter);

        intent = getIntent();
        extras = intent.getExtras();
        // Reads the id with getInt, which yields 0 if the extra exists without that key.
        clienteId = extras.getInt("idCliente");

        cliente = clienteDao.findRecordById(clienteId, getApplicationContext());


        // Any person value other than "fisica", ignoring case, is shown as a company. Save writes
        // "Fisica" or "Juridica", which this check reads back correctly.
        if (cliente.getPessoa().equalsIgnoreCase("fisica")) {
            rbFisica.setChecked(true);
            edtCpf.setText(cliente.getCpf());
            edtInscricao.setText(cliente.getIdentidade());
            lblDocumento.setText("*CPF:");
            lblInscricao.setText("*Identidade:");
            edtCpf.setVisibility(View.VISIBLE);
            edtCpf.setEnabled(true);
            edtCnpj.setVisibility(View.INVISIBLE);
            edtCnpj.setEnabled(false);
        } else {
            rbJuridica.setChecked(true);
            edtCnpj.setText(cliente.getCnpj());
            edtInscricao.setText(cliente.getInscricao());
            lblDocumento.setText("*CNPJ:");
            lblInscricao.setText("*Inscrição Estadual:");
            edtCnpj.setVisibility(View.VISIBLE);
            edtCnpj.setEnabled(true);
            edtCpf.setVisibility(View.INVISIBLE);
            edtCpf.setEnabled(false);
        }
        edtRazaoSocial.setText(cliente.getNome());
        edtNomeFantasia.setText(cliente.getNomeFantasia());
        edtSegmento.setText(cliente.getSegmento());
        edtCep.setText(cliente.getCep());
        edtLogradouro.setText(cliente.getEndereco());
        // Appending "" turns the stored number into text for the field.
        edtNumero.setText(cliente.getNumero()+"");
        edtComplemento.setText(cliente.getComplemento());
        edtBairro.setText(cliente.getBairro());
        edtCidade.setText(cliente.getCidade());
        edtTelefone1.setText(cliente.getTelefone());
        edtTelefone2.setText(cliente.getCelular());
        edtEmail.setText(cliente.getEmail());
        // The UF is kept in the uf field, and save writes it back there.
        spnUf.setSelection(ufAdapter.getPosition(cliente.getUf()));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        // The shared main menu is inflated, and only the save item is explicitly shown and enabled
        // here.
        menu.findItem(R.id.salvar_menu).setVisible(true);
        menu.findItem(R.id.salvar_menu).setEnabled(true);

        return true;
    }

    /**
     * Back opens a confirmation dialog, and Ok leaves through onBackPressed. The method returns
     * true for every key, so no key press reaches the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Sair")
                    .setMessage(
                            "As alterações feitas não foram salvas, se sair desta tela as mesmas serão perdidas. Deseja continuar?")
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ClienteNovoAlterarActivity.this.onBackPressed();
                                }
                            }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();

                }
            });

            builder.show();
        }
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;

        switch (item.getItemId()) {

            case R.id.salvar_menu:
                try {
                    // Every check runs even after a failure, so the user sees all problems in one
                    // message.
                    Boolean erro = false;
                    Pedido cliente = new Pedido();
                    String menEx = "";

                    if (rbFisica.isChecked()) {
                        cliente.setPessoa("Fisica");
                    } else {
                        cliente.setPessoa("Juridica");
                    }

                    if (edtNomeFantasia.getText().length() > 0) {
                        cliente.setNomeFantasia(edtNomeFantasia.getText()
                                .toString());
                    } else {
                        menEx += "• Digite um Nome Fantasia \n";
                        erro = true;
                    }

                    // Requires at least the 14 characters of a fully masked phone, for example
                    // "(011)1234-5678".
                    if (edtTelefone1.getText().length() >= 14) {
                        cliente.setTelefone(edtTelefone1.getText().toString());
                    } else {
                        menEx += "• Digite um Telefone válido \n";
                        erro = true;
                    }

                    if (edtCep.getText().length() == 9) {

                        cliente.setCep(edtCep.getText().toString());
                    } else {
                        menEx += "• Digite um Cep válido\n";
                        erro = true;
                    }

                    // Only the fields for the selected person type are validated and stored, so a
                    // company record gets no CPF or identity number, and a person gets no CNPJ or
                    // state registration.
                    if (rbJuridica.isChecked()) {

                        if (edtCnpj.getText().length() == 18) {
                            cliente.setCnpj(edtCnpj.getText().toString());
                        } else {
                            menEx += "• Digite um CNPJ válido\n";
                            erro = true;
                        }

                        if (edtInscricao.getText().length() > 0) {

                            cliente.setInscricao(edtInscricao.getText()
                                    .toString());
                        } else {
                            menEx += "• Digite uma Inscrição Estadual válida\n";
                            erro = true;
                        }

                    }// fim juridica

                    if (rbFisica.isChecked()) {

                        if (edtCpf.getText().length() == 14) {
                            cliente.setCpf(edtCpf.getText().toString());
                        } else {
                            menEx += "• Digite um CPF Válido\n";
                            erro = true;
                        }

                        if (edtInscricao.getText().length() > 0) {
                            cliente.setIdentidade(edtInscricao.getText()
                                    .toString());
                        } else {
                            menEx += "• Digite uma Identidade válida\n";
                            erro = true;
                        }

                    }

                    if (edtBairro.getText().length() > 0) {
                        cliente.setBairro(edtBairro.getText().toString());
                    } else {
                        menEx += "• Digite um Bairro\n";
                        erro = true;
                    }

                    if (edtCidade.getText().length() > 0) {
                        cliente.setCidade(edtCidade.getText().toString());
                    } else {
                        menEx += "• Digite uma Cidade\n";
                        erro = true;
                    }

                    if (edtNumero.getText().length() > 0) {
                        // Parsing and re-formatting removes leading zeros, so "0012" is stored as
                        // "12". Text that is not an int, such as more than 10 digits, throws
                        // NumberFormatException, which the outer catch reports and nothing is
                        // saved.
                        cliente.setNumero(String.valueOf(Integer.parseInt(edtNumero.getText()
                                .toString())));
                    } else {
                        menEx += "• Digite um Número de endereço\n";
                        erro = true;
                    }

                    if (edtRazaoSocial.getText().length() > 0) {
                        cliente.setNome(edtRazaoSocial.getText()
                                .toString());
                    } else {
                        // This message has no trailing newline because it is the last one that can
                        // be added.
                        menEx += "• Digite uma Razão Social";
                        erro = true;
                    }

                    if (!erro) {

                        // These optional fields are copied only once all required checks pass, and
                        // they may be empty.
                        cliente.setSegmento(edtSegmento.getText().toString());
                        cliente.setCelular(edtTelefone2.getText().toString());
                        cliente.setEndereco(edtLogradouro.getText().toString());
                        cliente.setEmail(edtEmail.getText().toString());
                        cliente.setComplemento(edtComplemento.getText()
                                .toString());
                        // Every successful save sets the enviado flag to false.
                        cliente.setEnviado(false);

                        // The UF selected in the spinner is stored in uf, matching how
                        // onCreate reads it back.
                        cliente.setUf(String.valueOf(ufAdapter.getItem(spnUf.getSelectedItemPosition())));
                        // The record written is the fresh Pedido, carrying only this id and the
                        // fields set above, not values from the record loaded in onCreate.
                        cliente.setIdCliente(this.clienteId);
                        this.clienteDao.updateRecord(cliente, getApplicationContext());
                        // The success message uses the application context because the activity
                        // finishes immediately afterwards.
                        DialogUtil.showMessage(
                                "Cliente alterado com sucesso!",
                                getApplicationContext());
                        Log.i("Alteração de Cliente Novo", "alterou um Novo Cliente");
                        finish();
                    } else {
                        // Validation failures are shown with the activity context, and the screen
                        // stays open for correction.
                        DialogUtil.showMessage(menEx, ClienteNovoAlterarActivity.this);
                    }
                } catch (Exception ex) {
                    // Any exception during save, including the number parse, is reported here, and
                    // the activity stays open without saving.
                    DialogUtil.showError(ex, "Erro 'salvar menu' Cliente Novo",
                            getApplicationContext());
                }

                break;

            default:
                flag = super.onOptionsItemSelected(item);

        }
        return flag;
    }

}
