/*
 * Creates or edits a price key, a Venda record that links a client code, a goods code, a discount
 * and an opening/validity date range. onCreate either loads an existing key (when the intent
 * carries a non-zero "codigoChave") or fills defaults for a new one, then wires lookup listeners
 * and the date buttons. The date range lives in static fields shared with the static
 * DatePickerFragment, which checks each picked date against today and the other end of the range.
 * Saving from the options menu validates the form, builds a fresh Venda and hands it to
 * PricePolicyService before finishing.
 */
package com.cyvevel.makrovendas.activity.chavepreco;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.dao.PricePolicyService;
import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.activity.cliente.ClienteGerenciarActivity;
import com.cyvevel.makrovendas.activity.mercadoria.MercadoriaGerenciarActivity;
import com.cyvevel.makrovendas.dao2.ClienteDao;
import com.cyvevel.makrovendas.dao2.MercadoriaDao;
import com.cyvevel.makrovendas.dao2.VendedorDao;
import com.cyvevel.makrovendas.model.Venda;
import com.cyvevel.makrovendas.model.Cliente;
import com.cyvevel.makrovendas.model.Product;
import com.cyvevel.makrovendas.model.Refund;
import com.cyvevel.makrovendas.util.DateUtils;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.util.MascaraTextWatcher;

import java.text.ParseException;
import java.util.Date;

public class ChavePrecoIncluirActivity extends Activity {

    /**
     * Both date buttons are static so the static nested DatePickerFragment can update their text;
     * each onCreate rebinds them to the newest screen's views.
     */
    private static Button btnAbertura;
    private static Button btnValidade;
    private TextView situacaoText;
    private TextView chaveText;
    private TextView codigoText;
    private EditText descontoEdit;
    private EditText codMercadoriaEdit;
    private EditText codClienteEdit;
    private TextView nomeClienteText;
    private TextView nomeMercadoriaText;
    private Intent intentNavegacao;

    /**
     * Key code from the launching intent; 0 means a new key, which changes both the back-key
     * prompt and which service call the save uses.
     */
    private long codigoChave;

    // 0 = data de abertura, 1 = data de validade
    private static int pickerMode = 0;
    /**
     * Static so the picker fragment can read and write the range; onDateSet keeps dataAbertura <=
     * dataValidade and both >= dataAtual.
     */
    private static Date dataAbertura;
    private static Date dataValidade;
    /**
     * Today with the time of day stripped by a format/parse round trip in onCreate, so comparisons
     * in onDateSet work per day.
     */
    private static Date dataAtual;

    private long codigoAnterior;
    private long codigoAtual;

    private PricePolicyService chavePrecoService = new PricePolicyService();

    /**
     * Loaded record when editing; stays null for a new key, which onCreateOptionsMenu checks
     * before reading its origin.
     */
    private Venda chavePreco;

    /**
     * pickerMode must be set before the fragment is shown, because both onCreateDialog and
     * onDateSet read it to pick which date to edit.
     */
    public void showDatePickerAbertura() {
        pickerMode = 0;
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Fills the form from the stored record and locks every field when its origin is "MAKRO". It
     * reads the views, so it must run after they are bound in onCreate.
     */
    public void loadChavePreco(long codigo) {
        chavePreco = new PricePolicyService().findPriceRuleById(codigo, getApplicationContext());
        // The stored total becomes digits only for the "##.##" masked field: 12.5 gives 125.0,
        // then 1.25, text "1.25", then "125"; a total of 10 gives 100.0, then 1.0, so "10".
        double dDesconto = chavePreco.getTotal() * 10;
        String desconto = ((dDesconto / 100) + "").replace(".", "");

        descontoEdit.setText(desconto);
        // A code of 0 or less leaves the client and goods fields empty, matching keys saved
        // without them.
        if (chavePreco.getIdCliente() > 0) {
            codClienteEdit.setText(chavePreco.getIdCliente() + "");
            nomeClienteText.setText(chavePreco.getCliente().getNome());
        }
        if (chavePreco.getIdVendedor() > 0) {
            codMercadoriaEdit.setText(chavePreco.getIdVendedor() + "");
            nomeMercadoriaText.setText(chavePreco.getMercadoria().getDescription());
        }

        // The loaded range seeds the static fields so the pickers open on, and validate against,
        // the stored dates rather than today.
        dataAbertura = chavePreco.getDataEmissao();
        dataValidade = chavePreco.getDataEntrega();
        btnAbertura.setText(DateUtils.formatDate(chavePreco.getDataEmissao()));
        btnValidade.setText(DateUtils.formatDate(chavePreco.getDataEntrega()));
        chaveText.setText(chavePreco.getObservacao());
        codigoText.setText(codigo + "");
        // "MAKRO" keys are the ones saved without a client or goods code; their fields are
        // disabled here and the save menu item is disabled in onCreateOptionsMenu.
        if (chavePreco.getNumero().equalsIgnoreCase("MAKRO")) {
            codMercadoriaEdit.setEnabled(false);
            codClienteEdit.setEnabled(false);
            descontoEdit.setEnabled(false);
            btnAbertura.setEnabled(false);
            btnValidade.setEnabled(false);
            chaveText.setEnabled(false);
            codigoText.setEnabled(false);
        }
    }

    public void showDatePickerValidade() {
        pickerMode = 1;
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");

    }

    /**
     * Static, so it reaches the activity's date state only through the static fields above, not
     * through an activity instance.
     */
    public static class DatePickerFragment extends android.app.DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Opens on the date currently held for the end being edited, chosen by pickerMode.
            int year = DateUtils.getYear(pickerMode == 0 ? dataAbertura : dataValidade);
            int month = DateUtils.getMonth(pickerMode == 0 ? dataAbertura : dataValidade);
            int day = DateUtils.getDayOfMonth(pickerMode == 0 ? dataAbertura : dataValidade);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            try {
                // Formatting and reparsing drops the time of day, so the result compares per day
                // with dataAtual, which was normalised the same way.
                Date d = DateUtils.parseDate(DateUtils.formatDate(DateUtils.buildDate(year, month, day)));
                // Checks run in order: no day before today, then the opening date may not pass
                // validity, or validity may not fall before opening. For example, with today and
                // opening on the 10th and validity on the 15th, picking the 20th as opening is
                // refused, while picking it as validity is accepted.
                if (d.getTime() >= dataAtual.getTime()) {
                    if (pickerMode == 0)
                        if (d.getTime() <= dataValidade.getTime()) {
                            dataAbertura = d;
                            btnAbertura.setText(DateUtils.formatDate(dataAbertura));
                        } else {
                            DialogUtil.showMessage("A data de abertura não pode ser maior que a data de validade", this.getActivity());
                        }
                    else {
                        if (d.getTime() >= dataAbertura.getTime()) {
                            dataValidade = d;
                            btnValidade.setText(DateUtils.formatDate(d));
                        } else {
                            DialogUtil.showMessage("A data de validade não pode ser menor que a data de abertura", this.getActivity());
                        }
                    }
                } else {
                    DialogUtil.showMessage("A data não pode ser menor que a data atual", this.getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The branch follows resultCode, not requestCode: resultCode 1 fills the client fields, and
     * any other result that carries data fills the goods fields. A missing code extra shows as
     * "0".
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null)
            if (resultCode == 1) {
                codClienteEdit.setText("" + data.getLongExtra("codCliente", 0));
                nomeClienteText.setText(data.getStringExtra("NomeCliente"));

            } else {
                codMercadoriaEdit.setText("" + data.getLongExtra("codMercadoria", 0));
                nomeMercadoriaText.setText(data.getStringExtra("NomeMercadoria"));
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chave_preco_incluir_layout);

        // Views must be bound before loadChavePreco or the new-key defaults below, which write
        // into them.
        btnAbertura = (Button) findViewById(R.id.btnData_Abertura);
        btnValidade = (Button) findViewById(R.id.btnData_Validade);
        situacaoText = (TextView) findViewById(R.id.txtSituacao);
        chaveText = (TextView) findViewById(R.id.txtChave);
        codigoText = (TextView) findViewById(R.id.txtCodigo);
        descontoEdit = (EditText) findViewById(R.id.edtDesconto_Liberado);
        descontoEdit.addTextChangedListener(MascaraTextWatcher.insert("##.##", descontoEdit));
        descontoEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codClienteEdit = (EditText) findViewById(R.id.edtext_codCliente);
        nomeClienteText = (TextView) findViewById(R.id.textV_NomeCliente);
        codMercadoriaEdit = (EditText) findViewById(R.id.edtext_codMerca);
        nomeMercadoriaText = (TextView) findViewById(R.id.textV_NomeMercadoria);
        try {
            // If today cannot be normalised the screen shows a message and finishes, since every
            // date check needs dataAtual.
            dataAtual = DateUtils.parseDate(DateUtils.formatDate(MainActivity.agora));
        } catch (ParseException e) {
            e.printStackTrace();
            DialogUtil.showMessage("Não foi possivel carregar a tela", ChavePrecoIncluirActivity.this);
            finish();
        }

        intentNavegacao = getIntent();
        codigoChave = intentNavegacao.getLongExtra("codigoChave", 0);
        if (codigoChave != 0) {
            loadChavePreco(codigoChave);
        } else {
            codigoAtual = 0;
            codigoAnterior = 0;
            // A new key starts with opening and validity both on today, so the first picks must
            // stay on or after today and keep the range ordered.
            dataAbertura = dataValidade = dataAtual;

            String date = DateUtils.formatDate(dataAtual);
            btnAbertura.setText(date);
            btnValidade.setText(date);

            // The code suggested for a new key is the highest stored code plus one (countPriceRules
            // returns getLastCode). For example, keys 4 and 7 give 8.
            codigoText.setText((chavePrecoService.countPriceRules(getApplicationContext()) + 1) + "");
            VendedorDao dvendedor = VendedorDao.getInstance(ChavePrecoIncluirActivity.this);
            // The key text of a new record is filled from the seller record's reason value.
            Refund vendedor = dvendedor.buscarVendedorSQLite();
            chaveText.setText(vendedor.getReason());

            btnAbertura.setText(DateUtils.formatDate(dataAtual));
            btnValidade.setText(DateUtils.formatDate(dataAtual));
        }
        codClienteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Runs when the field loses focus with text in it. Text that is not a number leaves
            // the code at 0 for the lookup, and an unknown code opens the client manager with
            // request code 1 so the user can pick one.
            public void onFocusChange(View v, boolean hasFocus) {
                if (!codClienteEdit.getText().toString().equalsIgnoreCase("") && !hasFocus) {
                    long codigo = 0;
                    try {
                        codigo = Long.parseLong(codClienteEdit.getText().toString());
                    } catch (Exception e) {
                    }
                    ClienteDao clienteDao = ClienteDao.getInstance(v.getContext());
                    Cliente cliente = clienteDao.findById(codigo);
                    if (cliente != null) {

                        nomeClienteText.setText(cliente.getNome());
                    } else {
                        intentNavegacao = new Intent(getApplication(),
                                ClienteGerenciarActivity.class);
                        intentNavegacao.putExtra("valor", 1);

                        startActivityForResult(intentNavegacao, 1);
                    }
                }
            }
        });

        // A long press opens the client manager directly; returning true marks the press as
        // handled.
        codClienteEdit.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                intentNavegacao = new Intent(getApplication(),
                        ClienteGerenciarActivity.class);
                intentNavegacao.putExtra("valor", 1);

                startActivityForResult(intentNavegacao, 1);
                return true;
            }
        });

        codMercadoriaEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Same lookup as the client field, against MercadoriaDao, opening the goods manager
            // with request code 2 when nothing is found.
            public void onFocusChange(View v, boolean hasFocus) {
                if (!codMercadoriaEdit.getText().toString().equalsIgnoreCase("") && !hasFocus) {
                    long codigo = 0;
                    try {
                        codigo = Long.parseLong(codMercadoriaEdit.getText().toString());
                    } catch (Exception e) {
                    }
                    MercadoriaDao mercadoriaDao = MercadoriaDao.getInstance(v.getContext());
                    Product mercadoria = mercadoriaDao.findById(codigo);

                    if (mercadoria != null) {
                        nomeMercadoriaText.setText(mercadoria.getDescription());
                    } else {
                        intentNavegacao = new Intent(getApplication(),
                                MercadoriaGerenciarActivity.class);
                        intentNavegacao.putExtra("valor", 1);

                        startActivityForResult(intentNavegacao, 2);
                    }
                }
            }

        });


        codMercadoriaEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                intentNavegacao = new Intent(getApplication(),
                        MercadoriaGerenciarActivity.class);
                intentNavegacao.putExtra("valor", 1);

                startActivityForResult(intentNavegacao, 2);

                return true;
            }
        });

        btnAbertura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerAbertura();
            }
        });

        btnValidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerValidade();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);

        menu.findItem(R.id.salvar_menu).setVisible(true);
        menu.findItem(R.id.salvar_menu).setEnabled(true);

        if (chavePreco != null && chavePreco.getNumero().equalsIgnoreCase("MAKRO"))
            menu.findItem(R.id.salvar_menu).setEnabled(false);

        return true;
    }

    /**
     * Every key is reported as handled. Back on an unsaved new key asks for confirmation first,
     * while back on an existing key leaves at once.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (codigoChave == 0) {
                AlertDialog.Builder alerta = new AlertDialog.Builder(this);
                alerta.setTitle("Cancelar")
                        .setMessage("Chave de preço não foi salvo, deseja continuar?")
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        onBackPressed();
                                    }
                                })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                alerta.show();
            } else {
                onBackPressed();
            }
        }

        return true;
    }

    /**
     * Builds a new Venda from the form instead of changing the loaded one, collects every
     * validation message before deciding, and keeps the screen open with those messages when any
     * check fails.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        String mensagem = "";
        switch (item.getItemId()) {

            case R.id.salvar_menu:
                try {
                    Boolean ocorreuErro = false;

                    Venda chavePreco = new Venda();

                    // The button texts hold the selected dates in DateUtils.formatDate form, so
                    // parsing them recovers the range; a parse failure goes to the catch block.
                    chavePreco.setDataEmissao(DateUtils.parseDate(btnAbertura.getText().toString()));
                    chavePreco.setDataEntrega(DateUtils.parseDate(btnValidade.getText().toString()));

                    String origem = "";

                    // Coordenadores e desenvolvedores destas empresas podem salvar sem cliente ou mercadoria
                    if (MainActivity.empresa.getCnpj().equalsIgnoreCase("10.478.025/0001-59") || MainActivity.empresa.getCnpj().equalsIgnoreCase("20.644.078/0001-56")) {
                        if (MainActivity.licenca.getTypeCode() == 100 && (MainActivity.licenca.getFantasyName().equalsIgnoreCase("COORDENADOR") || MainActivity.licenca.getFantasyName().equalsIgnoreCase("DESENVOLVEDOR"))) {
                            if (codClienteEdit.getText().toString().equals("0") || codClienteEdit.getText().toString().equals("")) {
                                chavePreco.setIdCliente(0);
                            } else {
                                long clienteID = Long.parseLong(codClienteEdit.getText().toString());
                                chavePreco.setIdCliente(clienteID);
                            }
                            if (codMercadoriaEdit.getText().toString().equals("0") || codMercadoriaEdit.getText().toString().equals("")) {
                                chavePreco.setIdVendedor(0);
                            } else {

                                long produtoID = Long.parseLong(codMercadoriaEdit.getText().toString());
                                chavePreco.setIdVendedor(produtoID);
                            }

                            // Such a key gets origin "MAKRO" when either code is missing, and
                            // "PALM" only when both are given; "MAKRO" keys come back read-only in
                            // loadChavePreco.
                            origem = (codClienteEdit.getText().toString().equals("0") || codClienteEdit.getText().toString().equals("")) || (codMercadoriaEdit.getText().toString().equals("0") || codMercadoriaEdit.getText().toString().equals("")) ? "MAKRO" : "PALM";

                        } else {
                            // Other users must give both codes: each empty or "0" field adds a
                            // bullet line to the message and marks an error.
                            origem = "PALM";
                            if (codClienteEdit.getText().toString().equals("0") || codClienteEdit.getText().toString().equals("")) {
                                mensagem += "• Digite o código do cliente \n";
                                ocorreuErro = true;
                            } else {
                                long clienteID = Long.parseLong(codClienteEdit.getText().toString());
                                chavePreco.setIdCliente(clienteID);
                            }

                            if (codMercadoriaEdit.getText().toString().equals("0") || codMercadoriaEdit.getText().toString().equals("")) {
                                mensagem += "• Digite o código da mercadoria\n";
                                ocorreuErro = true;
                            } else {

                                long produtoID = Long.parseLong(codMercadoriaEdit.getText().toString());
                                chavePreco.setIdVendedor(produtoID);

                            }
                        }
                    } else {
                        origem = "PALM";
                        if (codClienteEdit.getText().toString().equals("0") || codClienteEdit.getText().toString().equals("")) {
                            mensagem += "• Digite o código do cliente \n";
                            ocorreuErro = true;
                        } else {
                            long clienteID = Long.parseLong(codClienteEdit.getText().toString());
                            chavePreco.setIdCliente(clienteID);
                        }

                        if (codMercadoriaEdit.getText().toString().equals("0") || codMercadoriaEdit.getText().toString().equals("")) {
                            mensagem += "• Digite o código da mercadoria\n";
                            ocorreuErro = true;
                        } else {

                            long produtoID = Long.parseLong(codMercadoriaEdit.getText().toString());
                            chavePreco.setIdVendedor(produtoID);

                        }
                    }

                    // The discount text is parsed as a double; empty, zero or negative adds the
                    // discount message, and non-numeric text throws into the catch block.
                    if (!descontoEdit.getText().toString().equals("")) {
                        Double desconto = Double.parseDouble(descontoEdit.getText() + "");
                        chavePreco.setTotal(desconto);
                        if (desconto <= 0) {
                            mensagem += "• Digite um Desconto\n";
                            ocorreuErro = true;
                        }
                    } else {
                        mensagem += "• Digite um Desconto\n";
                        ocorreuErro = true;
                    }

                    chavePreco.setObservacao(chaveText.getText().toString());
                    // The status text is stored first and then replaced by origem on the next line
                    // but one, so the saved number field holds "MAKRO" or "PALM".
                    chavePreco.setNumero(situacaoText.getText().toString());
                    // The code shown on screen, the suggested next code for a new key or the
                    // loaded code, is parsed as an int for the record.
                    chavePreco.setCodigo(Integer.parseInt(codigoText.getText().toString()));
                    chavePreco.setNumero(origem);
                    if (!ocorreuErro) {
                        // A new key goes to logPriceRuleInclusion; an existing one passes the
                        // built record to deletePriceRule. Either way the screen finishes after
                        // the success message.
                        if (codigoChave == 0) {
                            chavePrecoService.logPriceRuleInclusion(chavePreco, getApplicationContext());
                            DialogUtil.showMessage("Chave de preço incluído com sucesso!", getApplicationContext());
                            Log.i("Inclusão de Chave de Preço Novo", "salvou uma Nova Chave de Preço");
                        } else {
                            chavePrecoService.deletePriceRule(chavePreco, getApplicationContext());
                            DialogUtil.showMessage("Chave de preço alterada com sucesso!", getApplicationContext());
                            Log.i("Atualizacao de Chave de Preço Novo", "atualizou uma Nova Chave de Preço");
                        }
                        finish();
                    } else {
                        DialogUtil.showMessage(mensagem, ChavePrecoIncluirActivity.this);
                    }
                } catch (Exception ex) {
                    DialogUtil.showError(ex, "Não foi possível salvar a Chave de Preço.", ChavePrecoIncluirActivity.this);
                }
                return true;

        }

        // Menu items other than save are reported as handled without any action.
        return true;
    }
}
