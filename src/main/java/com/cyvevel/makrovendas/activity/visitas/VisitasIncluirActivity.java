/*
 * Creates a new visit for the customer whose code arrives in the codCliente extra. onCreate loads
 * that customer and the current user and fills the reason spinner with every visit reason. The
 * save menu item cleans and checks the observation and, when required, the device location. A
 * confirmation dialog then calls salvarVisita, which inserts the visit, and the screen finishes
 * with result 1 so the visit list reloads. The delete item and the back key leave without
 * inserting anything.
 */
package com.cyvevel.makrovendas.activity.visitas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.dao.ConfigDao;
import com.cyvevel.makrovendas.dao.CustomerService;
import com.cyvevel.makrovendas.dao2.VisitaDao;
import com.cyvevel.makrovendas.dao2.VisitaMotivoDao;
import com.cyvevel.makrovendas.model.Cliente;
import com.cyvevel.makrovendas.model.Invoice;
import com.cyvevel.makrovendas.model.Refund;
import com.cyvevel.makrovendas.model.Seller;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.util.NetworkUtil;
import com.cyvevel.makrovendas.util.SessionUtil;

import java.util.Date;
import java.util.List;

public class VisitasIncluirActivity extends Activity {

    TextView headerText;
    Spinner tipoSpinner;
    ArrayAdapter<Seller> adapter;
    private Cliente cliente;
    private Refund usuario;

    EditText motivoEditText;
    private CustomerService consultaDao=new CustomerService();
    private ConfigDao usuarioDao = new ConfigDao();
    /**
     * Taken when the screen is created, so the saved issue date is the moment the screen opened.
     */
    private Date dataVisita=new Date();

    /**
     * Set from the observation box by the save menu item just before the confirmation dialog, and
     * read by salvarVisita.
     */
    private String observacao="";


    /**
     * Inserts a new visit only when the session is valid, and returns false when it is not. Its
     * Invoice fields use the same mapping as the details screen, and no id is set before the
     * insert.
     */
    public boolean salvarVisita(){

        if (SessionUtil.isSessionValid(this)) {

            Invoice visita = new Invoice();

            visita.setCustomerId(cliente.getCodigoCliente());
            visita.setSellerId(usuario.getId());

            // Called before the latitude and longitude getters; its return value is not used here.
            MainActivity.atualizacaoChecker.getLocation();

            visita.setLatitude(MainActivity.atualizacaoChecker.getLatitude());
            visita.setLongitude(MainActivity.atualizacaoChecker.getLongitude());

            visita.setObservation(observacao);
            visita.setStatus("A ENVIAR");
            visita.setIssueDate(dataVisita);
            // The reason is the spinner's selected entry, in the order listarTodas returned. The
            // adapter must exist, which the save menu item checks before showing the dialog.
            visita.setReasonId(adapter.getItem(tipoSpinner.getSelectedItemPosition()).getId());

            // After the insert, the caller sets result 1 so the list screen reloads and shows the
            // new visit.
            VisitaDao.getInstance(this).incluir(visita);
            return true;

        }
        return false;

    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.visitas_incluir_layout);


        try{
            // A missing extra gives 0, which shows a message and closes the screen before the
            // views are set up.
            long codCliente = getIntent().getLongExtra("codCliente",0);
            if(codCliente!=0){
                cliente= consultaDao.findCustomerById(codCliente, this);
            }else{
                DialogUtil.showMessage("Não foi possível carregar tela de visitas",this);
                finish();
                return;
            }
        }catch (Exception ex){
            DialogUtil.showMessage("Não foi possível carregar tela de visitas",this);
        }

        // The loaded user's id is stored as the visit's sellerId when saving.
        usuario = usuarioDao.loadConfig(this);


        headerText = (TextView)findViewById(R.id.text_visita_cima);
        headerText.setText("Cliente: "+cliente.getCodigoCliente()+" - "+cliente.getNome());

        motivoEditText=(EditText)findViewById(R.id.edt_motivo);

        tipoSpinner = (Spinner)findViewById(R.id.spn_tipoVisita);

        // When listarTodas returns null, no adapter is created and the spinner stays empty; saving
        // then shows the message that no reason is available.
        List<Seller> tipoVisitas = VisitaMotivoDao.getInstance(this).listarTodas();

        if(tipoVisitas!=null){
            adapter =new ArrayAdapter<Seller>(getApplicationContext(),R.layout.spinner,tipoVisitas);
            tipoSpinner.setAdapter(adapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.main, menu);

        menu.findItem(R.id.salvar_menu).setTitle("Salvar");
        menu.findItem(R.id.salvar_menu).setVisible(true);
        menu.findItem(R.id.salvar_menu).setEnabled(true);

        motivoEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key warns that the visit will be discarded. Ok calls onBackPressed, which
        // leaves without inserting, since nothing is stored before salvarVisita.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Visita será excluida")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
        // True is returned for every key, so no key event reaches the default handling.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retorno = true;

        AlertDialog.Builder builder=null;

        switch (item.getItemId()) {

            case R.id.salvar_menu:

                builder = new AlertDialog.Builder(this);

                builder.setTitle("Deseja salvar a Visita?");

                builder.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A failed session check keeps the screen open and inserts nothing.
                        if (!salvarVisita()) return;
                        setResult(1);
                        finish();

                    }
                });

                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // Line breaks are removed and the ends trimmed, so the checks below see the same
                // text that salvarVisita stores.
                observacao = motivoEditText.getText().toString().replaceAll("(\\r|\\n)", "").trim();

                if(adapter!=null){
                    // Only ASCII letters, digits, dots, question marks and spaces pass; an empty
                    // observation passes too.
                    if(observacao.matches("[a-zA-Z0-9.? ]*")==true){
                        // With the complemento flag S, in any case, the dialog needs location
                        // services on and a latitude or longitude other than 0; with location
                        // services off nothing is shown. Any other flag shows the dialog at once.
                        if(MainActivity.empresa.getComplemento().equalsIgnoreCase("S"))
                        {
                            if(NetworkUtil.isLocationEnabled(this))
                            {
                                if(MainActivity.atualizacaoChecker.getLocation()!=null && (MainActivity.atualizacaoChecker.getLatitude()!=0 || MainActivity.atualizacaoChecker.getLongitude()!=0)){
                                    builder.show();
                                }else{
                                    DialogUtil.showMessage("Não foi possivel obter a localização atual, aguarde alguns instantes e tente salvar novamente",this);
                                }
                            }
                        }else{
                            builder.show();
                        }
                    }else{
                        DialogUtil.showMessage("Erro: campo 'Observação' so pode conter letras e numeros",this);
                    }
                }else{

                    DialogUtil.showMessage("Não há 'MOTIVO' disponível para a vista, não será possivel salvar, entre em contato com seu supervisor!",this);
                }
                break;

            // Here the delete item only discards the form, since the visit has not been stored
            // yet.
            case R.id.cancel_menu:
                builder = new AlertDialog.Builder(this);

                builder.setTitle("Deseja excluir a Visita?");

                builder.setPositiveButton("Excluir", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        motivoEditText.setText("");
                        // finish runs with no result set, so the list screen gets RESULT_CANCELED
                        // and does not reload.
                        finish();

                    }
                });

                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();
                break;

            default:
                retorno = super.onOptionsItemSelected(item);

        }

        return retorno;
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

}
