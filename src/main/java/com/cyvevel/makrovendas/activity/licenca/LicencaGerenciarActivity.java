/*
 * Lists licences from the local store in the view picked from the options menu, and lets the user
 * search them or open one in detail. A refresh runs as a chain of TaskCallback codes. The menu
 * starts ConnectTask with code 8, and onConnectionMessage keeps the connection it reports.
 * onResult(8) then starts LicenseLoadTask with code 10 and a filter built from this device's
 * licence, while onResultWithData(8) keeps the fetched list. onResult(10) hands that list to
 * ImportLicencasTask, and a code 10 message reloads the full list. The progress dialog and the
 * connection fields are shared by these steps.
 */
package com.cyvevel.makrovendas.activity.licenca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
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
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.dao2.ConnectionFactory;
import com.cyvevel.makrovendas.dao2.LicencaDao;
import com.cyvevel.makrovendas.model.Customer;
import com.cyvevel.makrovendas.sync.ConnectTask;
import com.cyvevel.makrovendas.sync.ImportLicencasTask;
import com.cyvevel.makrovendas.sync.LicenseLoadTask;
import com.cyvevel.makrovendas.sync.TaskCallback;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.util.LicencaAdapter;
import com.cyvevel.makrovendas.sync.util.NetworkUtils;
import com.cyvevel.makrovendas.util.SessionUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class LicencaGerenciarActivity extends Activity implements TaskCallback {

	ListView licencaList;
	TextView titleView;
	/**
	 * Rows currently shown. Every view change or search replaces this list, and it is never null
	 * when it reaches the adapter.
	 */
	List<Customer> licencas;
	LicencaAdapter adapter;
	/**
	 * Created only by the refresh menu item. The code 1 and code 8 callbacks update or close it,
	 * so they rely on a refresh having run first.
	 */
	ProgressDialog progressDialog;
	/**
	 * Set by onConnectionMessage and passed on to LicenseLoadTask. It is closed in
	 * onResultWithData when code 8 data arrives.
	 */
	Connection connection;
	
	/**
	 * Stays null until a code 8 result brings data. onResult(10) reads it to choose between
	 * importing and showing an error.
	 */
	List<Customer> fetchedLicencas = null;

	@Override
	public void onResult(int result) {
		
		// Code 8 is the code the refresh menu item gives to ConnectTask.
		if (result == 8) {
			
		    progressDialog.dismiss();
		    
			String filter = "";
		    Customer currentLicenca = LicencaDao.getInstance(LicencaGerenciarActivity.this).findByIdentificador(MainActivity.deviceId);
		    
		    // Supervisor and coordinator licences load only rows of their own company; for
		    // example, a situation of 3 gives "WHERE config_empresa = 3". Every other case,
		    // including no licence for this device, passes an empty filter.
		    if (currentLicenca != null) {
				if (currentLicenca.getFantasyName().equalsIgnoreCase("supervisor") || currentLicenca.getFantasyName().equalsIgnoreCase("coordenador") ) {
					filter = "WHERE config_empresa = " + currentLicenca.getSituation();
				} else if (currentLicenca.getFantasyName().equalsIgnoreCase("desenvolvedor")) {
					filter = "";
				} else {
					filter = "";
				}
		    } else {
		    	filter = "";
		    }
		    
			// Code 10 is the code that onResult and onResultWithMessage react to once loading
			// ends.
			LicenseLoadTask licenseLoadTask = new LicenseLoadTask(LicencaGerenciarActivity.this, LicencaGerenciarActivity.this, connection, 10, filter);
			licenseLoadTask.execute();    
		
		} else if (result == 10) {

			// fetchedLicencas is null when no code 8 data arrived or when the cast failed, and
			// then nothing is imported.
			if (fetchedLicencas != null) {
				ImportLicencasTask importTask = new ImportLicencasTask(LicencaGerenciarActivity.this, LicencaGerenciarActivity.this, fetchedLicencas);
				importTask.execute();
			} else {
				DialogUtil.showMessage("Não foi possivel buscar liceças", LicencaGerenciarActivity.this);
			}
	
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResultWithData(int result, Object data) {
		
		if (result == 8) {
		
			// The connection is closed as soon as the data arrives, before the list is stored.
			ConnectionFactory.closeConnection(connection);
	 		try {
	 			// The cast is unchecked. A value that is not a List throws and is logged below,
	 			// while a List holding other element types only fails later, when an element is
	 			// read.
	 			fetchedLicencas = (List<Customer>) data;
	         } catch (Exception e) {
	         	Log.e("setObject", e.getMessage());
	         }

		}
	}

	@Override
	public void onResultWithMessage(int result, String message) {
		
		// Code 1 carries progress text that replaces the dialog message. Only the exact text for a
		// missing server connection also closes the dialog.
		if (result == 1) {

			progressDialog.setMessage(message);

			if (message.equalsIgnoreCase("Não foi possível obter conexão com o servidor.")) {
				progressDialog.dismiss();
			}

		} else if (result == 10) {

			// Code 10 ends the import: its message is shown and the full list is reloaded from the
			// local store.
			DialogUtil.showMessage(message, LicencaGerenciarActivity.this);
			
			loadLicencas("TODAS");
		}
	}

	/**
	 * Rebuilds the adapter from the local store for one of four views, matched without regard to
	 * case: "todas", "desenvolvedores", "minha" or "clientes". Any other value shows an empty list
	 * and leaves the title unchanged.
	 */
	public void loadLicencas(String filtro) {
		
		// Carregar as licencas do banco
		licencas = new ArrayList<Customer>();
	
		if (filtro.equalsIgnoreCase("todas")) {
			
			licencas = LicencaDao.getInstance(LicencaGerenciarActivity.this).findAll();
			
		    titleView.setText("Todas as Licenças");
		    
		} else if (filtro.equalsIgnoreCase("desenvolvedores")) {
			
			licencas = LicencaDao.getInstance(LicencaGerenciarActivity.this).findDesenvolvedores();
			
		    titleView.setText("Licença dos Desenvolvedores");
		    
		} else if (filtro.equalsIgnoreCase("minha")) {
			
			Customer currentLicenca = LicencaDao.getInstance(LicencaGerenciarActivity.this).findByIdentificador(MainActivity.deviceId);
			
			// If this device has no licence, the list stays empty and the title keeps its previous
			// text.
			if (currentLicenca != null) {
				
				licencas.add(currentLicenca);
				
			    titleView.setText("Minha Licença");
			    
			} else {
				
				licencas = new ArrayList<Customer>();
				
			}
			
		} else if (filtro.equalsIgnoreCase("clientes")) {
			
			licencas = LicencaDao.getInstance(LicencaGerenciarActivity.this).findVendedores();
			
		    titleView.setText("Licença de todos os Clientes");
		    
		}

		// The DAO finders may return null, and an empty list keeps the adapter usable.
		if (licencas == null) {
			licencas = new ArrayList<Customer>();
		}

		// Inicializar o Adapter
		adapter = new LicencaAdapter(this, licencas);

		// Vincular o adapter a lista
		licencaList.setAdapter(adapter);
	}

	@Override
	public void onConnectionMessage(Connection connection, String string) {
		
		this.connection = connection;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.licenca_editar_layout);

		licencaList = (ListView) findViewById(R.id.listL_todasLicencas);
		titleView = (TextView) findViewById(R.id.txtL_todaslic);

		licencaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(LicencaGerenciarActivity.this, LicencaDetalharActivity.class);
				// The position indexes the adapter that is current at click time, so the licence
				// id matches the row shown after any search or view change.
				intent.putExtra("codLicenca", adapter.getLicencaAt(position).getId());

				startActivityForResult(intent, 1);
			}
		});

		loadLicencas("TODAS");
		
		// loadLicencas has already set the title. This overrides it so that an empty local store
		// prompts the user to sync.
		if (licencaList.getCount() == 0) {
			titleView.setText("Por Favor, Sincronize as Licenças");
		} else if (licencaList.getCount() > 0 ) {
			titleView.setText("Todas as Licenças");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		
		MenuItem item = null;

		// Item ids 1 to 6 are the cases handled in onOptionsItemSelected.
		item = menu.add(0, 1, 0, "Atualizar");
		item.setIcon(android.R.drawable.ic_menu_rotate);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		item = menu.add(0, 2, 0, "Pesquisar");
		item.setIcon(android.R.drawable.ic_menu_search);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		Customer currentLicenca = LicencaDao.getInstance(LicencaGerenciarActivity.this).findByIdentificador(MainActivity.deviceId);
		
		menu.add(0, 3, 0, "Minha Licença");
		// item now points at "Desenvolvedores", so only that entry is disabled for supervisor and
		// coordinator licences.
		item = menu.add(0, 4, 0, "Desenvolvedores");
				
		if (currentLicenca != null && (currentLicenca.getFantasyName().equalsIgnoreCase("supervisor") || currentLicenca.getFantasyName().equalsIgnoreCase("coordenador"))) {
			item.setEnabled(false);
		}
		
		menu.add(0, 5, 0, "Clientes");
		menu.add(0, 6, 0, "Todas");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean retorno = true;

		switch (item.getItemId()) {

		case 1:
				// Without a network nothing starts and no progress dialog is created.
				if (NetworkUtils.isNetworkConnected(LicencaGerenciarActivity.this)) {
					// The dialog is kept in the field so the code 1 and code 8 callbacks can
					// update or close it.
					progressDialog = ProgressDialog.show(LicencaGerenciarActivity.this, "Pedido Facil", "");
					// Code 8 starts the chain handled in onResult, and the server address comes
					// from the session.
					ConnectTask connectTask = new ConnectTask(LicencaGerenciarActivity.this, LicencaGerenciarActivity.this, 8, true, SessionUtil.getServidorPrincipal());
					connectTask.execute();
				} else {
					DialogUtil.showMessage("Não existe conexão com a internet", LicencaGerenciarActivity.this);
				}
			break;

		case 2:
				// Builds a search dialog in which the spinner picks the field and the text box
				// holds the value.
				LayoutInflater inflaterFiltroLicenca = LayoutInflater.from(LicencaGerenciarActivity.this);
				View promptViewFiltroLicenca = inflaterFiltroLicenca.inflate(R.layout.dialog_default, null);
				final EditText inputFiltroLicenca = (EditText) promptViewFiltroLicenca.findViewById(R.id.dialogdefault_edt);
				final Spinner spinnerFiltroLicenca = (Spinner) promptViewFiltroLicenca.findViewById(R.id.dialogdefault_spn);

				ArrayAdapter<CharSequence> adapterSpnFiltroLicenca = ArrayAdapter.createFromResource(LicencaGerenciarActivity.this, R.array.list_TipoFiltroLicenca, R.layout.spinner);

				adapterSpnFiltroLicenca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spinnerFiltroLicenca.setAdapter(adapterSpnFiltroLicenca);
				spinnerFiltroLicenca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

						// Codes and seller numbers get a numeric keyboard and company names a text
						// one; the keyboard is then opened on the input.
						if (spinnerFiltroLicenca.getSelectedItem().toString().equalsIgnoreCase("código")) {
							inputFiltroLicenca.setInputType(InputType.TYPE_CLASS_NUMBER);
						}

						if (spinnerFiltroLicenca.getSelectedItem().toString().equalsIgnoreCase("empresa")) {
							inputFiltroLicenca.setInputType(InputType.TYPE_CLASS_TEXT);
						}

						if (spinnerFiltroLicenca.getSelectedItem().toString().equalsIgnoreCase("vendedor")) {
							inputFiltroLicenca.setInputType(InputType.TYPE_CLASS_NUMBER);
						}

						inputFiltroLicenca.requestFocus();

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(inputFiltroLicenca.findFocus(), InputMethodManager.SHOW_IMPLICIT);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) { }
				});

				AlertDialog.Builder alertDialogBuilderFiltroLicenca = new AlertDialog.Builder(LicencaGerenciarActivity.this);
				// Not cancelable, so it closes only through Ok or Cancelar.
				alertDialogBuilderFiltroLicenca.setTitle("Pesquisar").setView(promptViewFiltroLicenca).setCancelable(false)

				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							// Each search replaces the shown list. An empty input shows a message
							// and leaves the current list in place.
							if (spinnerFiltroLicenca.getSelectedItem().toString().equalsIgnoreCase("código")) {

								licencas = new ArrayList<Customer>();

								if (!inputFiltroLicenca.getText().toString().equals("")) {
									
									// Text that is no number of up to 18 digits matches no licence, and
									// findByCodigo gives a blank licence (code 0) when no row has the code.
									Customer currentLicenca = inputFiltroLicenca.getText().toString().matches("\\d{1,18}") ? LicencaDao.getInstance(LicencaGerenciarActivity.this).findByCodigo(Long.parseLong(inputFiltroLicenca.getText().toString())) : null;
									
									// For example, a code with no matching row comes back with id
									// 0 and leaves an empty list.
									if (currentLicenca != null && currentLicenca.getId() != 0) {
										licencas.add(currentLicenca);
									} else {
										licencas = new ArrayList<Customer>();
									}

									// Inicializar o Adapter
									adapter = new LicencaAdapter(LicencaGerenciarActivity.this, licencas);

									// Vincular o adapter a lista
									licencaList.setAdapter(adapter);
								} else {
									DialogUtil.showMessage("Pesquisa não pode ser nula", LicencaGerenciarActivity.this);
								}
							} else if (spinnerFiltroLicenca.getSelectedItem().toString().equalsIgnoreCase("empresa")) {

								if (!inputFiltroLicenca.getText().toString().equals("")) {
									// Company search passes the text as typed, and a null result
									// becomes an empty list.
									licencas = LicencaDao.getInstance(LicencaGerenciarActivity.this).findByCompanyName(inputFiltroLicenca.getText().toString());
									
									if (licencas == null) {
										licencas = new ArrayList<Customer>();
									}

									// Inicializar o Adapter
									adapter = new LicencaAdapter(LicencaGerenciarActivity.this, licencas);

									// Vincular o adapter a lista
									licencaList.setAdapter(adapter);
								} else {
									DialogUtil.showMessage("Pesquisa não pode ser nula", LicencaGerenciarActivity.this);
								}

							} else if (spinnerFiltroLicenca.getSelectedItem().toString().equalsIgnoreCase("vendedor")) {

								if (!inputFiltroLicenca.getText().toString().equals("")) {
									// As in the code search, the digit check keeps Long.parseLong
									// from throwing. Input such as "12a", or a value of 19 or more
									// digits, skips the query and shows an empty list.
									licencas = inputFiltroLicenca.getText().toString().matches("\\d{1,18}") ? LicencaDao.getInstance(LicencaGerenciarActivity.this).findBySeller(Long.parseLong(inputFiltroLicenca.getText().toString())) : null;

									if (licencas == null) {
										licencas = new ArrayList<Customer>();
									}

									// Inicializar o Adapter
									adapter = new LicencaAdapter(LicencaGerenciarActivity.this, licencas);

									// Vincular o adapter a lista
									licencaList.setAdapter(adapter);
								} else {
									DialogUtil.showMessage("Pesquisa não pode ser nula", LicencaGerenciarActivity.this);
								}
							}
						}
					}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

				alertDialogBuilderFiltroLicenca.show();
			break;

		case 3:
			loadLicencas("minha");
			break;
			
		case 4:
			loadLicencas("desenvolvedores");
			break;
			
		case 5:
			loadLicencas("clientes");
			break;
		
		case 6:
			loadLicencas("todas");
			break;

		default:
			retorno = super.onOptionsItemSelected(item);
			break;
		}

		return retorno;
	}
}
