/*
 * Runs a two-phase import of sales data from a remote database into the device, started from the
 * "Sincronizar" menu item once the user confirms and no orders are pending. The work is a chain of
 * TaskCallback results keyed by request code. Code 8 means the main-server connection is ready and
 * device registration starts. Code 1 means registration is done, and the licence is checked before
 * connecting with the licence document. Code 10 runs the inner AsyncTasks, which fetch each
 * category into an activity field through the remote connection. SyncStartTask then closes that
 * connection and calls startSyncTasks, which passes each fetched list, with that category's
 * progress bar and text, to the import tasks.
 */
package com.cyvevel.makrovendas.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.pedido.PedidoGerenciarActivity;
import com.cyvevel.makrovendas.dao.ActivitySyncService;
import com.cyvevel.makrovendas.dao.SalesOrderService;
import com.cyvevel.makrovendas.dao2.BairroDao;
import com.cyvevel.makrovendas.dao2.ChavePrecoDao;
import com.cyvevel.makrovendas.dao2.CidadeDao;
import com.cyvevel.makrovendas.dao2.ClasseDao;
import com.cyvevel.makrovendas.dao2.ClienteDao;
import com.cyvevel.makrovendas.dao2.ConnectionFactory;
import com.cyvevel.makrovendas.dao2.DebitosDao;
import com.cyvevel.makrovendas.dao2.EmpresaDao;
import com.cyvevel.makrovendas.dao2.GrupoDao;
import com.cyvevel.makrovendas.dao2.ImagemBase64Dao;
import com.cyvevel.makrovendas.dao2.MensagemDao;
import com.cyvevel.makrovendas.dao2.MercadoriaDao;
import com.cyvevel.makrovendas.dao2.PlanoPgtoDao;
import com.cyvevel.makrovendas.dao2.RotaDao;
import com.cyvevel.makrovendas.dao2.VendedorDao;
import com.cyvevel.makrovendas.dao2.VisitaDao;
import com.cyvevel.makrovendas.dao2.VisitaMotivoDao;
import com.cyvevel.makrovendas.model.Cliente;
import com.cyvevel.makrovendas.model.ContaReceber;
import com.cyvevel.makrovendas.model.Contact;
import com.cyvevel.makrovendas.model.Customer;
import com.cyvevel.makrovendas.model.Empresa;
import com.cyvevel.makrovendas.model.Grupo;
import com.cyvevel.makrovendas.model.Invoice;
import com.cyvevel.makrovendas.model.Parcela;
import com.cyvevel.makrovendas.model.Payment;
import com.cyvevel.makrovendas.model.Product;
import com.cyvevel.makrovendas.model.Receipt;
import com.cyvevel.makrovendas.model.Refund;
import com.cyvevel.makrovendas.model.Sale;
import com.cyvevel.makrovendas.model.SaleItem;
import com.cyvevel.makrovendas.model.Seller;
import com.cyvevel.makrovendas.model.Setor;
import com.cyvevel.makrovendas.model.Unidade;
import com.cyvevel.makrovendas.model.Unit;
import com.cyvevel.makrovendas.model.Vendedor;
import com.cyvevel.makrovendas.model.Venda;
import com.cyvevel.makrovendas.sync.task.SignatureUploadTask;
import com.cyvevel.makrovendas.sync.ClassImportTask;
import com.cyvevel.makrovendas.sync.CityImportTask;
import com.cyvevel.makrovendas.sync.ConnectTask;
import com.cyvevel.makrovendas.sync.DeviceRegisterTask;
import com.cyvevel.makrovendas.sync.ImportClientesTask;
import com.cyvevel.makrovendas.sync.ImportContasReceberTask;
import com.cyvevel.makrovendas.sync.ImportDataTask;
import com.cyvevel.makrovendas.sync.ImportDoneTask;
import com.cyvevel.makrovendas.sync.ImportEmpresaTask;
import com.cyvevel.makrovendas.sync.ImportGruposTask;
import com.cyvevel.makrovendas.sync.ImportItensPedidoTask;
import com.cyvevel.makrovendas.sync.ImportReportTask;
import com.cyvevel.makrovendas.sync.MessageImportTask;
import com.cyvevel.makrovendas.sync.NeighborhoodImportTask;
import com.cyvevel.makrovendas.sync.OrderImportTask;
import com.cyvevel.makrovendas.sync.PaymentPlanImportTask;
import com.cyvevel.makrovendas.sync.PriceKeyImportTask;
import com.cyvevel.makrovendas.sync.ProductImportTask;
import com.cyvevel.makrovendas.sync.RouteImportTask;
import com.cyvevel.makrovendas.sync.SellerImportTask;
import com.cyvevel.makrovendas.sync.TaskCallback;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.sync.util.NetworkUtils;
import com.cyvevel.makrovendas.util.SessionUtil;

import java.sql.Connection;
import java.util.List;

/**
 * Implements TaskCallback so that the external sync tasks report back here: onResult advances the
 * chain, onResultWithData delivers the licence, onResultWithMessage fills status lines, and
 * onConnectionMessage hands over opened connections.
 */
public class SincronizacaoActivity extends Activity implements TaskCallback {
    /**
     * Static, so it belongs to the class rather than to one screen instance; onCreate rebinds it
     * each time, and lockOptionsIfNotAuthorized and CompanyTask.onPostExecute read it.
     */
    public static CheckBox ordersCheckBox;
    //VISAO PRINCIPAL
    CheckBox merchandiseCheckBox;
    /**
     * Read twice per run: once in onResult(10) to decide which client-related fetches run, and
     * again in startSyncTasks to decide which imports run.
     */
    CheckBox clientsCheckBox;
    /**
     * Becomes visible when the user confirms the import; nothing in this class hides it again.
     */
    LinearLayout progressLayout;
    //BARRA DE PROGRESS MERCADORIAS
    ProgressBar merchandiseProgress;
    TextView merchText;
    TextView merchandiseStatus;
    /**
     * Written by onResultWithMessage for request code 1.
     */
    TextView serverInfoText;
    //EMPRESA
    TextView companyProgressText;
    //Progress Bar
    ProgressBar companyProgress;
    TextView companyStatus;

    //GRUPOS
    //Progress text
    TextView groupProgressText;
    //ProgressBar
    ProgressBar groupProgress;
    //Status
    TextView groupStatus;

    //CLASSES
    //Progress Text
    TextView classProgressText;
    ProgressBar classProgress;
    //Status
    TextView classStatus;

    //SUBCLASSES
    //Progress Text
    TextView subClassProgressText;
    ProgressBar subClassProgress;
    TextView subClassStatus;

    //BAIRROS
    //Text Bairro
    TextView neighborhoodProgressText;
    //Progress Bar
    ProgressBar neighborhoodProgress;

    //Text Status
    TextView neighborhoodStatus;

    //CIDADES
    //Texto Progresso
    TextView cityProgressText;
    //Barra de Progresso
    ProgressBar cityProgress;
    //Texto Status
    TextView cityStatus;

    //VENDEDOR
    //Progress Text
    TextView salesmanProgressText;
    //Progress Bar
    ProgressBar salesmanProgress;
    //Texto Status
    TextView salesmanStatus;

    //CLIENTES
    //Progress Text
    TextView clientProgressText;
    //Progress Bar
    ProgressBar clientProgress;
    //Texto Status
    TextView clientStatus;
	
	  //PEDIDO
    //Progress Text
    TextView orderProgressText;
    //Progress Bar
    ProgressBar orderProgress;
    //Texto Status
    TextView orderStatus;
	
    //ITEM PEDIDO
    //Progress Text
    TextView orderItemProgressText;
    //Progress Bar
    ProgressBar orderItemProgress;
    //Texto Status
    TextView orderItemStatus;

    //FINALIZADO
    TextView finishText;
	
	  //CHAVES DE PRECO
    //Progress Text
    TextView priceKeyProgressText;
    //Progress Bar
    ProgressBar priceKeyProgress;
    //Texto Status
    TextView priceKeyStatus;
	
	//PLANO DE PAGTO
    //Progress Text
    TextView paymentPlanProgressText;
    //Progress Bar
    ProgressBar paymentPlanProgress;
    //Texto Status
    TextView paymentPlanStatus;

    /**
     * Created only in SalesmenTask.onPreExecute. Every fetch task's onProgressUpdate changes its
     * text, and startSyncTasks dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Filled by CompanyTask and passed to ImportEmpresaTask; CompanyTask.onPostExecute also
     * derives importOrders from it.
     */
    Empresa empresa;
    /**
     * Each list below is filled by one fetch task and then passed to one import task. None is
     * cleared between runs, so a fetch that throws or is skipped leaves the previous run's list in
     * place for the next import.
     */
    List<Grupo> grupoList;
    List<Setor> classeList;
    List<Unidade> bairroList;
    List<Vendedor> cidadeList;
    List<Product> listaMerc;
    List<Cliente> listaCliente;
    List<Sale> listaPedido;
    List<SaleItem> listaItemPedido;
    List<Venda> listaChavePreco;
    /**
     * Filled by MessagesTask; startSyncTasks imports it only when it is non-null and non-empty.
     */
    List<Receipt> mensagens;
    List<Unit> listaPlanoPgto;
    List<Parcela> debitoList;
    /**
     * Holds the VendedorDao result from SalesmenTask and is passed to SellerImportTask.
     */
    List<Refund> rotas;
    /**
     * Filled by RoutesTask and passed to RouteImportTask.
     */
    List<Contact> listaRoutas;
    TextView debitProgressText;
    ProgressBar debitProgress;
    TextView debitStatus;
    /**
     * Suffix added to the status line of any category that is skipped.
     */
    String skipSuffix = ": Não Sincronizar";
    /**
     * Set by onConnectionMessage when the message matches the main server. It is used for device
     * registration in onResult(8) and closed in onResult(1).
     */
    Connection conLocal;
    /**
     * Gates only the PriceKeysTask fetch; startSyncTasks starts PriceKeyImportTask whatever this
     * box says.
     */
    CheckBox pricesCheckBox;
    TextView routeStatus;
    TextView routeProgressText;
    ProgressBar routeProgress;
    //CONEXAO REMOTA
    Connection con = null;
    /**
     * Starts false and is written only by CompanyTask.onPostExecute. OrdersTask, OrderItemsTask
     * and startSyncTasks read it.
     */
    boolean importOrders = false;

    /**
     * Second phase, called only from SyncStartTask.onPostExecute after the remote connection is
     * closed, so it works only on the lists already held in fields. The dialog is dismissed first
     * because the import tasks report through their own progress bars.
     */
    private void startSyncTasks() {
        progressDialog.dismiss();

        // Company, sellers, groups, classes and merchandise are imported on every run; only the
        // later categories depend on options.
        new ImportEmpresaTask(this, this, companyProgress, companyProgressText, empresa).execute();

        new SellerImportTask(this, this, salesmanProgress, salesmanProgressText, rotas).execute();

        //Sync
        new ImportGruposTask(this, groupProgress, groupProgressText, this, grupoList).execute();

        //Sync
        new ClassImportTask(this, classProgress, classProgressText, this, classeList)
                .execute();

        //Sync
        new ProductImportTask(this, merchandiseProgress, merchText, this, listaMerc).execute();
		
        // The checkbox is read again here rather than when the fetches started, so the import set
        // follows its state at this moment.
        if (clientsCheckBox.isChecked()) {
            //Sync
            new ImportClientesTask(this, clientProgress, clientProgressText, this, listaCliente).execute();

            //Sync

            new CityImportTask(this, cityProgress, cityProgressText, this, cidadeList).execute();

            //Sync
            new NeighborhoodImportTask(this, neighborhoodProgress, neighborhoodProgressText, this, bairroList).execute();

            //Sync
            new PaymentPlanImportTask(this, paymentPlanProgress, paymentPlanProgressText, this, listaPlanoPgto).execute();

            //Sync
            new ImportContasReceberTask(this, debitProgress, debitProgressText, this, debitoList).execute();

            // Routes are part of the client-related block, matching RoutesTask, which was only
            // fetched when this box was checked.
            new RouteImportTask(this, routeProgress, routeProgressText, this, listaRoutas).execute();
        }

        // Uses the flag CompanyTask derived from the company code and the orders checkbox. When it
        // is false, neither order list is imported.
        if (importOrders) {
            //Sync
            new OrderImportTask(this, orderProgress, orderProgressText, this, listaPedido).execute();

            //Sync
            new ImportItensPedidoTask(this, orderItemProgress, orderItemProgressText, this, listaItemPedido).execute();
        }

        //Sync
        new PriceKeyImportTask(this, priceKeyProgress, priceKeyProgressText, this, listaChavePreco).execute();

        //Sync Mensagens
        if (mensagens != null && mensagens.size() > 0)
            new MessageImportTask(this, this, mensagens).execute();

		/*Busca registros pendentes de envio*/
        List<Payment> lista = ImagemBase64Dao.getInstance(this).findNaoEnviados();
        // Uploads the Payment records that ImagemBase64Dao reports as not yet sent. Only null
        // skips this step; an empty list still starts the task with index 0.
        if (lista != null) {
            new SignatureUploadTask(this, this, lista, 0).execute();
        }

        // Show as sync finished
        new ImportDoneTask(finishText, this).execute();
    }

    /**
     * When MainActivity.podeSincronizar() returns false, the client, price and order options are
     * forced on and disabled so the user cannot skip those categories. The merchandise box is left
     * alone. It must run after onCreate has bound the checkboxes.
     */
    public void lockOptionsIfNotAuthorized() {
        if (!MainActivity.podeSincronizar()) {
            pricesCheckBox.setChecked(true);
            clientsCheckBox.setChecked(true);
            ordersCheckBox.setChecked(true);

            clientsCheckBox.setEnabled(false);
            pricesCheckBox.setEnabled(false);
            ordersCheckBox.setEnabled(false);
        }
    }
    

    /**
     * Drives the chain. Trace: menu confirm starts ConnectTask(8). onResult(8) starts
     * DeviceRegisterTask on conLocal with code 1. onResult(1) closes conLocal and starts
     * ConnectTask(10) with the licence document. onResult(10) starts the fetch tasks, whose last
     * step, SyncStartTask, calls startSyncTasks.
     */
    @Override
    public void onResult(int requestCode) {
        // The main-server connection has arrived through onConnectionMessage; device registration
        // runs on it and reports back with code 1.
        if (requestCode == 8) {
            new DeviceRegisterTask(this, this, conLocal, 1).execute();
        } else if (requestCode == 1) {
            ConnectionFactory.closeConnection(conLocal);
            if (MainActivity.licenca != null) {
                if (MainActivity.licenca.getEmail().equalsIgnoreCase("ATIVO")) {
                    //CONECTA COM A CHAVE DA LICENCA PARA PROSSEGUIR
                    new ConnectTask(this, this, 10, true, MainActivity.licenca.getDocument()).execute();
                } else {
                    DialogUtil.showMessage("Aplicativo bloqueado, entre em contato com seu supervisor", this);
                }
            } else {
                DialogUtil.showMessage("Aplicativo não resgistrado", this);
            }
        } else if (requestCode == 10) {
            // Catches only exceptions raised while starting tasks here. Failures inside each
            // task's doInBackground are caught and printed by that task and never reach this
            // handler.
            try {
                if (MainActivity.licenca != null) {
                    if (MainActivity.licenca.getEmail().equalsIgnoreCase("ATIVO")) {
                        // With a null remote connection nothing starts and no message appears,
                        // while the progress layout stays visible.
                        if (con != null) {
                            // All of these inner tasks use AsyncTask.execute, which on current
                            // Android runs each doInBackground one at a time in submission order.
                            // That places SyncStartTask, submitted last, after every fetch.
                            new CompanyTask().execute();
                            // SalesmenTask's onPreExecute, which runs inside execute(), is the
                            // only place the progress dialog is created. The other tasks'
                            // onProgressUpdate calls depend on it, so it has to stay in this
                            // batch.
                            new SalesmenTask().execute();
                            new MerchandiseTask().execute();
                            new GroupsTask().execute();
                            new ClassesTask().execute();

                            if (clientsCheckBox.isChecked()) {
                                new NeighborhoodsTask().execute();
                                new CitiesTask().execute();
                                new ClientsTask().execute();
                                new PaymentPlansTask().execute();
                                new DebitsTask().execute();
                                new RoutesTask().execute();
                            } else {
                                // Marks the skipped client-related categories in place of counts;
                                // the route status line is not set here and stays as reset.
                                neighborhoodStatus.setText("Bairros" + skipSuffix);
                                clientStatus.setText("Clientes" + skipSuffix);
                                cityStatus.setText("Cidades" + skipSuffix);
                                paymentPlanStatus.setText("Planos de Pagamento" + skipSuffix);
                                debitStatus.setText("Debitos" + skipSuffix);
                            }
							
                            // Both order tasks are always submitted. They check importOrders
                            // themselves and write either a count or the skip text.
                            new OrdersTask().execute();
	
                            new OrderItemsTask().execute();

                            // When unchecked, no price keys are fetched, but listaChavePreco keeps
                            // whatever it held, and startSyncTasks still imports it.
                            if (pricesCheckBox.isChecked())
                                new PriceKeysTask().execute();
                            else
                                priceKeyStatus.setText("Chaves de Preço" + skipSuffix);

                            // Fetches messages and marks them on the server; the local import
                            // happens later in startSyncTasks.
                            new MessagesTask().execute();
							
								
							//BUSCA NO LOCAL AS VISITAS PARA ENVIAR
							List<Invoice> lista = VisitaDao.getInstance(this).listarTodas();
							// Sends locally stored visits through the same remote connection,
							// before SyncStartTask closes it.
							if (lista != null) {
								new ImportDataTask(this, this, con, lista, 0).execute();
							}

							List<ContaReceber>atividades = new ActivitySyncService().loadActivities(this);
							// Only a null result skips the report upload; an empty list still
							// starts ImportReportTask.
							if (atividades != null){
								new ImportReportTask(this,this,con,atividades,0).execute();
							}
							
                            //AO TERMINAR, FECHA A CONEXAO E CHAMA startSyncTasks()
                            new SyncStartTask().execute();
                        }
                    } else {
                        DialogUtil.showMessage("Aplicativo bloqueado, entre em contato com seu supervisor", this);
                    }
                } else {
                    DialogUtil.showMessage("Não foi possivel obter a liceça de aplicativo", this);
                }
            } catch (Exception e) {
                DialogUtil.showError(e, "Não foi possível sincronizar", this);
            }
        }
    }

    /**
     * Only code 8 is handled, and its data is expected to be the licence Customer. If the cast
     * throws, the exception comes before the assignments, so MainActivity.licenca keeps its old
     * value and the error is only logged.
     */
    @Override
    public void onResultWithData(int requestCode, Object data) {
        if (requestCode == 8)
            try {
                Customer e = (Customer) data;
                MainActivity.licenca = null;
                MainActivity.licenca = e;
            } catch (Exception ex) {
                Log.e("setObject", ex.getMessage());
            }
    }

    @Override
    public void onResultWithMessage(int requestCode, String message) {
        // Maps each task's request code to its status line, for example 13 to clients, 22 to
        // debits and 33 to routes. Code 6 still updates the hidden sub-class line. An unknown code
        // changes no status line.
        if (requestCode == 1)
            serverInfoText.setText(message);
        else if (requestCode == 3)
            companyStatus.setText(message);
        else if (requestCode == 12)
            salesmanStatus.setText(message);
        else if (requestCode == 4)
            groupStatus.setText(message);
        else if (requestCode == 5)
            classStatus.setText(message);
        else if (requestCode == 6)
            subClassStatus.setText(message);
        else if (requestCode == 2)
            merchandiseStatus.setText(message);
        else if (requestCode == 13)
            clientStatus.setText(message);
        else if (requestCode == 11)
            cityStatus.setText(message);
        else if (requestCode == 7)
            neighborhoodStatus.setText(message);
			
        else if (requestCode == 14)
            orderStatus.setText(message);

		 else if (requestCode == 15)
            orderItemStatus.setText(message);	
		
        else if (requestCode == 17)
            priceKeyStatus.setText(message);

		else if (requestCode == 18)
            paymentPlanStatus.setText(message);
		
        else if (requestCode == 22)
            debitStatus.setText(message);
		
		else if (requestCode == 33)
            routeStatus.setText(message);
        // Runs for every message whatever the code, so any report clears the finished text that
        // ImportDoneTask shows.
        finishText.setText("");
    }

    @Override
    public void onConnectionMessage(Connection connection, String message) {
        // The connection's purpose is found by comparing the message, ignoring case, to the key
        // each ConnectTask was started with. The main-server key is tested first, so if it
        // equalled the licence document the connection would go to conLocal. A connection whose
        // message matches neither key is ignored, and a null message throws NullPointerException.
        if (message.equalsIgnoreCase(SessionUtil.getServidorPrincipal()))
            conLocal = connection;

        else if (MainActivity.licenca != null && message.equalsIgnoreCase(MainActivity.licenca.getDocument()))
            con = connection;
    }

    /**
     * Called from the confirm dialog before each run. It clears only views; the fetched lists,
     * importOrders and checkbox states carry over from the previous run.
     */
    public void resetProgressViews() {
        groupProgress.setProgress(0);
        classProgress.setProgress(0);
        companyProgress.setProgress(0);
        merchandiseProgress.setProgress(0);
        subClassProgress.setProgress(0);
        neighborhoodProgress.setProgress(0);

        companyProgressText.setText("");
        groupProgressText.setText("");
        classProgressText.setText("");
        merchText.setText("");
        subClassProgressText.setText("");
        neighborhoodProgressText.setText("");

        neighborhoodStatus.setText("");
        classStatus.setText("");
        serverInfoText.setText("");
        merchandiseStatus.setText("");
        companyStatus.setText("");
        groupStatus.setText("");
        subClassStatus.setText("");

        cityProgress.setProgress(0);
        cityProgressText.setText("");
        cityStatus.setText("");

        salesmanProgress.setProgress(0);
        salesmanProgressText.setText("");
        salesmanStatus.setText("");

        clientProgress.setProgress(0);
        clientProgressText.setText("");
        clientStatus.setText("");
        finishText.setText("");

        paymentPlanStatus.setText("");
        paymentPlanProgressText.setText("");
        paymentPlanProgress.setProgress(0);
		
        orderProgress.setProgress(0);
        orderItemProgress.setProgress(0);

        orderProgressText.setText("");
        orderItemProgressText.setText("");

        orderStatus.setText("");    
        orderItemStatus.setText("");

        priceKeyProgressText.setText("");
        priceKeyStatus.setText("");
        priceKeyProgress.setProgress(0);

        debitStatus.setText("");
        debitProgressText.setText("");
        debitProgress.setProgress(0);

        routeStatus.setText("");
        routeProgressText.setText("");
        routeProgress.setProgress(0);
    }

    @Override
    public void onBackPressed() {
        // finish() is called before the default back handling; both end this activity.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sincronizacao_layout);

        merchandiseCheckBox = (CheckBox) findViewById(R.id.chkbox_sincMercadoria);
        pricesCheckBox = (CheckBox) findViewById(R.id.chkbox_sincChavesdePreco);
        clientsCheckBox = (CheckBox) findViewById(R.id.chkbox_sincClientes);
        ordersCheckBox = (CheckBox) findViewById(R.id.chkbox_sincPedidos);
        progressLayout = (LinearLayout) findViewById(R.id.linearProgress);

        serverInfoText = (TextView) findViewById(R.id.text_infoConexaoServidor);

        //Mercadorias
        merchandiseProgress = (ProgressBar) findViewById(R.id.progressBarMerc);
        merchText = (TextView) findViewById(R.id.textProgresBarMerc);
        merchandiseStatus = (TextView) findViewById(R.id.text_statusBuscaMerc);

        //Empresa
        companyStatus = (TextView) findViewById(R.id.text_statusBuscaEmpresa);
        companyProgressText = (TextView) findViewById(R.id.textProgresBarEmpresa);
        companyProgress = (ProgressBar) findViewById(R.id.progressBarEmpresa);

        //Grupos
        groupStatus = (TextView) findViewById(R.id.text_statusBuscaGrupos);
        groupProgressText = (TextView) findViewById(R.id.textProgresBarGrupos);
        groupProgress = (ProgressBar) findViewById(R.id.progressBarGrupos);

        //Classes
        classStatus = (TextView) findViewById(R.id.text_statusBuscaClasses);
        classProgressText = (TextView) findViewById(R.id.textProgresBarClasses);
        classProgress = (ProgressBar) findViewById(R.id.progressBarClasses);


        //SubClasses
        subClassStatus = (TextView) findViewById(R.id.text_statusBuscaSubClasses);
        subClassProgressText = (TextView) findViewById(R.id.textProgresBarSubClasses);
        subClassProgress = (ProgressBar) findViewById(R.id.progressBarSubClasses);

        // The sub-class row is hidden because no task here fetches or imports sub-classes; only
        // code 6 in onResultWithMessage writes to it.
        subClassStatus.setVisibility(View.GONE);
        subClassProgressText.setVisibility(View.GONE);
        subClassProgress.setVisibility(View.GONE);


        //Bairros
        neighborhoodStatus = (TextView) findViewById(R.id.text_statusBuscaBairros);
        neighborhoodProgressText = (TextView) findViewById(R.id.textProgresBarBairros);
        neighborhoodProgress = (ProgressBar) findViewById(R.id.progressBarBairros);

        //Cidades
        cityStatus = (TextView) findViewById(R.id.text_statusBuscaCidades);
        cityProgressText = (TextView) findViewById(R.id.textProgresBarCidades);
        cityProgress = (ProgressBar) findViewById(R.id.progressBarCidades);

        //Vendedores
        salesmanStatus = (TextView) findViewById(R.id.text_statusBuscaVendedor);
        salesmanProgressText = (TextView) findViewById(R.id.textProgresBarVendedor);
        salesmanProgress = (ProgressBar) findViewById(R.id.progressBarVendedor);

        //Clientes
        clientStatus = (TextView) findViewById(R.id.text_statusBuscaClientes);
        clientProgressText = (TextView) findViewById(R.id.textProgresBarClientes);
        clientProgress = (ProgressBar) findViewById(R.id.progressBarClientes);
		
		//Pedidos
        orderStatus = (TextView) findViewById(R.id.text_statusBuscaPedidos);
        orderProgressText = (TextView) findViewById(R.id.textProgresBarPedidos);
        orderProgress = (ProgressBar) findViewById(R.id.progressBarPedidos);
		
		
        //Itens de Pedidos
        orderItemStatus = (TextView) findViewById(R.id.text_statusBuscaItensPedido);
        orderItemProgressText = (TextView) findViewById(R.id.textProgresBarItensPedido);
        orderItemProgress = (ProgressBar) findViewById(R.id.progressBarItensPedido);

        //Chaves de Preco
        priceKeyStatus = (TextView) findViewById(R.id.text_statusBuscaChavesPreco);
        priceKeyProgressText = (TextView) findViewById(R.id.textProgresBarChavesPreco);
        priceKeyProgress = (ProgressBar) findViewById(R.id.progressBarChavesPreco);

        //Plano de pagamentos
        paymentPlanStatus = (TextView) findViewById(R.id.text_statusBuscaPlanoPgto);
        paymentPlanProgressText = (TextView) findViewById(R.id.textProgresBarPlanoPgto);
        paymentPlanProgress = (ProgressBar) findViewById(R.id.progressBarPlanoPgto);

        //Debitos
        debitProgressText = (TextView) findViewById(R.id.textProgresBarDebitos);
        debitStatus = (TextView) findViewById(R.id.text_statusDebitos);
        debitProgress = (ProgressBar) findViewById(R.id.progressBarDebitos);
		
		//Rotas
        routeStatus = (TextView) findViewById(R.id.text_statusBuscaRotas);
        routeProgressText = (TextView) findViewById(R.id.textProgresBuscaRotas);
        routeProgress = (ProgressBar) findViewById(R.id.progressBuscaRotas);


        finishText = (TextView) findViewById(R.id.text_fim_sincronizacao);

        // Runs last because it reads and changes the checkboxes bound above.
        lockOptionsIfNotAuthorized();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item id 1 is the id that onOptionsItemSelected handles as the sync action.
        MenuItem syncItem = menu.add(0, 1, 0, "Sincronizar");
        syncItem.setIcon(android.R.drawable.stat_sys_download);
        syncItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 1:
                // Import is allowed only when listOrders returns null. Any non-null result, even
                // an empty list, is treated as pending orders and sends the user to order
                // management instead.
                if (new SalesOrderService().listOrders(this) == null) {
                    // Only the device's network state is checked here; whether the server can be
                    // reached shows up later as a ConnectTask result.
                    if(NetworkUtils.isNetworkConnected(this)){
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setTitle(R.string.app_name);
                        alert.setMessage("Deseja importar dados?");
                        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    resetProgressViews();
                                    progressLayout.setVisibility(View.VISIBLE);
                                    // Starts the chain with request code 8 and the main-server
                                    // key; onConnectionMessage matches this same key to store
                                    // conLocal.
                                    new ConnectTask(SincronizacaoActivity.this, SincronizacaoActivity.this, 8, true, SessionUtil.getServidorPrincipal()).execute();
                                }catch (Exception e) {
                                    DialogUtil.showMessage("Erro ao processar dados. Descrição: \n" + e.toString(), SincronizacaoActivity.this);
                                }
                            }
                        });
                        // The negative button only closes the dialog, and no views are reset.
                        alert.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alert.create().show();
                    }else{
                        DialogUtil.showMessage("Conexão de dados não encontrada", this);
                    }
                }else{
                    // Shown instead of the import prompt, so nothing is synchronised while orders
                    // remain to be sent.
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("Makro Vendas");
                    alert.setMessage("Voce ainda possui pedidos a enviar.");
                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(SincronizacaoActivity.this, PedidoGerenciarActivity.class);
                            startActivity(i);
                        }
                    });
                    alert.show();
                }
                break;
            // Id 2 is consumed with no action; this menu only ever adds id 1.
            case 2:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Fills debitoList for ImportContasReceberTask. On error the field keeps its previous value.
     */
    private class DebitsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // publishProgress comes before the fetch so the dialog names this category while
                // the query runs. The same pattern applies in every fetch task below.
                publishProgress();
                debitoList = DebitosDao.getInstance(SincronizacaoActivity.this).loadFromMySql(con);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override

        protected void onProgressUpdate(Void... values) {
            progressDialog.setMessage("Buscando Débitos...");
        }

        @Override

        protected void onPostExecute(Void v) {
            // A null list, which is the result when no earlier run filled the field and this fetch
            // threw, is reported as 0 debits.
            if (debitoList != null) {
                debitStatus.setText("Encontrado " + debitoList.size() + " Débitos");
            } else {
                debitStatus.setText("Encontrado " + 0 + " Débitos");
            }

        }

    }

    /**
     * Submitted only when the clients box is checked. It fills listaRoutas, which RouteImportTask
     * later receives.
     */
    public class RoutesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                publishProgress();
                RotaDao dao = RotaDao.getInstance(SincronizacaoActivity.this);
                listaRoutas = dao.fetchFromServer(con);


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override

        protected void onProgressUpdate(Void... values) {
            progressDialog.setMessage("Buscando Rotas...");
        }

        @Override

        protected void onPostExecute(Void v) {
            if (listaRoutas != null) {
                routeStatus.setText("Encontrado " + listaRoutas.size() + " Rotas");
            } else {
                routeStatus.setText("Encontrado " + 0 + " Rotas");
            }
        }
    }


    /**
     * Fetches messages and sets each one's status to "ENVIADA" on the server right away, before
     * the local import in startSyncTasks. It writes no status line.
     */
    private class MessagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                publishProgress();
                MensagemDao dao = MensagemDao.getInstance(SincronizacaoActivity.this);
                mensagens = dao.findAllFromMySQL(con);
                // If findAllFromMySQL returned null, size() throws here. The exception is caught,
                // and mensagens stays null, so startSyncTasks skips the message import.
                for (int i = 0; i < mensagens.size(); i++) {
                    mensagens.get(i).setStatus("ENVIADA");
                    // Each message is updated one at a time; an exception partway through leaves
                    // the earlier messages already marked on the server.
                    dao.updateSituacaoMySQL(con, mensagens.get(i));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override

        protected void onProgressUpdate(Void... values) {
            progressDialog.setMessage("Buscando Mensagens...");
        }

        @Override

        protected void onPostExecute(Void v) {
        }
    }

    /**
     * Submitted only when the prices box is checked; it fills listaChavePreco for
     * PriceKeyImportTask.
     */
    private class PriceKeysTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {

                publishProgress();
                ChavePrecoDao daoChavePreco = ChavePrecoDao.getInstance(SincronizacaoActivity.this);
                listaChavePreco = daoChavePreco.fetchFromServer(con);


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override

        protected void onProgressUpdate(Void... values) {
            progressDialog.setMessage("Buscando Chaves de Preços...");
        }

        @Override

        protected void onPostExecute(Void v) {
            if (listaChavePreco != null) {
                priceKeyStatus.setText("Encontrado " + listaChavePreco.size() + " Chaves de Preços");
            } else {
                priceKeyStatus.setText("Encontrado " + 0 + " Chaves de Preços");
            }
        }
    }

    private class OrderItemsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
	
				// With importOrders false, nothing is fetched and no progress is published, so the
				// dialog keeps the previous task's text.
				if (importOrders) {
					publishProgress();
					SalesOrderService service = new SalesOrderService();
					listaItemPedido = service.fetchOrderItemsToSend(con,getApplicationContext());
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override

        protected void onProgressUpdate(Void... values) {
            progressDialog.setMessage("Buscando "
                    + "Itens de Pedidos...");
        }

        @Override

        protected void onPostExecute(Void v) {
            // There are three outcomes. A list gives its count, null with orders off gives the
            // skip text, and null with orders on gives 0. A list left from an earlier run is
            // counted even when orders are off.
            if (listaItemPedido != null) {
                orderItemStatus.setText("Encontrado " + listaItemPedido.size() + " Itens de "
                        + "Pedidos");
            } else {
				if(!importOrders)
	                orderItemStatus.setText("Itens de Pedido" + skipSuffix);
				else
					orderItemStatus.setText("Encontrado " + 0 + " Itens de "
                        + "Pedidos");
            }
        }

    }

    private class OrdersTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
				// Same gate as OrderItemsTask. The flag comes from CompanyTask.onPostExecute, not
				// from the checkbox directly.
				if (importOrders) {
					publishProgress();
					SalesOrderService pedidoService = new SalesOrderService();
					listaPedido = pedidoService.fetchOrdersToSend(con, getApplicationContext());
				}

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override

        protected void onProgressUpdate(Void... values) {
            progressDialog.setMessage("Buscando "
                    + "Pedidos...");
        }

        @Override

        protected void onPostExecute(Void v) {
            // Mirrors OrderItemsTask: the skip text appears only when the list is null and
            // importOrders is false.
            if (listaPedido != null) {
                orderStatus.setText("Encontrado " + listaPedido.size() + " "
                        + "Pedidos");
            } else {
				if(!importOrders)
	                orderStatus.setText("Pedidos" + skipSuffix);
				else
					orderStatus.setText("Encontrado " + 0 + " "
                        + "Pedidos");
            }
        }

    }

	
    /**
     * Client-related fetch, submitted only when the clients box is checked; it fills
     * listaPlanoPgto.
     */
    private class PaymentPlansTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                publishProgress();
                PlanoPgtoDao daoPlanoPgto = PlanoPgtoDao.getInstance(SincronizacaoActivity.this);
                listaPlanoPgto = daoPlanoPgto.fetchFromServer(con);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            progressDialog.setMessage("Buscando Planos de Pagto...");
        }

        @Override
        protected void onPostExecute(Void v) {
            if (listaPlanoPgto != null) {
                paymentPlanStatus.setText("Encontrado " + listaPlanoPgto.size() + " Planos de Pagto");
            } else {
                paymentPlanStatus.setText("Encontrado " + 0 + " Planos de Pagto");
            }
        }
    }


    /**
     * Client-related fetch. It fills listaCliente, which ImportClientesTask later receives.
     */
    private class ClientsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {

                publishProgress();
                listaCliente = ClienteDao.getInstance(SincronizacaoActivity.this).loadAllFromMySQL(con);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            progressDialog.setMessage("Buscando Clientes...");
        }

        @Override

        protected void onPostExecute(Void v) {
            if (listaCliente != null) {
                clientStatus.setText("Encontrado " + listaCliente.size() + " Clientes");
            } else {
                clientStatus.setText("Encontrado " + 0 + " Clientes");
            }
        }

    }

    /**
     * The CidadeDao result is stored in cidadeList, which CityImportTask receives.
     */
    private class CitiesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {

                publishProgress();
                CidadeDao daoCidade = CidadeDao.getInstance(SincronizacaoActivity.this);
                cidadeList = daoCidade.findAllFromMySQL(con);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override

        protected void onProgressUpdate(Void... values) {
            progressDialog.setMessage("Buscando Cidades...");
        }

        @Override

        protected void onPostExecute(Void v) {
            if (cidadeList != null) {
                cityStatus.setText("Encontrado " + cidadeList.size() + " Cidades");
            } else {
                cityStatus.setText("Encontrado " + 0 + " Cidades");
            }
        }


    }

    /**
     * The BairroDao result is stored in bairroList, which NeighborhoodImportTask receives.
     */
    private class NeighborhoodsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                publishProgress();
                BairroDao daoBairro = BairroDao.getInstance(SincronizacaoActivity.this);
                bairroList = daoBairro.listRemote(con);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override

        protected void onProgressUpdate(Void... values) {
            progressDialog.setMessage("Buscando bairros...");
        }

        @Override

        protected void onPostExecute(Void v) {
            if (bairroList != null) {
                neighborhoodStatus.setText("Encontrado " + bairroList.size() + " Bairros");
            } else {
                neighborhoodStatus.setText("Encontrado " + 0 + " Bairros");
            }
        }


    }

    /**
     * Fetches sellers through VendedorDao into the field rotas. It also owns creation of the
     * shared progress dialog.
     */
    public class SalesmenTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {

                publishProgress();
                VendedorDao daoVendedor = VendedorDao.getInstance(SincronizacaoActivity.this);
                rotas = daoVendedor.buscarVendedorMySQL(con);


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Overrides onPreExecute to open the dialog. Because execute() calls this immediately
            // on the calling thread, the dialog exists from the moment this task is submitted.
            progressDialog = ProgressDialog.show(SincronizacaoActivity.this, "Processo de Importação", "Buscando Dados...");
        }

        @Override

        protected void onProgressUpdate(Void... values) {
            progressDialog.setMessage("Buscando Vendedor...");
        }

        @Override

        protected void onPostExecute(Void v) {
            if (rotas != null) {
                salesmanStatus.setText("Encontrado " + rotas.size() + " Vendedores");
            } else {
                salesmanStatus.setText("Encontrado " + 0 + " Vendedores");
            }
        }


    }

    /**
     * Fills classeList, the list ClassImportTask later receives.
     */
    public class ClassesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {

                publishProgress();
                ClasseDao daoClasse = ClasseDao.getInstance(SincronizacaoActivity.this);
                classeList = daoClasse.findAllFromMySQL(con);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            progressDialog.setMessage("Buscando Classes...");
        }

        @Override
        protected void onPostExecute(Void v) {
            if (classeList != null) {
                classStatus.setText("Encontrado " + classeList.size() + " Classes");
            } else {
                classStatus.setText("Encontrado " + 0 + " Classes");
            }
        }
    }

    /**
     * Fills grupoList, the list ImportGruposTask later receives.
     */
    public class GroupsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                publishProgress();
                GrupoDao daoGrupo = GrupoDao.getInstance(SincronizacaoActivity.this);
                grupoList = daoGrupo.loadFromMySql(con);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override

        protected void onProgressUpdate(Void... values) {
            progressDialog.setMessage("Buscando Grupos de Mercadorias...");
        }

        @Override
        protected void onPostExecute(Void v) {
            if (grupoList != null) {
                groupStatus.setText("Encontrado " + grupoList.size() + " Grupos");
            } else {
                groupStatus.setText("Encontrado " + 0 + " Grupos");
            }
        }
    }

    /**
     * Loads the company record and, as a side step, refreshes the local visit-reason table from
     * the server. onPostExecute decides importOrders from the loaded company.
     */
    public class CompanyTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {

                publishProgress();
                empresa = EmpresaDao.getInstance(SincronizacaoActivity.this).loadFromMySql(con);

                // The inner try keeps a failure in the visit-reason refresh from discarding the
                // company already loaded.
                try {
                    VisitaMotivoDao dao = VisitaMotivoDao.getInstance(SincronizacaoActivity.this);
                    List<Seller> lista = dao.listarMySQL(con);
                    // The table is cleared only when the server list is non-null, so a failed
                    // fetch keeps the existing local reasons; an empty list clears them.
                    if (lista != null) {
                        dao.limparTabela();
                        for (Seller o : lista)
                            dao.incluir(o);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            progressDialog.setMessage("Buscando Empresa...");
        }

        @Override
        protected void onPostExecute(Void v) {
            if (empresa != null) {
                companyStatus.setText("Encontrado 1 Empresa");
                // The company code decides whether orders can be imported. For example, code 0
                // gives false whatever the checkbox says, while code 5 with the orders box checked
                // gives true.
                if (empresa.getCodigoEmpresa() <= 0) {
                    importOrders = false;
                } else {
                    importOrders = ordersCheckBox.isChecked();
                }
            } else {
                // When no company was loaded, importOrders is not touched and keeps its value from
                // the previous run, initially false.
                companyStatus.setText("Encontrado 0 Empresa");
            }
        }
    }

    /**
     * Fills listaMerc, which ProductImportTask imports on every run.
     */
    public class MerchandiseTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                publishProgress();
                listaMerc = MercadoriaDao.getInstance(SincronizacaoActivity.this).fetchAllMySql(con);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            progressDialog.setMessage("Buscando Mercadorias...");
        }

        @Override
        protected void onPostExecute(Void v) {
            if (listaMerc != null) {
                merchandiseStatus.setText("Encontrado " + listaMerc.size() + " Mercadorias");
            } else {
                merchandiseStatus.setText("Encontrado " + 0 + " Mercadorias");
            }
        }
    }

    /**
     * Does no background work; its only role is its place at the end of the serial queue, which
     * delays onPostExecute until the fetches submitted before it have run.
     */
    public class SyncStartTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void v) {
            // The remote connection is closed before the import phase, since startSyncTasks passes
            // lists to its tasks and not the connection.
            ConnectionFactory.closeConnection(con);
            startSyncTasks();
        }
    }


}
