/*
 * Form that collects a new customer as a Pedido and saves it through RecordService. onCreate binds
 * the fields, attaches MascaraTextWatcher masks, and starts with CNPJ shown and CPF hidden. The
 * two radio buttons swap the labels and the active document field. Save from the menu checks the
 * required fields, collects every failure into one message, and only when nothing fails fills the
 * optional fields, stores the record and finishes. Back asks for confirmation before leaving
 * without saving.
 */
package com.cyvevel.makrovendas.activity.cliente;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.dao.RecordService;
import com.cyvevel.makrovendas.model.Pedido;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.util.MascaraTextWatcher;

public class ClienteNovoIncluirActivity extends Activity {

    /**
     * On save, pessoa depends only on radioFisica: "Fisica" when it is checked, otherwise
     * "Juridica".
     */
    private RadioButton radioFisica;
    private RadioButton radioJuridica;

    private Spinner spinnerUf;

    private TextView labelCnpjCpf;
    private TextView labelInscricao;

    private EditText editCpf;
    private EditText editCnpj;
    /**
     * This field is shared: it holds the Inscrição Estadual for Juridica and the Identidade for
     * Fisica, and it is cleared on every type switch.
     */
    private EditText editInscricao;
    private EditText editRazaoSocial;
    private EditText editNomeFantasia;
    private EditText editSegmento;
    private EditText editCep;
    private EditText editLogradouro;
    private EditText editNumero;
    private EditText editComplemento;
    private EditText editBairro;
    private EditText editCidade;
    private EditText editTelefone1;
    private EditText editTelefone2;
    private EditText editEmail;

    /**
     * Kept as a field so that save can read the text of the selected UF by position.
     */
    private ArrayAdapter<CharSequence> ufAdapter;

    private RecordService repository = new RecordService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.clientenovo_incluir_layout);

        radioFisica = (RadioButton) findViewById(R.id.rbtn_fisicaCli);
        radioJuridica = (RadioButton) findViewById(R.id.rbtn_juridicaCli);

        editCnpj = (EditText) findViewById(R.id.edt_cnpj);
        // The mask ##.###.###/####-## is 18 characters when complete, the exact length that save
        // requires for a CNPJ.
        editCnpj.addTextChangedListener(MascaraTextWatcher.criar("##.###.###/####-##", editCnpj));
        editCnpj.setInputType(InputType.TYPE_CLASS_NUMBER);

        editCpf = (EditText) findViewById(R.id.edt_cpf);
        // The mask ###.###.###-## is 14 characters when complete, the length that save requires
        // for a CPF.
        editCpf.addTextChangedListener(MascaraTextWatcher.criar("###.###.###-##", editCpf));
        editCpf.setEnabled(false);
        // CPF starts disabled and INVISIBLE. INVISIBLE still reserves the field's space in the
        // layout.
        editCpf.setVisibility(View.INVISIBLE);
        editCpf.setInputType(InputType.TYPE_CLASS_NUMBER);

        editInscricao = (EditText) findViewById(R.id.edt_inscrerg);

        editRazaoSocial = (EditText) findViewById(R.id.edt_razSocCli);
        editNomeFantasia = (EditText) findViewById(R.id.edt_nmFantCli);
        editSegmento = (EditText) findViewById(R.id.edt_segAreaCli);

        editCep = (EditText) findViewById(R.id.edt_cepCli);
        // The mask #####-### gives 9 characters, for example "12345-678", the exact CEP length
        // that save accepts.
        editCep.addTextChangedListener(MascaraTextWatcher.criar("#####-###", editCep));
        editCep.setInputType(InputType.TYPE_CLASS_NUMBER);

        editLogradouro = (EditText) findViewById(R.id.edt_logrCli);
        editComplemento = (EditText) findViewById(R.id.edt_complEndCli);
        editNumero = (EditText) findViewById(R.id.edt_numEndCli);
        editNumero.setInputType(InputType.TYPE_CLASS_NUMBER);

        editBairro = (EditText) findViewById(R.id.edt_bairroCli);
        editCidade = (EditText) findViewById(R.id.edt_cidadeCli);

        editTelefone1 = (EditText) findViewById(R.id.edt_tel_1_Cli);
        // Both phone masks produce 14 characters for a complete (###)####-####. Only the first
        // phone is checked on save.
        editTelefone1.addTextChangedListener(MascaraTextWatcher.criar("(###)####-####", editTelefone1));
        editTelefone1.setInputType(InputType.TYPE_CLASS_NUMBER);

        editTelefone2 = (EditText) findViewById(R.id.edt_tel_2_Cli);
        editTelefone2.addTextChangedListener(MascaraTextWatcher.criar("(###)####-####", editTelefone2));
        editTelefone2.setInputType(InputType.TYPE_CLASS_NUMBER);

        editEmail = (EditText) findViewById(R.id.edt_emailCli);

        spinnerUf = (Spinner) findViewById(R.id.spn_ufCli);

        labelCnpjCpf = (TextView) findViewById(R.id.txt_cnpjecpf);
        labelInscricao = (TextView) findViewById(R.id.txt_inscrerg);

        radioJuridica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                labelCnpjCpf.setText("*CNPJ:");
                labelInscricao.setText("*Inscrição Estadual:");

                editCnpj.setVisibility(View.VISIBLE);
                editCnpj.setEnabled(true);

                editCpf.setVisibility(View.INVISIBLE);
                editCpf.setEnabled(false);
                // Clearing the hidden document field and the shared inscrição field stops a value
                // typed for one person type from being saved under the other.
                editCpf.setText("");
                editInscricao.setText("");
            }
        });

        radioFisica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelCnpjCpf.setText("*CPF:");
                labelInscricao.setText("*Identidade:");

                editCpf.setVisibility(View.VISIBLE);
                editCpf.setEnabled(true);

                editCnpj.setVisibility(View.INVISIBLE);
                editCnpj.setEnabled(false);
                editCnpj.setText("");
                editInscricao.setText("");
            }
        });

        // The UF choices come from the list_uf array resource.
        ufAdapter = ArrayAdapter.createFromResource(this, R.array.list_uf, android.R.layout.simple_spinner_item);
        ufAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUf.setAdapter(ufAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.main, menu);

        // Turns on the save item of the shared main menu for this screen.
        menu.findItem(R.id.salvar_menu).setVisible(true);
        menu.findItem(R.id.salvar_menu).setEnabled(true);

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always opens this dialog. Only Ok leaves, by calling onBackPressed directly, which
        // does not pass through onKeyDown again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Cancelar").setMessage("Cliente não foi salvo, deseja continuar?").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

        // Returning true for back stops the default handling that would close the screen; all
        // other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = true;
        switch (item.getItemId()) {

            case R.id.salvar_menu:
                try {
                    // Every check runs even after an earlier one fails, so msg lists all problems
                    // at once. Each bullet ends in a newline except the last one, for razão
                    // social.
                    Boolean hasError = false;
                    String msg = "";
                    Pedido pedido = new Pedido();

                    if (radioFisica.isChecked()) {
                        pedido.setPessoa("Fisica");
                    } else {
                        pedido.setPessoa("Juridica");
                    }


                    // Validando Campos

                    if (editNomeFantasia.getText().length() > 0) {
                        pedido.setNomeFantasia(editNomeFantasia.getText().toString());
                    } else {
                        msg = msg + "" + "• Digite um Nome Fantasia ".concat("\n");
                        hasError = true;
                    }

                    // Uses >= rather than ==, so any length of at least 14, the length of a full
                    // (###)####-####, is accepted.
                    if (editTelefone1.getText().length() >= 14) {
                        pedido.setTelefone(editTelefone1.getText().toString());
                    } else {
                        msg = msg + "• Digite um Telefone válido ".concat("\n");
                        hasError = true;
                    }

                    if (editCep.getText().length() == 9) {
                        pedido.setCep(editCep.getText().toString());
                    } else {
                        msg = msg + "• Digite um Cep válido".concat("\n");
                        hasError = true;
                    }


                    if (radioJuridica.isChecked()) {
                        // CNPJ and inscrição are checked only when radioJuridica is checked; CPF
                        // and identidade only when radioFisica is checked.
                        if (editCnpj.getText().length() == 18) {
                            pedido.setCnpj(editCnpj.getText().toString());
                        } else {
                            msg = msg + "• Digite um CNPJ válido".concat("\n");
                            hasError = true;
                        }

                        if (editInscricao.getText().length() > 0) {
                            pedido.setInscricao(editInscricao.getText().toString());
                        } else {
                            msg = msg + "• Digite uma Inscrição Estadual válida".concat("\n");
                            hasError = true;
                        }
                    }

                    if (radioFisica.isChecked()) {
                        if (editCpf.getText().length() == 14) {
                            pedido.setCpf(editCpf.getText().toString());
                        } else {
                            msg = msg + "• Digite um CPF válido".concat("\n");
                            hasError = true;
                        }
                        if (editInscricao.getText().length() > 0) {
                            pedido.setIdentidade(editInscricao.getText().toString());
                        } else {
                            msg = msg + "• Digite uma Identidade válida".concat("\n");
                            hasError = true;
                        }
                    }


                    if (editBairro.getText().length() > 0) {
                        pedido.setBairro(editBairro.getText().toString());
                    } else {
                        msg = msg + "• Digite um Bairro".concat("\n");
                        hasError = true;
                    }

                    if (editCidade.getText().length() > 0) {
                        pedido.setCidade(editCidade.getText().toString());
                    } else {
                        msg = msg + "• Digite uma Cidade".concat("\n");
                        hasError = true;
                    }

                    if (editNumero.getText().length() > 0) {
                        // Parsing through Integer drops leading zeros, so "007" is stored as "7".
                        // Text beyond int range, such as "99999999999", throws
                        // NumberFormatException, which the catch below reports.
                        pedido.setNumero(String.valueOf(Integer.parseInt(editNumero.getText().toString())));
                    } else {
                        msg = msg + "• Digite um Número de endereço".concat("\n");
                        hasError = true;
                    }

                    if (editRazaoSocial.getText().length() > 0) {
                        pedido.setNome(editRazaoSocial.getText().toString());
                    } else {
                        msg = msg + "• Digite uma Razão Social";
                        hasError = true;
                    }

                    // Optional fields are copied only after every required check has passed.
                    // segmento, celular, logradouro, e-mail and complemento may be empty.
                    if (!hasError) {
                        pedido.setSegmento(editSegmento.getText().toString());
                        pedido.setCelular(editTelefone2.getText().toString());
                        pedido.setEndereco(editLogradouro.getText().toString());
                        pedido.setEmail(editEmail.getText().toString());
                        pedido.setComplemento(editComplemento.getText().toString());
                        // New records start as not sent; enviarProposta in
                        // ClienteNovoGerenciarActivity sets the flag after the user confirms the
                        // e-mail.
                        pedido.setEnviado(false);
                        // Stores the UF as the text of the selected spinner entry.
                        pedido.setUf(String.valueOf(ufAdapter.getItem(spinnerUf.getSelectedItemPosition())));
                        repository.saveRecord(pedido, getApplicationContext());
                        DialogUtil.showMessage("Cliente incluído com sucesso!", getApplicationContext());
                        Log.i("Inclusão de Cliente Novo", "salvou um Novo Cliente");
                        // Closing the form returns to the manager screen, whose onResume reloads
                        // the list and so shows the new record.
                        finish();
                    } else {
                        DialogUtil.showMessage(msg, ClienteNovoIncluirActivity.this);
                    }
                } catch (Exception e) {
                    // Any exception, including the number parse above, shows an error and leaves
                    // the form open with its input intact.
                    DialogUtil.showError(e, "Não foi possível salvar o Cliente.", this);
                }
                break;

            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }
        return retorno;
    }
}
