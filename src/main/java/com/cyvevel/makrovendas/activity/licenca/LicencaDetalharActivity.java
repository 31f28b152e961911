/*
 * Shows one licence record, stored in a Customer, lets the user edit it according to the logged
 * user's role, and sends the changes to the server. onCreate loads the record by codLicenca, and
 * showLicenca fills the views, looks up the logged user and builds the spinners. Sending runs a
 * chain of async tasks that report back through TaskCallback. ConnectTask reports code 19, which
 * copies the edits into licenca and starts LicenseUpdateTask. That reports code 25, which starts
 * LogInsertTask, and its code 1 closes the shared connection and finishes the screen.
 */
package com.cyvevel.makrovendas.activity.licenca;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.dao2.ConnectionFactory;
import com.cyvevel.makrovendas.dao2.LicencaDao;
import com.cyvevel.makrovendas.model.Customer;
import com.cyvevel.makrovendas.sync.ConnectTask;
import com.cyvevel.makrovendas.sync.LicenseUpdateTask;
import com.cyvevel.makrovendas.sync.LogInsertTask;
import com.cyvevel.makrovendas.sync.TaskCallback;
import com.cyvevel.makrovendas.util.AtualizacaoChecker;
import com.cyvevel.makrovendas.util.DateUtils;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.sync.util.NetworkUtils;
import com.cyvevel.makrovendas.util.SessionUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class LicencaDetalharActivity extends FragmentActivity implements TaskCallback {

    /**
     * Comes from the "codLicenca" Intent extra; 0 means no code was passed, and licenca stays
     * null.
     */
    long codLicenca;
    Customer licenca;
    /**
     * Looked up by MainActivity.deviceId in showLicenca. Its fantasy name (supervisor,
     * desenvolvedor, ...) decides which fields can be edited and how a duplicate seller code is
     * handled.
     */
    Customer usuarioLogado;
    TextView dataInicioText;
    TextView modeloText;
    TextView fabricanteText;
    EditText msgEdit;
    EditText observacaoEdit;
    EditText empresaEdit;
    TextView idText;
    TextView codLicencaText;
    TextView versaoText;
    EditText urlEdit;
    EditText urlLocalEdit;
    EditText codVendedorEdit;
    Spinner situacaoSpinner;
    Spinner tipoUsuarioSpinner;

    /**
     * Set by onConnectionMessage when ConnectTask opens it, reused by the update and log tasks,
     * and closed when code 1 arrives.
     */
    Connection connection;
    /**
     * Written by checkVendedorCodigo just before the send decision reads it.
     */
    Boolean vendedorExists;

    /**
     * Built by sendLicenca and passed to LogInsertTask at code 25.
     */
    String logText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.licenca_detalhar_layout);

        this.codLicenca = getIntent().getLongExtra("codLicenca", 0);

        if (codLicenca != 0) {
            this.licenca = LicencaDao.getInstance(this).findByCodigo(codLicenca);
        }

        this.dataInicioText = (TextView) findViewById(R.id.txtL_det_dataInicio);
        this.modeloText = (TextView) findViewById(R.id.txtL_det_modelo);
        this.fabricanteText = (TextView) findViewById(R.id.txtL_det_fabricante);
        this.observacaoEdit = (EditText) findViewById(R.id.txtL_det_observacao);
        this.msgEdit = (EditText) findViewById(R.id.txtL_det_msg);
        this.idText = (TextView) findViewById(R.id.txtL_det_id);
        this.empresaEdit = (EditText) findViewById(R.id.txtL_det_empresa);
        this.codLicencaText = (TextView) findViewById(R.id.txtL_det_codLicenca);
        this.situacaoSpinner = (Spinner) findViewById(R.id.txtL_det_spnSituacao);
        this.tipoUsuarioSpinner = (Spinner) findViewById(R.id.txtL_det_spnTipoUsuario);
        this.urlEdit = (EditText) findViewById(R.id.txtL_det_url);
        this.urlLocalEdit = (EditText) findViewById(R.id.txtL_det_url_local);
        this.codVendedorEdit = (EditText) findViewById(R.id.txtL_det_codVendedor);
        this.versaoText = (TextView) findViewById(R.id.txtL_det_versao);

        // When no record was found, showLicenca is skipped, so the role lookup and spinner setup
        // never run.
        if (licenca != null) {
            showLicenca(licenca);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem confirmMenuItem;

        // Item id 1 is the value matched by case 1 in onOptionsItemSelected.
        confirmMenuItem = menu.add(Menu.NONE, 1, Menu.NONE, "Enviar");
        confirmMenuItem.setIcon(android.R.drawable.ic_menu_send);
        confirmMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {

            case 1:
                AlertDialog.Builder ab = new AlertDialog.Builder(this);
                ab.setTitle("Enviar Licença?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                                AlertDialog.Builder builder = new AlertDialog.Builder(LicencaDetalharActivity.this);

                                // Sending goes ahead only with the GPS provider enabled. The log
                                // step later reads latitude and longitude from AtualizacaoChecker.
                                if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                                    // Must run before the role branches because it sets
                                    // vendedorExists. A logged user who is neither supervisor nor
                                    // desenvolvedor, on a licence that is not coordenador, falls
                                    // through both branches and nothing is sent.
                                    checkVendedorCodigo();

                                    // Supervisors (or coordinator licences) may not send a duplicated seller code
                                    if (usuarioLogado.getFantasyName().equalsIgnoreCase("supervisor") || licenca.getFantasyName().equalsIgnoreCase("coordenador")) {

                                        if (!vendedorExists) {

                                            sendLicenca();

                                        } else {
                                            DialogUtil.showMessage("Ja existe licença com esse código", LicencaDetalharActivity.this);
                                        }

                                    } else if (usuarioLogado.getFantasyName().equalsIgnoreCase("DESENVOLVEDOR")) {

                                        // Developers may override a duplicate code: with no match
                                        // the licence is sent at once, otherwise a confirmation
                                        // dialog decides.
                                        if (!vendedorExists) {

                                            sendLicenca();

                                        } else {

                                            builder.setTitle("Conflito")
                                                    .setMessage("Já existe esse código de vendedor, Deseja Continuar?")
                                                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {

                                                            sendLicenca();

                                                        }
                                                    })
                                                    .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .show();

                                        }
                                    }
                                } else {

                                    // Not cancelable, so the user must pick a button. "Ativar"
                                    // only opens the location settings and does not resend, so
                                    // Enviar must be tapped again afterwards.
                                    builder.setMessage("Seu sistema de GPS está desativado, você precisa ativa-lo")
                                            .setTitle("GPS Desativado")
                                            .setCancelable(false)
                                            .setPositiveButton("Ativar", new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                }
                                            })
                                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    dialog.cancel();
                                                }
                                            })
                                            .show();
                                }
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                ab.show();

                return true;
        }

        // Any item other than the send action goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps Customer fields onto the licence views: id to codLicencaText, name to idText, city to
     * fabricanteText, neighborhood to modeloText, state to versao, street to message, number to
     * observation, phone to company, document and zipCode to the two URLs, typeCode to the seller
     * code.
     */
    public void showLicenca(Customer l) {


        if (l != null) {

            codLicencaText.setText(l.getId() + "");
            idText.setText(l.getName());
            fabricanteText.setText(l.getCity());
            modeloText.setText(l.getNeighborhood());
            // Placeholders fill null fields. onResult(19) later copies the message and observation
            // texts back into the record, so an unedited placeholder is what gets stored.
            if (l.getState() != null) {
                versaoText.setText(l.getState());
            } else {
                versaoText.setText("Não foi possivel carregar");
            }

            if (l.getStreet() != null) {
                msgEdit.setText(l.getStreet());
            } else {
                msgEdit.setText("Sem Mensagem");
            }
            if (l.getNumber() != null) {
                observacaoEdit.setText(l.getNumber());
            } else {
                observacaoEdit.setText("Sem Observação");
            }

            empresaEdit.setText(l.getPhone());

            if (l.getRegistrationDate() != null) {
                dataInicioText.setText(DateUtils.formatDate(l.getRegistrationDate()));
            } else {
                dataInicioText.setText("Não foi possivel obter essa informação");
            }
            codVendedorEdit.setText(l.getTypeCode() + "");

            // Numeric input only, because onResult(19) parses this text with Integer.parseInt.
            codVendedorEdit.setSelectAllOnFocus(true);
            codVendedorEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

            urlEdit.setText(l.getDocument());

            if (l.getZipCode() != null) {
                urlLocalEdit.setText(l.getZipCode());
            } else {
                urlLocalEdit.setText("");
            }

            // A desenvolvedor licence can never have its user type changed, whatever the logged
            // user's role.
            if (l.getFantasyName() != null) {
                if (l.getFantasyName().equalsIgnoreCase("desenvolvedor")) {
                    tipoUsuarioSpinner.setEnabled(false);
                }
            }

            // onOptionsItemSelected reads usuarioLogado, so sending depends on this lookup having
            // run.
            usuarioLogado = LicencaDao.getInstance(this).findByIdentificador(MainActivity.deviceId);

            // Editing rights depend on the logged user's role
            if (l != null) {
                // A supervisor user, or any coordenador licence, gets read-only fields.
                // codVendedorEdit is disabled in neither branch, so the seller code stays
                // editable.
                if (usuarioLogado.getFantasyName().equalsIgnoreCase("supervisor") || l.getFantasyName().equalsIgnoreCase("coordenador")) {

                    urlEdit.setEnabled(false);
                    urlLocalEdit.setEnabled(false);
                    empresaEdit.setEnabled(false);
                    situacaoSpinner.setEnabled(false);
                    tipoUsuarioSpinner.setEnabled(false);
                    msgEdit.setEnabled(false);
                    observacaoEdit.setEnabled(false);

                } else if (usuarioLogado.getFantasyName().equalsIgnoreCase("desenvolvedor")) {

                    urlEdit.setEnabled(true);
                    urlLocalEdit.setEnabled(true);
                    empresaEdit.setEnabled(true);
                    situacaoSpinner.setEnabled(true);

                    if (l.getFantasyName().equalsIgnoreCase("desenvolvedor")) {
                        tipoUsuarioSpinner.setEnabled(false);
                    }
                    msgEdit.setEnabled(true);
                    observacaoEdit.setEnabled(true);

                }
            }

        }
        // Runs after the fields are filled and rebuilds both spinners from licenca's current
        // values.
        populateSpinners();
    }

    @Override
    public void onConnectionMessage(Connection conn, String message) {
        // Keeps the opened connection so the later update and log tasks share it.
        connection = conn;

    }

    @Override
    public void onResult(int code) {
        // Code 19 means the connection is ready. The screen's values are copied into licenca, and
        // 25 is handed to LicenseUpdateTask as the code it reports back.
        if (code == 19) {
            licenca.setPhone(empresaEdit.getText().toString());
            licenca.setNumber(observacaoEdit.getText().toString());
            licenca.setStreet(msgEdit.getText().toString());
            licenca.setZipCode(urlLocalEdit.getText().toString());
            licenca.setDocument(urlEdit.getText().toString());
            // Throws NumberFormatException if the field is empty; the numeric input type limits it
            // to digits.
            licenca.setTypeCode(Integer.parseInt(codVendedorEdit.getText().toString()));
            // The licence state is kept in the email field and the user type in fantasyName, the
            // same fields populateSpinners reads.
            licenca.setEmail(situacaoSpinner.getSelectedItem().toString());
            licenca.setFantasyName(tipoUsuarioSpinner.getSelectedItem().toString());
            new LicenseUpdateTask(this, this, connection, licenca, 25).execute();
        } else if (code == 25) {
            // Runs the update check, updating if needed, then supplies the coordinates recorded
            // with the log entry.
            AtualizacaoChecker atualizacaoChecker = new AtualizacaoChecker(this);
            if (atualizacaoChecker.precisaAtualizar()) atualizacaoChecker.atualizar();
            Double latitude = atualizacaoChecker.getLatitude();
            Double longitude = atualizacaoChecker.getLongitude();
            Long usuario = usuarioLogado.getId();
            Long licen = licenca.getId();

            try {
                // Code 1 makes this task's completion close the connection and finish the screen.
                new LogInsertTask(this, this, connection, logText, latitude, longitude, usuario, licen, 1).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (code == 1) {
            ConnectionFactory.closeConnection(connection);
            this.finish();
        }
    }

    @Override
    public void onResultWithMessage(int code, String message) {
        // Only the "no connection to server" message is shown; other messages with code 1 are
        // ignored here.
        if (code == 1) {
            if (message.equalsIgnoreCase("Não foi possível obter conexão com o servidor.")) {
                DialogUtil.showMessage(message, this);
            }
        }
    }

    @Override
    public void onResultWithData(int code, Object object) {

    }

    public void sendLicenca() {
        // Built before onResult(19) overwrites typeCode, so it captures old and new. For example,
        // typeCode 12 and field "34" give "Alterou Codigo de Vendedor de: 12 para: 34". It is
        // built even when the code is unchanged.
        logText = "Alterou Codigo de Vendedor de: " + licenca.getTypeCode() + " para: " + codVendedorEdit.getText().toString();

        if (NetworkUtils.isNetworkConnected(this)) {
            // Opens a connection to the main server. Its completion calls onResult(19), which
            // starts the update chain.
            new ConnectTask(this, this, 19, true, SessionUtil.getServidorPrincipal()).execute();
        } else {
            DialogUtil.showMessage("Sem conexão com a internet", this);
        }
    }

    /**
     * Sets vendedorExists when the typed code matches, ignoring case, any entry returned for the
     * licence's situation value. A null list leaves it false, and the loop does not stop at the
     * first match.
     */
    public void checkVendedorCodigo() {
        vendedorExists = false;
        List<String> vendedorCodigo = LicencaDao.getInstance(this).findSellerNamesByCompany(licenca.getSituation());

        if (vendedorCodigo != null) {
            for (int i = 0; i < vendedorCodigo.size(); i++) {

                if (codVendedorEdit.getText().toString().equalsIgnoreCase(vendedorCodigo.get(i))) {
                    vendedorExists = true;
                }
            }
        }
    }

    public void populateSpinners() {

        // The current value goes first, so position 0, the spinner's default selection, keeps it.
        // The fixed options are then added unless equal. For example, "SUPERVISOR" gives
        // [SUPERVISOR, VENDEDOR, COORDENADOR, CONVIDADO], and "DESENVOLVEDOR" gives all five
        // entries.
        List<String> tipoUsuario = new ArrayList<String>();
        tipoUsuario.add(licenca.getFantasyName());

        if (!licenca.getFantasyName().equalsIgnoreCase("VENDEDOR")) {
            tipoUsuario.add("VENDEDOR");
        }
        if (!licenca.getFantasyName().equalsIgnoreCase("SUPERVISOR")) {
            tipoUsuario.add("SUPERVISOR");
        }
        if (!licenca.getFantasyName().equalsIgnoreCase("COORDENADOR")) {
            tipoUsuario.add("COORDENADOR");
        }
        if (!licenca.getFantasyName().equalsIgnoreCase("CONVIDADO")) {
            tipoUsuario.add("CONVIDADO");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tipoUsuario);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.tipoUsuarioSpinner.setAdapter(adapter);

        // The same scheme for the state kept in email: "INATIVO" gives [INATIVO, ATIVO], and any
        // other value gives three entries with it first.
        List<String> estadoLicenca = new ArrayList<String>();
        estadoLicenca.add(licenca.getEmail());

        if (!licenca.getEmail().equalsIgnoreCase("ATIVO")) {
            estadoLicenca.add("ATIVO");
        }
        if (!licenca.getEmail().equalsIgnoreCase("INATIVO")) {
            estadoLicenca.add("INATIVO");
        }

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, estadoLicenca);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.situacaoSpinner.setAdapter(adapter);

    }
}
