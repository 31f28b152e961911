/*
 * Lists stored messages in all, read or unread views, opens one for reading, and syncs with the
 * server through TaskCallback codes. On creation, when online, ConnectTask runs with code 26.
 * onResultWithData(26) keeps the fetched messages and closes the connection, and onResult(26)
 * reloads the list and starts MessageSendTask with code 10, whose result imports the fetched
 * messages. Deleting read messages runs ConnectTask with code 29, which updates each one on the
 * server and removes it locally. The connection field, set by onConnectionMessage, is shared by
 * these steps.
 */
package com.cyvevel.makrovendas.activity.mensagem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.dao2.ConnectionFactory;
import com.cyvevel.makrovendas.dao2.LicencaDao;
import com.cyvevel.makrovendas.dao2.MensagemDao;
import com.cyvevel.makrovendas.model.Customer;
import com.cyvevel.makrovendas.model.Receipt;
import com.cyvevel.makrovendas.sync.ConnectTask;
import com.cyvevel.makrovendas.sync.MessageImportTask;
import com.cyvevel.makrovendas.sync.MessageSendTask;
import com.cyvevel.makrovendas.sync.TaskCallback;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.util.MensagemAdapter;
import com.cyvevel.makrovendas.sync.util.NetworkUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class MensagemGerenciarActivity extends Activity implements TaskCallback {

	Connection connection;
	
	ListView listView;
	TextView titleView;
	List<Receipt> mensagens;
	MensagemAdapter adapter;

	/**
	 * Looked up each time the options menu is built, and decides whether "Nova Mensagem" is shown.
	 */
	Customer currentLicenca;
	
	/** The need sync. */
	private boolean needsSync = false;
	
	/**
	 * Null until code 26 data arrives, or after a failed cast. onResult(10) then reports that
	 * there are no new messages.
	 */
	List<Receipt> fetchedMensagens = null;
	
	@Override
	public void onResult(int result) {
		
		// Code 29 comes from the delete confirmation. Each read message gets its server state
		// updated before the local delete, so a failure in that step keeps the message locally;
		// the error is shown and the loop moves on.
		if (result == 29) {
			
			MensagemDao mensagemDao = MensagemDao.getInstance(MensagemGerenciarActivity.this);
			
			List<Receipt> mensagens = mensagemDao.findAllLidas();
			
			for (int i = 0; i < mensagens.size(); i++) {

				try {
					
					Receipt mensagem = mensagens.get(i);
					
					mensagemDao.updateSituacaoMySQL(connection, mensagem);
					
					mensagemDao.delete(mensagem);
					
					// Reloading inside the loop refreshes the view after every delete; for
					// example, three read messages mean three reloads.
					loadMensagens("todas");
					
				} catch (Exception e) {
					
					e.printStackTrace();
					
					DialogUtil.showMessage("Não foi possivel apagar as mensagens", MensagemGerenciarActivity.this);
					
				}
			}
		}
		
		// A separate if rather than else-if, but 29 matches none of these codes, so at most one
		// branch runs.
		if (result == 26) {
			
			loadMensagens("todas");
			
			// Sends with the connection kept by onConnectionMessage. Its code 10 leads to the
			// import branch below.
			new MessageSendTask(MensagemGerenciarActivity.this, MensagemGerenciarActivity.this, connection, 10).execute();
			
		} else if (result == 10) {
			
			if (fetchedMensagens != null) {
				new MessageImportTask(MensagemGerenciarActivity.this, MensagemGerenciarActivity.this, fetchedMensagens).execute();
				
				loadMensagens("todas");
			} else {
				DialogUtil.showMessage("Não existem novas mensagens", MensagemGerenciarActivity.this);
			}
			
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResultWithData(int result, Object data) {
		
		if (result == 26) {
			
			// The connection is closed when the data arrives. A value that is not a List is caught
			// and logged, leaving fetchedMensagens unchanged.
			ConnectionFactory.closeConnection(connection);
	 		try {
	 			fetchedMensagens = (List<Receipt>) data;
	         } catch (Exception e) {
	         	Log.e("MensagemGerenciarActivitysetObject", e.getMessage());
	         }
		}
	}

	@Override
	public void onResultWithMessage(int result, String message) {
		
		// A code 10 message is shown and the full list is reloaded.
		if (result == 10) {

			DialogUtil.showMessage(message, MensagemGerenciarActivity.this);
			
			loadMensagens("TODAS");
		}
	}

	/**
	 * The views are "todas", "lidas" and "nlidas", matched without regard to case; the last one
	 * reads findAllEnviadas. Any other value shows an empty list with the title unchanged.
	 */
	public void loadMensagens(String filtro) {

		// Carregar as mensagens do banco
		
		mensagens = new ArrayList<Receipt>();
		
		if (filtro.equalsIgnoreCase("todas")) {
			mensagens = MensagemDao.getInstance(MensagemGerenciarActivity.this).findAll();
			titleView.setText("Todas as Mensagens");
		} else if (filtro.equalsIgnoreCase("lidas")) {
			mensagens = MensagemDao.getInstance(MensagemGerenciarActivity.this).findAllLidas();
			titleView.setText("Todas as Mensagens Lidas");
		} else if (filtro.equalsIgnoreCase("nlidas")) {
			mensagens = MensagemDao.getInstance(MensagemGerenciarActivity.this).findAllEnviadas();
			titleView.setText("Todas as Mensagens Não Lidas");
		}

		// Validar se mensagens é nula
		if (mensagens == null) {
			mensagens = new ArrayList<Receipt>();
		}

		// Inicializar o Adapter
		adapter = new MensagemAdapter(this, mensagens);

		// Vincular o adapter a lista
		listView.setAdapter(adapter);
	}

	@Override
	public void onConnectionMessage(Connection connection, String message) {
		
		this.connection = connection;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// MensagemDetalharActivity sets result 1 after marking a message read. The request code is
		// not checked.
		if (resultCode == 1) {
			loadMensagens("todas");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Reuses the licence list layout and its view ids.
		setContentView(R.layout.licenca_editar_layout);

		listView = (ListView) findViewById(R.id.listL_todasLicencas);
		titleView = (TextView) findViewById(R.id.txtL_todaslic);

		// Vincular a lista o evento de Clique em cada Item
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The message id travels as "codSequencial", the extra MensagemDetalharActivity
				// reads.
				Intent intent = new Intent(MensagemGerenciarActivity.this, MensagemDetalharActivity.class);

				// Pegar o Item que foi selecionar de acordo com a posicao
				intent.putExtra("codSequencial", adapter.getMensagemAt(position).getId());
				
				startActivityForResult(intent, 1);
			}
		});

		loadMensagens("TODAS");
		
		// Unless needsSync is set, the title reports whether the local store holds any message.
		if (!needsSync) {
			if (listView.getCount() == 0) {
				titleView.setText("Nenhuma Mensagem");
			} else if (listView.getCount() > 0 ) {
				titleView.setText("Todas as Mensagens");
			}
		} else {
			titleView.setText("Por Favor, Sincronize as Mensagens");
		}
		
		// Verificar se esta online
		if (NetworkUtils.isNetworkConnected(MensagemGerenciarActivity.this)) {
			
				// Code 26 starts the fetch chain handled in onResultWithData and onResult.
				new ConnectTask(MensagemGerenciarActivity.this, MensagemGerenciarActivity.this, 26, true, MainActivity.licenca.getDocument()).execute();
			
		} else {
			DialogUtil.showMessage("Não existe conexão com a internet", MensagemGerenciarActivity.this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		
		MenuItem item = null;

		// Recupera Licenca atual do sitema
		currentLicenca = LicencaDao.getInstance(MensagemGerenciarActivity.this).findByIdentificador(MainActivity.deviceId);

		// Carregar menu automatico do xml
		getMenuInflater().inflate(R.menu.main, menu);
		
		// Renomear o item do menu - xml main
		menu.findItem(R.id.novo_menu).setTitle("Nova Mensagem");
		
		// Habilitar o botao novo menu de acordo com a licenca
		if (currentLicenca != null && (currentLicenca.getFantasyName().equalsIgnoreCase("supervisor") ||
			 currentLicenca.getFantasyName().equalsIgnoreCase("coordenador") ||
			  currentLicenca.getFantasyName().equalsIgnoreCase("desenvolvedor"))) {
			// Only supervisor, coordinator and developer licences see and can use "Nova Mensagem".
			// If this device has no licence, the item is hidden.
			menu.findItem(R.id.novo_menu).setEnabled(true);
			menu.findItem(R.id.novo_menu).setVisible(true);
		} else {
			menu.findItem(R.id.novo_menu).setEnabled(false);
			menu.findItem(R.id.novo_menu).setVisible(false);
		}

		// Item ids 1, 3, 4 and 5, plus R.id.novo_menu, are the cases handled in
		// onOptionsItemSelected.
		item = menu.add(0, 1, 0, "Apagar");
		item.setIcon(android.R.drawable.ic_menu_delete);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		menu.add(0, 5, 0, "Não Lidas");
		menu.add(0, 4, 0, "Lidas");
		menu.add(0, 3, 0, "Todas");
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retorno = true;

		switch (item.getItemId()) {

		case 1:
			AlertDialog.Builder apagarBuilder = new AlertDialog.Builder(MensagemGerenciarActivity.this);
			apagarBuilder.setTitle("Apagar Mensagem Lidas?")
			.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

						// Requires a network and at least one read message; otherwise a message
						// explains why nothing happens.
						if (NetworkUtils.isNetworkConnected(MensagemGerenciarActivity.this)) {

							List<Receipt> lidas = MensagemDao.getInstance(MensagemGerenciarActivity.this).findAllLidas();

							if (lidas == null || lidas.size() == 0) {
								DialogUtil.showMessage("Não existe mensagens lidas", MensagemGerenciarActivity.this);
							} else {
								
								// Code 29 leads to the update-and-delete loop in onResult.
								new ConnectTask(MensagemGerenciarActivity.this, MensagemGerenciarActivity.this, 29, true, MainActivity.licenca.getDocument()).execute();
							} 
						} else {
							DialogUtil.showMessage("Não existe conexão com a internet", MensagemGerenciarActivity.this);
						}
					}
				}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

			apagarBuilder.show();
			break;

		case 5:
			loadMensagens("nlidas");
			break;

		case 4:
			loadMensagens("lidas");
			break;

		case 3:
			loadMensagens("todas");
			break;

		case R.id.novo_menu:
			Intent intentMensagem = new Intent(MensagemGerenciarActivity.this, NovaMensagemActivity.class);
			// Tells NovaMensagemActivity which screen opened it; its result comes back through
			// onActivityResult.
			intentMensagem.putExtra("Activity", "MensagemGerenciarActivity");
			
			startActivityForResult(intentMensagem, 1);
			break;

		default:
			retorno = super.onOptionsItemSelected(item);
			break;
		}

		return retorno;
	}

}
