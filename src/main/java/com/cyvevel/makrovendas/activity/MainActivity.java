/*
 * Serves as the home screen: it loads the license record for this device, gates each home button
 * on that record's fields and on the time since the last sync, and builds an options menu with
 * info, configuration and system-settings entries. Startup runs a chain of tasks keyed by action
 * ids, from a server connect through device registration and license update to a version check,
 * with each step reporting back through onResult. Public static fields hold the license, sync
 * record, reference time and app versions, so the static time checks and code outside this class
 * can reach them. agora is the time of the last refresh, not the live clock.
 */
package com.cyvevel.makrovendas.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.chavepreco.ChavePrecoGerenciarActivity;
import com.cyvevel.makrovendas.activity.cliente.ClienteGerenciarActivity;
import com.cyvevel.makrovendas.activity.licenca.LicencaGerenciarActivity;
import com.cyvevel.makrovendas.activity.mensagem.MensagemGerenciarActivity;
import com.cyvevel.makrovendas.activity.mercadoria.MercadoriaGerenciarActivity;
import com.cyvevel.makrovendas.activity.pedido.PedidoEnviadoActivity;
import com.cyvevel.makrovendas.activity.pedido.PedidoGerenciarActivity;
import com.cyvevel.makrovendas.dao2.ConnectionFactory;
import com.cyvevel.makrovendas.dao2.EmpresaDao;
import com.cyvevel.makrovendas.dao2.LicencaDao;
import com.cyvevel.makrovendas.dao2.MensagemDao;
import com.cyvevel.makrovendas.dao2.VendedorDao;
import com.cyvevel.makrovendas.sync.TaskCallback;
import com.cyvevel.makrovendas.sync.DeviceRegisterTask;
import com.cyvevel.makrovendas.sync.ConnectTask;
import com.cyvevel.makrovendas.sync.LicenseUpdateTask;
import com.cyvevel.makrovendas.model.Empresa;
import com.cyvevel.makrovendas.model.Customer;
import com.cyvevel.makrovendas.model.Receipt;
import com.cyvevel.makrovendas.model.Refund;
import com.cyvevel.makrovendas.sync.util.NetworkUtils;
import com.cyvevel.makrovendas.util.NetworkUtil;
import com.cyvevel.makrovendas.util.DateUtils;
import com.cyvevel.makrovendas.util.AtualizacaoChecker;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.util.SessionUtil;
import com.cyvevel.makrovendas.util.SettingsLauncher;

import java.io.File;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements TaskCallback so the tasks it starts with itself as callback can report back through
 * onResult, onResultWithData and onConnectionMessage.
 */
public class MainActivity extends Activity implements TaskCallback {
	String descricaoLabel = "descricao";
	ImageButton clientesButton;
	ImageButton pedidosButton;
	ImageButton tabelaButton;
	ImageButton syncButton;
	ImageButton chavePrecoButton;
	ImageButton pedidosEnviadosButton;
	ImageButton mensagensButton;
	RelativeLayout layoutChavePreco;
	/**
	 * Set in onCreate. Every button handler and menu method reloads the license through it by
	 * deviceId, so those lookups need onCreate to have run.
	 */
	LicencaDao licencaRepository;
	public static Empresa empresa;
	public static String deviceId;
	/**
	 * Shared license for this device. Each button click, the menu build and the connect result in
	 * onResultWithData overwrite it, so it holds whichever load ran last.
	 */
	public static Customer licenca;
	public static AtualizacaoChecker atualizacaoChecker;
	public static String  versaoApp;
	/**
	 * Sync record: getRefundDate() is taken as the last sync time and getSaleId() as the allowed
	 * number of hours without syncing. A null record or date means no limit applies.
	 */
	public static Refund sincronizacao;
	/**
	 * Reference time for every limit check. It is set at class load and refreshed only in onResume
	 * when the session is valid, so elapsed times run up to the last refresh, not to the current
	 * moment.
	 */
	public static Date agora = new Date();
	/**
	 * True when the limit has passed by less than 24 extra hours. Only atualizarTempoExtra writes
	 * it, and the orders button reads it.
	 */
	public static boolean tempoExtraPermitido;
	Connection dbConnection;
	public static String versaoAtual;
	private EditText vendedor;
	private EditText classe;
	private Button dtInicioButton;
	private Button dtFimButton;
	/**
	 * Takes the agora reference at construction. It is the date preset on both period buttons of
	 * the report dialog.
	 */
	private Date dataInicio = MainActivity.agora;

	/**
	 * Converts both instants to whole minutes and compares the gap with getSaleId() hours
	 * expressed in minutes. Example: a limit of 48 gives 2880 minutes, so a last sync 2880 minutes
	 * before agora still passes and one 2881 minutes before fails. With no record or no date it
	 * returns true.
	 */
	public static boolean podeSincronizar(){
		if(sincronizacao == null || sincronizacao.getRefundDate() == null){
			return true;
		}
		// Integer division drops seconds and milliseconds, so both instants are truncated to the
		// minute before subtracting.
		long agoraMinutos = agora.getTime() / (60 * 1000);
		long ultimaSincronizacaoMinutos = sincronizacao.getRefundDate().getTime() / (60 * 1000);
		return agoraMinutos - ultimaSincronizacaoMinutos <= (sincronizacao.getSaleId() * 60);
	}

	/**
	 * Applies a fixed color filter to the view's background on press and clears it on release.
	 * Returning false leaves the event unconsumed, so the view's normal click handling still runs.
	 */
	public static void buttonEffect(View button){
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:{
						v.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
						break;
					}
					case MotionEvent.ACTION_UP:{
						v.getBackground().clearColorFilter();
						v.invalidate();
						break;
					}
				}
				return false;
			}
		});
	}
	/**
	 * Wires the seven home buttons. Each handler reloads the license at click time rather than
	 * using a cached copy, then checks that getEmail() equals "ativo", ignoring case. A null
	 * license makes every handler except the price-key one do nothing. Where a time check applies,
	 * the "desenvolvedor" role skips it.
	 */
	private void configurarBotoes(){
		clientesButton = (ImageButton)findViewById(R.id.btn_clientes);
		clientesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.licenca = licencaRepository.findByIdentificador(deviceId);
				if(MainActivity.licenca != null){
					if(MainActivity.licenca.getEmail().equalsIgnoreCase("ativo")){
						if(MainActivity.licenca.getFantasyName().equalsIgnoreCase("desenvolvedor")){
							Intent clientesIntent = new Intent(MainActivity.this, ClienteGerenciarActivity.class);
							startActivity(clientesIntent);
						}else{
							// Other roles must be within the limit set by podeSincronizar. Unlike
							// the orders button, this one has no extra-time path.
							if(podeSincronizar()){
								Intent clientesIntent = new Intent(MainActivity.this, ClienteGerenciarActivity.class);
								startActivity(clientesIntent);
							}else{
								DialogUtil.showMessage("Limite de tempo sem sincronizar atingido, por favor, sicronize!", MainActivity.this);
							}
						}	
					}else{
						DialogUtil.showMessage("Licença bloqueada", MainActivity.this);
					}	
				}
			}
		});
		
		pedidosButton = (ImageButton)findViewById(R.id.btn_pedidos);
		pedidosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.licenca = licencaRepository.findByIdentificador(deviceId);
				if(MainActivity.licenca != null){
					if(MainActivity.licenca.getEmail().equalsIgnoreCase("ativo")){
						if(MainActivity.licenca.getFantasyName().equalsIgnoreCase("desenvolvedor")){
							Intent pedidosIntent = new Intent(MainActivity.this,PedidoGerenciarActivity.class);
							startActivity(pedidosIntent);
						}else{
							if(podeSincronizar()){
								Intent pedidosIntent = new Intent(MainActivity.this,PedidoGerenciarActivity.class);
								startActivity(pedidosIntent);
							}else{
								// Past the limit, the 24-hour window computed by
								// atualizarTempoExtra still lets the user open orders. The screen
								// opens only from the warning's OK button.
								if(tempoExtraPermitido){
									new AlertDialog.Builder(MainActivity.this)
									.setTitle("Aviso")
									.setMessage("Seu limite de sincronismo foi atingido, você possui um tempo extra de 24 horas para enviar os pedidos ja salvos")
									.setNeutralButton("OK",  new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent pedidosIntent = new Intent(MainActivity.this,PedidoGerenciarActivity.class);
											startActivity(pedidosIntent);
										}
									})
									.show();
								}else{
									DialogUtil.showMessage("Limite de tempo sem sincronizar atingido, por favor, sicronize!", MainActivity.this);
								}
							}
						}
					}else{
						DialogUtil.showMessage("Licença bloqueada", MainActivity.this);
					}	
				}
			}
		});
		
		tabelaButton = (ImageButton)findViewById(R.id.btn_tabela); 
		tabelaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.licenca = licencaRepository.findByIdentificador(deviceId);
				if(MainActivity.licenca != null){
					if(MainActivity.licenca.getEmail().equalsIgnoreCase("ativo")){
						if(MainActivity.licenca.getFantasyName().equalsIgnoreCase("desenvolvedor")){
							Intent mercadoriaIntent = new Intent(	MainActivity.this,MercadoriaGerenciarActivity.class);
							startActivity(mercadoriaIntent);
						}else{
							if(podeSincronizar()){
								Intent mercadoriaIntent = new Intent(MainActivity.this,MercadoriaGerenciarActivity.class);
								startActivity(mercadoriaIntent);
							}else{
								DialogUtil.showMessage("Limite de tempo sem sincronizar atingido, por favor, sicronize!", MainActivity.this);
							}
						}
					}else{
						DialogUtil.showMessage("Licença bloqueada", MainActivity.this);
					}	
				}
			}
		});
		
		syncButton = (ImageButton)findViewById(R.id.btn_sync);
		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sync opens for any active license whatever the elapsed time. This is what lets a
				// user who is over the limit sync again.
				MainActivity.licenca = licencaRepository.findByIdentificador(deviceId);
				if(MainActivity.licenca != null){
					if(MainActivity.licenca.getEmail().equalsIgnoreCase("ativo")){
						Intent sincronizacaoIntent = new Intent(MainActivity.this, SincronizacaoActivity.class);
						startActivity(sincronizacaoIntent);
					}else{
						DialogUtil.showMessage("Licença bloqueada", MainActivity.this);
					}	
				}
			}
		});
		
		chavePrecoButton = (ImageButton)findViewById(R.id.btn_chavePreco);
		chavePrecoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.licenca = licencaRepository.findByIdentificador(deviceId);
				if(MainActivity.licenca != null){
					if(MainActivity.licenca.getEmail().equalsIgnoreCase("ativo")){
						// Only "DESENVOLVEDOR" and "COORDENADOR" may open price keys. The same
						// pair controls the price-key layout's visibility in onCreateOptionsMenu.
						if(MainActivity.licenca.getFantasyName().equalsIgnoreCase("DESENVOLVEDOR") || MainActivity.licenca.getFantasyName().equalsIgnoreCase("COORDENADOR")){
							Intent chavePrecoIntent = new Intent(MainActivity.this, ChavePrecoGerenciarActivity.class);
							startActivity(chavePrecoIntent);
						}else{
							DialogUtil.showMessage("A linceça atual não tem privilégios sufucientes para executar esta operação!", MainActivity.this);
						}
					}else{
						DialogUtil.showMessage("Licença bloqueada, entre em contato com sua empresa!", MainActivity.this);
					}
				}else{
					// Unlike the other buttons, this one also reports a missing license.
					DialogUtil.showMessage("Não foi possível obter as informações da Licença de Usuário, reabra o Aplicativo e tente novamente.", MainActivity.this);
				}
			}
		});
		
		
		pedidosEnviadosButton = (ImageButton)findViewById(R.id.btn_ped_feitos);
		pedidosEnviadosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.licenca = licencaRepository.findByIdentificador(deviceId);
				if(MainActivity.licenca != null){
					if(MainActivity.licenca.getEmail().equalsIgnoreCase("ativo")){
						if(MainActivity.licenca.getFantasyName().equalsIgnoreCase("desenvolvedor")){
							Intent pedidoEnviadoIntent = new Intent(MainActivity.this, PedidoEnviadoActivity.class);
							startActivity(pedidoEnviadoIntent);
						}else{
							if(podeSincronizar()){
								Intent pedidoEnviadoIntent = new Intent(MainActivity.this, PedidoEnviadoActivity.class);
								startActivity(pedidoEnviadoIntent);
							}else{
								DialogUtil.showMessage("Limite de tempo sem sincronizar atingido, por favor, sicronize!", MainActivity.this);
							}
						}
					}else{
						DialogUtil.showMessage("Licença bloqueada", MainActivity.this);
					}	
				}
			}
		});
		
		mensagensButton = (ImageButton)findViewById(R.id.btn_Mensagens);
		mensagensButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Messages need only an active license, with no role or time check.
				MainActivity.licenca = licencaRepository.findByIdentificador(deviceId);
				if(MainActivity.licenca != null){
					if(MainActivity.licenca.getEmail().equalsIgnoreCase("ativo")){
						Intent mensagemIntent = new Intent(MainActivity.this, MensagemGerenciarActivity.class);
						startActivity(mensagemIntent);
					}else{
						DialogUtil.showMessage("Licença bloqueada", MainActivity.this);
					}	
				}
			}
		});

	}

	/**
	 * Badge showing how many messages findAllEnviadas returned; it is looked up again on each
	 * onResume.
	 */
	TextView mensagensPushCount;


	/**
	 * Creates the images folder under external storage when it does not exist yet. An exception
	 * during creation is reported with a long toast and not rethrown.
	 */
	public void criarPastaImagens(){
		File arquivo = new File(Environment.getExternalStorageDirectory() + "/Acme Corp/Imagens");
		if(!arquivo.exists()){
			try{
				arquivo.mkdirs();
				arquivo.createNewFile();
			}catch(Exception ex){
				Toast.makeText(MainActivity.this, "não foi possivel criar a pasta Acme Corp", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	/**
	 * Drives the startup chain: each branch starts the next step and hands it the id of the branch
	 * after it. 8 starts device registration tagged 34. 34 either goes straight to 1 or starts a
	 * license update tagged 1. 1 closes the connection received in onConnectionMessage and jumps
	 * to 35. 35 starts the version check with 0; VersionCheckTask calls back only for a nonzero
	 * id, so the chain stops there. An id of 0 does nothing.
	 */
	@Override
	public void onResult(int actionId) {
		if (actionId != 0) {
			if (actionId == 8) {
				new DeviceRegisterTask(MainActivity.this,
						MainActivity.this, dbConnection,
						34).execute();
			} else if (actionId == 34) {
				if (MainActivity.licenca != null) {
					Customer licenca = MainActivity.licenca;
					// The license is updated only when its stored app version or OS release
					// differs from the running ones. Example: a stored state equal to versaoApp
					// and a reference equal to the current release skip the update, while a new
					// app version sets both fields and sends them before continuing.
					if (licenca.getState().equalsIgnoreCase(versaoApp)
							&& licenca.getReference().equalsIgnoreCase(Build.VERSION.RELEASE)) {
						onResult(1);
					} else {
						licenca.setState(versaoApp);
						licenca.setReference(Build.VERSION.RELEASE);
						new LicenseUpdateTask(MainActivity.this,
								MainActivity.this, dbConnection, licenca,
								1).execute();
					}
				}else{
					//dispara a proxima tarefa mesmo se ocorrer o nulo:
					onResult(1);
				}
			}else if(actionId == 1){
				// The connection is closed here, before the version check, which makes its own
				// HTTP requests instead of using it.
				ConnectionFactory.closeConnection(dbConnection);
				onResult(35);
			}
			else if(actionId == 35){
				new VersionCheckTask(MainActivity.this,
						MainActivity.this, 0).execute();
			}
		}
		
	}

	/**
	 * Takes the license delivered for id 8 and makes it the shared license that branch 34 of
	 * onResult reads. The cast happens before the assignment, so a result of another type is
	 * logged and leaves the previous license in place; a null result clears it.
	 */
	@Override
	public void onResultWithData(int actionId, Object data) {
		if(actionId == 8){
			try {
				Customer licenca = (Customer) data;
				MainActivity.licenca = null;
				MainActivity.licenca = licenca;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResultWithMessage(int actionId, String message) {
		
	}


	/**
	 * Keeps the connection handed over by a task. The registration and update tasks receive this
	 * field, and branch 1 of onResult closes it.
	 */
	@Override
	public void onConnectionMessage(Connection conn, String message) {
		this.dbConnection = conn;
	}
	
	// dados da atualização / sincronização.
		public void atualizarTempoExtra(){
			// Recomputes tempoExtraPermitido only when a sync date exists and the limit has
			// passed; otherwise the flag keeps its previous value. The window is the limit plus
			// 1440 minutes. Example: 48 hours is 2880 minutes, so a gap of 3000 gives 3000 < 4320
			// and allows extra time, while a gap of 4320 does not.
			if(sincronizacao != null && sincronizacao.getRefundDate() != null){
				if(!podeSincronizar()){
					long agoraMinutos = agora.getTime() / (60 * 1000);
					long ultimaSincronizacaoMinutos = sincronizacao.getRefundDate().getTime() / (60 * 1000);
					long diferenca = agoraMinutos - ultimaSincronizacaoMinutos;
					long limiteTempo = sincronizacao.getSaleId() * 60;
					tempoExtraPermitido = diferenca < (limiteTempo + 1440);
				}
			}
		}
	
		
		// verifica tempo para sincronizar
		public void verificarTempoSincronismo(){
			// Runs the extra-time update against the sync record loaded earlier, before this
			// method reloads it below. For non-developer licenses it then warns once half the
			// limit has passed while still inside it. getSaleId() times 30 is half the hours in
			// minutes, so with 48 hours the warning starts at 1440 minutes and stops after 2880,
			// where podeSincronizar turns false.
			atualizarTempoExtra();
			
			if (licenca != null && !licenca.getFantasyName().equalsIgnoreCase("desenvolvedor")) {
				sincronizacao = VendedorDao.getInstance(this).buscarVendedorSQLite();
				if(sincronizacao != null && sincronizacao.getRefundDate() != null){		
					long tempoPassado = (agora.getTime() / 60000)  -  (sincronizacao.getRefundDate().getTime() / 60000);   
					if(tempoPassado >= (sincronizacao.getSaleId() * 30)){
						if(podeSincronizar()){
							DialogUtil.showMessage("Você ultrapassou a metade do tempo limite para sincronizar. Caso possua pedidos a enviar quando o limite for atingido, os mesmos serão perdidos!", MainActivity.this);
						}
					}
				}
			}
		}

	
	/**
	 * Sets up the screen in this order: layout, permission request, forced overflow menu, button
	 * wiring, device id, shared license, app version, the startup connect chain when a network is
	 * up, the update checker and the images folder. Button handlers read deviceId and
	 * licencaRepository only when clicked, so they can be wired before those fields are set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout_2);

		String[] permissoesSolicitadas = new String[]{
				Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_SETTINGS,
				Manifest.permission.BLUETOOTH,
				Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.CALL_PHONE
		};
		// solicita as permissões a partir do Lollipop
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			com.cyvevel.makrovendas.sync.util.Permissions
					.requestMissingPermissions(this, 0, permissoesSolicitadas);
		}

				
		//força exibir o botão de menu (overflow)
		try {
			// Clearing the private sHasPermanentMenuKey flag through reflection makes the overflow
			// menu show even on devices with a hardware menu key. Any reflection failure is only
			// logged.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null){
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config,false);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}

		// configura botoes
		configurarBotoes();
		
		// Pega o identificador (ANDROID_ID) do aparelho
		deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		

		// Carregando objeto licenca
		licencaRepository = LicencaDao.getInstance(this);
		// The connect task's result may later replace this license in onResultWithData.
		MainActivity.licenca = licencaRepository.findByIdentificador(deviceId);
		
		
		try {
			// If the package name is not found, versaoApp is left empty, and it then compares
			// unequal to any non-empty stored or server version.
			versaoApp = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versaoApp = "";
		}

		// etapa 1 - busca o dispositivo do servidor e atualiza no caso de diferenças
		if (NetworkUtils.isNetworkConnected(MainActivity.this)) {
			// Without a network, the whole startup chain, including the version check, is skipped
			// for this launch.
			new ConnectTask(MainActivity.this, MainActivity.this,
					8, true, SessionUtil.getServidorPrincipal()).execute();
		}
		// Created here because onResume, which always follows onCreate, uses it unconditionally.
		MainActivity.atualizacaoChecker = new AtualizacaoChecker(this);

		criarPastaImagens();
	}

	/**
	 * Builds the menu and, as a side effect, refreshes shared state: the company, the license, the
	 * price-key layout visibility and the sync record. It then runs the sync-time warnings. Info
	 * and Configuração show as action buttons; the other items go to the overflow.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int ITEM_INFO = 2;
		int ITEM_CONFIG = 3;
		int ITEM_GPS = 5;
		int ITEM_APP_SETTINGS = 6;
		int ITEM_DATE_SETTINGS = 7;
		int ITEM_MEMORY_CARD_SETTINGS = 8;


		MenuItem infoItem = menu.add(Menu.NONE, ITEM_INFO, Menu.NONE, "Info");
		infoItem.setIcon(R.drawable.android_icon_info_white);
		infoItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


		MenuItem menuGPS = menu.add(Menu.NONE, ITEM_GPS, Menu.NONE, "Localização");

		MenuItem menuAPPSettings = menu.add(Menu.NONE, ITEM_APP_SETTINGS, Menu.NONE, "Inf. App");

		MenuItem menuDateSettings = menu.add(Menu.NONE, ITEM_DATE_SETTINGS, Menu.NONE, "Data hora");

		MenuItem menuMemory = menu.add(Menu.NONE, ITEM_MEMORY_CARD_SETTINGS, Menu.NONE, "Memória");

		empresa = EmpresaDao.getInstance(this).loadLocal();
		licenca = licencaRepository.findByIdentificador(deviceId);

		

		layoutChavePreco = (RelativeLayout)findViewById(R.id.linearChavePreco);
		if(licenca != null){
			if(licenca.getFantasyName().equalsIgnoreCase("DESENVOLVEDOR") || licenca.getFantasyName().equalsIgnoreCase("COORDENADOR")){
				layoutChavePreco.setVisibility(RelativeLayout.VISIBLE);	
			}else{
				layoutChavePreco.setVisibility(RelativeLayout.INVISIBLE);
			}
			// SUPERVISOR is included here but not in the price-key check above.
			if(licenca.getFantasyName().equalsIgnoreCase("DESENVOLVEDOR") || licenca.getFantasyName().equalsIgnoreCase("SUPERVISOR") || licenca.getFantasyName().equalsIgnoreCase("COORDENADOR")){
				// The configuration item is added for the roles its handler admits.
				MenuItem configItem = menu.add(Menu.NONE, ITEM_CONFIG, Menu.NONE, "Configuração");
				configItem.setIcon(android.R.drawable.ic_menu_edit);
				configItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
			}
		}else{
			layoutChavePreco.setVisibility(RelativeLayout.INVISIBLE);
		}
	
		// Reloaded before the zero-limit check and the warnings below, so they see the stored
		// record instead of whatever was set earlier.
		sincronizacao = VendedorDao.getInstance(this).buscarVendedorSQLite();
		
		// A limit of zero makes podeSincronizar fail as soon as one minute has passed since the
		// last sync, hence the prompt to contact the company.
		if(sincronizacao != null && sincronizacao.getSaleId() == 0){
			DialogUtil.showMessage("Vendedor com limite sem sincronizar ZERO, contate a empresa!", MainActivity.this);
		}
		
		verificarTempoSincronismo();
		
		return super.onCreateOptionsMenu(menu);
		
	}
	
	/**
	 * Returns true for every key, so no key reaches the default handling. Back opens an exit
	 * confirmation instead of closing. Confirming finishes the activity and then kills the
	 * process, which ends the whole app rather than only this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AlertDialog.Builder alerta = new AlertDialog.Builder(MainActivity.this);
			alerta.setTitle("Sair").setMessage("Deseja sair do aplicativo?")
					.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
										//botão positivo: OK
										@Override
										public void onClick(DialogInterface arg0,int arg1) {
											MainActivity.this.finish();
											android.os.Process.killProcess(android.os.Process.myPid());
										}
							}).setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
										//metodo botão negativo
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
							});
			//exibe a mensagem de diálogo:
			alerta.show();
			break;
		}
		return true;
	}
	
	/**
	 * Dispatches on the item ids set in onCreateOptionsMenu. Handled ids return true, and any
	 * other id falls back to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		String mensagemLimiteSincronizacao = "";
		switch(item.getItemId()) {
			case 2:
				if(sincronizacao != null) {
					if (sincronizacao.getRefundDate() != null) {
						// Computes the deadline as the last sync date plus getSaleId() hours.
						// Example: a sync at 08:00 with a 30-hour limit gives 14:00 on the next
						// day, shown as 14:0:0. Fields are not zero-padded, and the month has one
						// added because Calendar months start at zero.
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(sincronizacao.getRefundDate());
						calendar.add(Calendar.HOUR, sincronizacao.getSaleId());

						int day = calendar.get(Calendar.DAY_OF_MONTH);
						int month = calendar.get(Calendar.MONTH) + 1;
						int year = calendar.get(Calendar.YEAR);
						int hour = calendar.get(Calendar.HOUR_OF_DAY);
						int minute = calendar.get(Calendar.MINUTE);
						int second = calendar.get(Calendar.SECOND);

						if (MainActivity.licenca.getState() != null) {
							MainActivity.licenca.getState();
						}

						mensagemLimiteSincronizacao =
								day + "/" + month + "/" + year + " - " + hour + ":" + minute + ":" + second;

					} else {
						mensagemLimiteSincronizacao = "Não foi possivel obter esta informação";
					}
				}else{
					mensagemLimiteSincronizacao = "Não foi possivel obter esta informação";
				}

				// The line labelled Emp shows the company's getNomeFantasia() when it is
				// non-empty; otherwise it shows the fallback text.
				Empresa empresaLocal = EmpresaDao.getInstance(this).loadLocal();
				String inscricaoEstadual = "Não foi possivel obter esta informação";
				if(empresaLocal != null){
					if(empresaLocal.getNomeFantasia() != null && !empresaLocal.getNomeFantasia().equalsIgnoreCase("")){
						inscricaoEstadual = empresaLocal.getNomeFantasia();
					}
				}

				// Reloaded so the dialog shows the license as it is stored now.
				MainActivity.licenca = licencaRepository.findByIdentificador(deviceId);

				AlertDialog.Builder builder     = new AlertDialog.Builder(this);
				builder.setTitle(R.string.app_name);
				// The dialog is not cancelable, so it closes only through its OK button; that
				// handler does nothing beyond the default dismiss.
				builder.setCancelable(false);
				builder.setMessage(
						"• Código: " + this.licenca.getId() + "\n" +
								"• Situação: " + this.licenca.getEmail() + "\n" +
								"• Mensagem: " + this.licenca.getStreet() + "\n" +
								"• Limite sem Sincronismo: " + mensagemLimiteSincronizacao + "\n\n" +
								"• Código de Representante: " + this.licenca.getTypeCode() + "\n" +
								"• Tipo de Usuário: " + this.licenca.getFantasyName() + "\n" +
								"• Emp: " + inscricaoEstadual + "\n" +
								"• Android compatíveis: 4.1 a 6.0 \n" +
								"• Versão Android: " + this.licenca.getReference() + " \n" +
								"• Versão Makro: " + MainActivity.versaoApp + "\n"
				);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
				break;
			case 3:
				// Rechecks the three roles against the shared license as last loaded, and reports
				// a null license instead of opening anything.
				if(licenca != null){
					if(licenca.getFantasyName().equalsIgnoreCase("DESENVOLVEDOR") 
					|| licenca.getFantasyName().equalsIgnoreCase("SUPERVISOR") 
					|| licenca.getFantasyName().equalsIgnoreCase("COORDENADOR")){
						Intent licencaIntent = new Intent(MainActivity.this,LicencaGerenciarActivity.class);
						startActivity(licencaIntent);
					}else{
						DialogUtil.showMessage("Você não tem permissão para acessar essa funcionalidade", MainActivity.this);
					}
				}else{
					DialogUtil.showMessage("Licença nula", MainActivity.this);
				}
				break;
				
			case 4:
                if (licenca != null) {
                    if (licenca.getFantasyName().equalsIgnoreCase("DESENVOLVEDOR")
                            || licenca.getFantasyName().equalsIgnoreCase("COORDENADOR")) {

                        // Builds a report dialog with number-only seller and class fields and two
                        // period buttons, both labelled with the formatted dataInicio.
                        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_default_rvendedor, null);

                        vendedor = (EditText) layout.findViewById(R.id.dialogredt_vend);
                        vendedor.setInputType(InputType.TYPE_CLASS_NUMBER);
                        classe = (EditText) layout.findViewById(R.id.dialogredt_classe);
                        classe.setInputType(InputType.TYPE_CLASS_NUMBER);
                        TextView txt = (TextView) layout.findViewById(R.id.dialogrt_vend);
                        txt.append("Codigo Vendedor:");
                        TextView txta = (TextView) layout.findViewById(R.id.dialogr_classe);
                        txta.append("Codigo Classe:");

                        dtInicioButton = (Button) layout.findViewById(R.id.btnDtInicio);
                        String dataFormatada = DateUtils.formatDate(dataInicio);
                        dtInicioButton.setText(dataFormatada);

                        dtInicioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });

                        dtFimButton = (Button) layout.findViewById(R.id.btnDtFim);
                        dtFimButton.setText(dataFormatada);
                        dtFimButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        txta = (TextView) layout.findViewById(R.id.dialogrelatorio_datafim);
                        txta.append(" até ");

                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setTitle("Relatório Preço médio lucro");
                        alert.setView(layout);
                        alert.setCancelable(false);
                        alert.setMessage("Periodo");
                        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alert.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.create().show();
                    } else {
                        DialogUtil.showMessage("Você não tem permissão para acessar essa funcionalidade", MainActivity.this);
                    }
                }else{
                        DialogUtil.showMessage("Licença nula", MainActivity.this);
                }
                break;
                // Ids 5 to 8 hand off to SettingsLauncher for location, app info, date and time,
                // and storage settings.
                case 5:
                    SettingsLauncher.openGpsSettings(MainActivity.this);
					break;
				case 6:
                    SettingsLauncher.openAppSettings(MainActivity.this);
                    break;
				case 7:
                    SettingsLauncher.openDateSettings(MainActivity.this);
                    break;

				case 8:
                    SettingsLauncher.openMemoryCardSettings(MainActivity.this);
                    break;

				default:
				return super.onOptionsItemSelected(item);
		}
		
		return true;
	}

	/**
	 * Runs on every return to this screen. It refreshes the message badge, the reference time, the
	 * Wi-Fi warning and the update prompt.
	 */
	@Override
	public void onResume(){
		super.onResume();

		List<Receipt> pushTabletLista = MensagemDao.getInstance(this).findAllEnviadas();

		mensagensPushCount = (TextView)findViewById(R.id.mensagens_PUSH);
		if(pushTabletLista != null){
			// The badge shows the count only when there is at least one message; an empty or null
			// list hides it.
			if(pushTabletLista.size() > 0){
				mensagensPushCount.setText((pushTabletLista.size() + ""));
				mensagensPushCount.setVisibility(TextView.VISIBLE);
			}else{
				mensagensPushCount.setVisibility(TextView.INVISIBLE);
			}
		}else{
			mensagensPushCount.setVisibility(TextView.INVISIBLE);
		}
		// atualiza a data da sessão sempre q voltar para a main activity:
		if (SessionUtil.isSessionValid(this)) {
			// Only a valid session advances agora. Otherwise the limit checks keep measuring
			// against the last refreshed time.
			agora = new Date();
		}

		// verifica se a conexão wi-fi está ligada.
		if (!NetworkUtil.isWifiConnected(this)) {
			DialogUtil.showNoNetwork(this);
		}

		// checagem do status da atualização
		MainActivity.atualizacaoChecker.checkUpdateStatus();
		if (MainActivity.atualizacaoChecker.hasPendingUpdate()) {
			MainActivity.atualizacaoChecker.showUpdateDialog();
		}

	}




	/**
	 * Classe interna que consulta no servidor a versão atual do aplicativo.
	 */
	private class VersionCheckTask extends AsyncTask<Void, Void, Void> {
		private Context contexto;
		private ProgressDialog progressDialog;
		/**
		 * Callback id reported after the check. 0 means no callback, which is how onResult ends
		 * its chain.
		 */
		private int tipoAcao;
		private TaskCallback callback;
		/**
		 * Raw server reply; it stays null when both hosts fail.
		 */
		private String versao;

		public VersionCheckTask(Context mContext, TaskCallback sucessCallback, int actionType) {
			callback = sucessCallback;
			contexto = mContext;
			tipoAcao = actionType;
		}

		@Override
		protected void onPreExecute() {
			// Shows a progress dialog while the check runs; onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(contexto, "Makro Vendas","Atualizando...");
		}

		@Override
		protected Void doInBackground(Void... arg) {
			// Gson reads the reply as a JSON string value. The first try uses the host taken from
			// getDocument(); on any failure the host from getZipCode() is tried. Either host gets
			// the portaWs resource appended.
			Type tipo = new TypeToken<String>(){}.getType();
			try{
				String baseUrl = "http://" + NetworkUtils.extractHost(MainActivity.licenca.getDocument()) + contexto.getResources().getString(R.string.portaWs);	
				Reader reader = NetworkUtils.httpGet(baseUrl + "/apiMakroVendas/getVersaoAtual/");
				Gson gson =	   new GsonBuilder().create();
				versao = gson.fromJson(reader, tipo);
			}catch(Exception ex1){
				Log.e("VerificaVersaoApp", "Falha ao conectar ao host remoto, tentando com host local...");
				try{
					String ip = NetworkUtils.extractHost(MainActivity.licenca.getZipCode());
					String baseUrl = "http://" + ip + contexto.getResources().getString(R.string.portaWs);
					Reader reader = NetworkUtils.httpGet(baseUrl + "/apiMakroVendas/getVersaoAtual/");
					Gson gson =	   new GsonBuilder().create();
					versao = gson.fromJson(reader, tipo);
				}catch(Exception ex2){
					Log.e("VerificaVersaoApp", "Falha ao conectar ao host local");
				}
				
			}
			return null;
		}
	
		
		@Override
		protected void onPostExecute(Void arg) {
			progressDialog.dismiss();
			if(versao != null){
				// Any double quotes left in the reply are removed before comparing, and an empty
				// result counts as no answer.
				versaoAtual = versao.replace("\"", "");	
				if(versaoAtual != null && !versaoAtual.equalsIgnoreCase("")){
					// The versions are compared only for equality, ignoring case. Any difference
					// from the running version triggers the notice and the prompt.
					if(!versaoApp.equalsIgnoreCase(versaoAtual)){
						MensagemDao mensagemDao = MensagemDao.getInstance(getApplicationContext());
						// A notice is stored only when findBySequencial(0L) returns null, and it
						// is inserted with status "ENVIADA".
						if(mensagemDao.findBySequencial(0L) == null){
							Receipt pushTabletMensagem = new Receipt();
							pushTabletMensagem.setMessage("** NOVA VERSÃO " + versaoAtual + " DISPONÍVEL NA GOOGLE PLAY, ABRA O APP DO PLAY STORE E CONFIRA **" + "\n--\nMAKRO SISTEMAS");
							pushTabletMensagem.setStatus("ENVIADA");
							mensagemDao.insert(pushTabletMensagem);
						}
						
						AlertDialog.Builder atualizaApp = new AlertDialog.Builder(MainActivity.this);
			        	atualizaApp.setIcon(R.drawable.ic_launcher);
			        	atualizaApp.setTitle("Atualização Disponivel");
			        	atualizaApp.setMessage("Já existe uma nova versão do Makro Vendas na Play Store, deseja atualizar seu aplicativo?\n- Caso exista pedidos a enviar, finalize-os antes de atualizar.")
			        	.setCancelable(false)
			        	.setPositiveButton("Ir para a PlayStore", new DialogInterface.OnClickListener() {
			        		@Override
			        		public void onClick(DialogInterface dialog, int id) {
			        			// The store app link is tried first. If no activity can handle it,
			        			// the same listing opens through a web URL.
			        			try {
			        				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.cyvevel.makrovendas")));
			        			} catch (ActivityNotFoundException anfe) {
			        				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.cyvevel.makrovendas")));
			        			}
			        		}
			        	})
			        	.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			        		@Override
			        		public void onClick(DialogInterface dialog, int which) {
			        			dialog.dismiss();
			        		}
			        	});
			        	AlertDialog alert = atualizaApp.create();
			        	alert.show();
					}
				}
			}
			
			// Called after the dialog is shown, so the next step does not wait for the user's
			// choice.
			if(tipoAcao != 0){
				callback.onResult(tipoAcao);
			}
		}

	}
}
