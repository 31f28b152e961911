/*
 * Edits an existing visit. onCreate loads the visit whose id comes in the codVisita extra, along
 * with its customer and the current user, fills the header and observation box, and lists the
 * visit reasons with the current one first. The save menu item cleans and checks the observation
 * and, when required, the device location; a confirmation dialog then calls salvarVisita. The
 * delete item removes the visit after confirmation. Both actions finish with result 1, which makes
 * the visit list reload.
 */
package com.cyvevel.makrovendas.activity.visitas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VisitasDetalharActivity extends Activity {

    TextView headerText;
    ArrayAdapter<Seller> adapter;
    Spinner tipoSpinner;
    EditText motivoEditText;
    private Cliente cliente;
    private Refund usuario;

    private CustomerService consultaDao=new CustomerService();
    private ConfigDao usuarioDao = new ConfigDao();
    /**
     * Set when the activity is created, so a save records the time the screen opened, not the time
     * Salvar was pressed.
     */
    private Date dataVisita=new Date();

    VisitaDao visitaDao = VisitaDao.getInstance(this);

    /**
     * Filled from the observation box by the save menu item before the confirmation dialog
     * appears, so salvarVisita stores the cleaned text.
     */
    private String observacao="";
    /**
     * Id of the visit being edited, read from the codVisita extra; 0 means no id was passed.
     */
    long codVisita;

    /**
     * Overwrites visit codVisita with the form values. Nothing is saved, and false is returned,
     * when the session is invalid. The Invoice fields carry the visit, with the user id as sellerId.
     */
    public boolean salvarVisita() {

        if (SessionUtil.isSessionValid(this)) {

            Invoice visita = new Invoice();


            visita.setCustomerId(cliente.getCodigoCliente());
            visita.setSellerId(usuario.getId());
            visita.setId(codVisita);

            // Called before the latitude and longitude getters; its return value is not used here.
            MainActivity.atualizacaoChecker.getLocation();

            visita.setLatitude(MainActivity.atualizacaoChecker.getLatitude());
            visita.setLongitude(MainActivity.atualizacaoChecker.getLongitude());

            visita.setObservation(observacao);
            visita.setStatus("A ENVIAR");
            visita.setIssueDate(dataVisita);
            // The reason is the spinner's selected entry. Since onCreate puts the visit's stored
            // reason first, an untouched spinner keeps that reason.
            visita.setReasonId(adapter.getItem(tipoSpinner.getSelectedItemPosition()).getId());

            visitaDao.alterar(visita);
            return true;

        }
        return false;

    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.visitas_incluir_layout);

        Invoice visita =null;

        try{
            // A missing extra gives 0, which shows a message and closes the screen before any view
            // is set up.
            codVisita = getIntent().getLongExtra("codVisita",0);
            if(codVisita!=0){
                visita = VisitaDao.getInstance(this).buscarPorId(codVisita);
            }else{
                DialogUtil.showMessage("Não foi possível carregar tela de visitas",this);
                finish();
                return;
            }
        }catch (Exception ex){
            DialogUtil.showMessage("Não foi possível carregar tela de visitas",this);
            visita=null;
        }

        cliente= consultaDao.findCustomerById(visita.getCustomerId(), this);
        usuario = usuarioDao.loadConfig(this);

        headerText = (TextView)findViewById(R.id.text_visita_cima);
        headerText.setText("Cliente: "+cliente.getCodigoCliente()+" - "+cliente.getNome());

        motivoEditText=(EditText)findViewById(R.id.edt_motivo);
        // The box starts with the stored observation, so saving without edits writes it back after
        // the newline and trim cleanup.
        motivoEditText.setText(visita.getObservation());
        motivoEditText.setBackgroundColor(Color.WHITE);


        tipoSpinner = (Spinner)findViewById(R.id.spn_tipoVisita);

        // The spinner list puts the visit's current reason first and then every other reason. For
        // reason 3, that is reason 3 followed by the reasons whose cod_visita_motivo is not 3, so
        // the default selection matches the stored visit.
        List<Seller> tipoVisitas = new ArrayList<Seller>();
        Seller tipoInicial = VisitaMotivoDao.getInstance(this).buscarPorId(visita.getReasonId());

        if(tipoInicial!=null){
            tipoVisitas.add(tipoInicial);
        }

        // The reason id is appended to the where clause as a number, so the filter excludes
        // exactly the current reason.
        List<Seller> demaisTipos = VisitaMotivoDao.getInstance(this).listarComFiltro("where cod_visita_motivo <> "+visita.getReasonId());

        if(demaisTipos!=null){
            for(Seller tpv:demaisTipos){
                tipoVisitas.add(tpv);
            }
        }

        adapter =new ArrayAdapter<Seller>(getApplicationContext(),R.layout.spinner,tipoVisitas);
        tipoSpinner.setAdapter(adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.main, menu);

        menu.findItem(R.id.salvar_menu).setTitle("Salvar");
        menu.findItem(R.id.salvar_menu).setVisible(true);
        menu.findItem(R.id.salvar_menu).setEnabled(true);

        // The shared main menu's cancel item is retitled Excluir, and on this screen it deletes
        // the visit.
        menu.findItem(R.id.cancel_menu).setTitle("Excluir");
        menu.findItem(R.id.cancel_menu).setVisible(true);
        menu.findItem(R.id.cancel_menu).setEnabled(true);

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key asks for confirmation first; Ok calls onBackPressed, which leaves the
        // screen without saving any edits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("Se existir alterações na visita, elas serão perdidas. Deseja continuar?")
                    .setTitle("Aviso!")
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

                        // A failed session check keeps the screen open with no result set.
                        if (!salvarVisita()) return;
                        // Result 1 tells VisitasGerenciarActivity to reload its list in
                        // onActivityResult.
                        setResult(1);
                        finish();

                    }
                });

                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });


                // Line breaks are removed and the ends trimmed, so an entry of Ok, a line break
                // and " visto " becomes "Ok visto".
                observacao = motivoEditText.getText().toString().replaceAll("(\\r|\\n)", "").trim();

                if(adapter!=null){
                    // Only ASCII letters, digits, dots, question marks and spaces pass, so
                    // accented letters or commas are rejected; an empty observation passes.
                    if(observacao.matches("[a-zA-Z0-9.? ]*")==true){
                        // When the company's complemento flag is S, in any case, saving needs
                        // location services on and a position whose latitude or longitude is
                        // non-zero. Any other flag shows the dialog at once.
                        if(MainActivity.empresa.getComplemento().equalsIgnoreCase("S"))
                        {
                            // With location services off, this branch shows nothing.
                            if(NetworkUtil.isLocationEnabled(this))
                            {
                                // A position of 0,0 counts as no fix yet.
                                if((MainActivity.atualizacaoChecker.getLocation()!=null) && (MainActivity.atualizacaoChecker.getLatitude()!=0 || MainActivity.atualizacaoChecker.getLongitude()!=0)){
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

            case R.id.cancel_menu:
                builder = new AlertDialog.Builder(this);
                builder.setTitle("Deseja excluir a Visita?");

                builder.setPositiveButton("Excluir", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The visit is deleted by id, and result 1 makes the list screen reload
                        // without the removed visit.
                        visitaDao.excluir(codVisita);
                        setResult(1);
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
