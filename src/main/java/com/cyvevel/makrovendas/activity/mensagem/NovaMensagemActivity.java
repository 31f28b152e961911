/*
 * Lets the user type seller codes and a message, then sends that message to each listed code that
 * matches a stored seller. The Send item checks the fields, and confirmSend asks the user to
 * confirm and then starts a ConnectTask with code 26. onConnectionMessage stores the connection.
 * onResult(26) then starts one MessageSendTask2 per match on that shared connection. Each
 * onResult(1) counts down one send, and the last one closes the connection and ends the activity.
 * The Clear item empties both fields, and the Sellers item lists the stored sellers' codes and
 * names.
 */
package com.cyvevel.makrovendas.activity.mensagem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.dao2.ConnectionFactory;
import com.cyvevel.makrovendas.dao2.LicencaDao;
import com.cyvevel.makrovendas.dao2.VendedorDao;
import com.cyvevel.makrovendas.model.Customer;
import com.cyvevel.makrovendas.model.Refund;
import com.cyvevel.makrovendas.sync.ConnectTask;
import com.cyvevel.makrovendas.sync.MessageSendTask2;
import com.cyvevel.makrovendas.sync.TaskCallback;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.sync.util.NetworkUtils;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

public class NovaMensagemActivity extends FragmentActivity implements TaskCallback {

	 EditText edtRecipients;
	 EditText edtMensagem;
	 Customer usuario;
	 /**
	  * Only onConnectionMessage sets this, and every send task in one round shares it.
	  * onResult(26) reads it, so the connection callback must arrive before that result.
	  */
	 Connection connection;
	 ProgressDialog progressDialog;
	 /**
	  * Copied from the recipients field when Send is tapped but split only later in onResult(26),
	  * so it keeps the codes as they were at that tap.
	  */
	 String recipients;
	 /**
	  * Counts send tasks that have started and not yet reported result 1. It is raised before each
	  * execute, so a task is already counted when its result arrives.
	  */
	 int envios;
	
	@Override
	public void onConnectionMessage(Connection connection, String message) {
		this.connection = connection;
	}

	@Override
	public void onResult(int result) {
		// 26: connection opened by ConnectTask; send the message to each listed seller
		if (result == 26) {
			progressDialog.dismiss();
			// Codes are split at commas and spaces, so "7 8,,9" gives 7, 8 and 9.
			List<String> codigos = Arrays.asList(recipients.split("[, ]+"));

			// The message is read from the field now, once the connection is ready, and not when
			// Send was tapped.
			String mensagemText = edtMensagem.getText().toString();

			for(int i = 0; i<codigos.size(); i++){
				// The empty piece before a leading comma or space, and numbers of more than 18
				// digits, match no seller.
				if (!codigos.get(i).matches("\\d{1,18}")) continue;
				Long recipientId = Long.parseLong(codigos.get(i));
				// The seller list is read again for each code. A code repeated in the list sends
				// again, so "7,7" with seller 7 stored starts two tasks and leaves envios at 2.
				List<Refund> vendedores = VendedorDao.getInstance(this).listarTodos();

				for(int j = 0; j<vendedores.size(); j++){

					if(recipientId == vendedores.get(j).getId()){
						try {
							MessageSendTask2 messageSendTask2 = new MessageSendTask2(this, this, connection, mensagemText, recipientId, 1);
							envios++;
							messageSendTask2.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			}

		}
		else if(result == 1){
			// closes the shared connection only after the last recipient's insert
			if(--envios <= 0){
				ConnectionFactory.closeConnection(connection);
				finish();
			}
		}
	}

	@Override
	public void onResultWithData(int result, Object object) { }

	@Override
	public void onResultWithMessage(int result, String message) { }

	/**
	 * The progress dialog and the ConnectTask start only after the user confirms and a network is
	 * present. Without a network, a message is shown and nothing is sent.
	 */
	public void confirmSend() {

		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Enviar Mensagem?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (NetworkUtils.isNetworkConnected(NovaMensagemActivity.this)) {

							progressDialog = ProgressDialog.show(NovaMensagemActivity.this, "Makro Vendas", "");
							new ConnectTask(NovaMensagemActivity.this, NovaMensagemActivity.this, 26, true,
									MainActivity.licenca.getDocument()).execute();

						} else {
							DialogUtil.showMessage("Não existe conexão com a internet", NovaMensagemActivity.this);
						}
					}
				})
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.show();
	}

	public void confirmClear() {

		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Limpar Mensagem?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						edtRecipients.setText("");
						edtMensagem.setText("");
					}
				})
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.show();
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nova_mensagem_layout);
		
		edtMensagem = (EditText) this.findViewById(R.id.edtMsg_Mensagem);
		edtRecipients = (EditText) this.findViewById(R.id.edtMsg_codvend);

	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		super.onCreateOptionsMenu(menu);
		usuario = LicencaDao.getInstance(this).findByIdentificador(MainActivity.deviceId);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);

		// Ids 1, 2 and 3 are the cases in onOptionsItemSelected; items with any other id go to the
		// default branch.
		MenuItem mi1 = menu.add( 0, 1, 0, "Enviar");
		mi1.setIcon(android.R.drawable.ic_menu_send);
		mi1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem mi = menu.add( 0, 2, 0, "Limpar");
		mi.setIcon(android.R.drawable.ic_menu_revert);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add(0, 3, 0, "Vendedores");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 1:

			// Each failed check shows a message and breaks, so no path falls into case 2.
			// confirmSend runs only when the codes are non-empty and hold just digits, commas and
			// spaces, and the message is non-empty.
			recipients = edtRecipients.getText().toString();
			String mensagemText = edtMensagem.getText().toString();

			if (this.recipients != null){
				if (!this.recipients.equalsIgnoreCase("")){

					// Input made only of commas and spaces, such as ", ,", also passes this check,
					// but onResult(26) then finds no numeric code and starts no send.
					if(this.recipients.matches("[0-9, ]*")){

						if(mensagemText != null){
							if (!mensagemText.equalsIgnoreCase("")) {
								confirmSend();
								break;
							} else{
								DialogUtil.showMessage("Mensagem Vazia", this);
								break;
							}
						}else {
							DialogUtil.showMessage("Mensagem Nula", this);
							break;
						}

					}
					else{
						DialogUtil.showMessage("Somente números e virgulas no campo de Destinatários", this);
						break;
					}

				}else{
					DialogUtil.showMessage("Não existe Destinatários", this);
					break;
				}
			}else {
				DialogUtil.showMessage("Destinatários Nulos", this);
				break;
			}
		case 2:
			confirmClear();
			break;

			case 3:
				List<Refund> vendedores = VendedorDao.getInstance(this).listarTodos();
				String txt = "";
				int i = 0;
				// Adds one bullet per seller with its id and getReason() value, separated by blank
				// lines. With no sellers, the dialog shows an empty message.
				while (i < vendedores.size()) {
					txt = txt + "• Codigo: " +  vendedores.get(i).getId() + " - Nome: " + vendedores.get(i).getReason()
							+ "\n \n";
					i++;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.app_name);
				builder.setCancelable(false);
				builder.setMessage(txt);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}


		return true;
	}
	
}
