/*
 * Shows one stored message, looked up by the "codSequencial" extra. The first time it is viewed,
 * it is marked read and saved, and result 1 is set so the caller can reload.
 */
package com.cyvevel.makrovendas.activity.mensagem;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.dao2.MensagemDao;
import com.cyvevel.makrovendas.model.Receipt;
import com.cyvevel.makrovendas.sync.TaskCallback;

import java.sql.Connection;
import java.util.Date;

public class MensagemDetalharActivity extends FragmentActivity implements TaskCallback {

	TextView bodyView;
	long messageId;
	Receipt mensagem;

	/**
	 * The TaskCallback methods are empty because this screen starts no task.
	 */
	@Override
	public void onResult(int result) {

	}

	@Override
	public void onResultWithData(int result, Object data) {

	}

	@Override
	public void onResultWithMessage(int result, String message) {

	}

	/**
	 * Viewing an unread message marks it "LIDA" with
	 * the current date, saves it, and sets result 1 so the caller reloads.
	 */
	public void showMessage(Receipt message) {

		// Cleared first, so a null message leaves an empty body.
		bodyView.setText("");

		if (message != null) {

			if (message.getMessage() != null) {
				bodyView.setText(message.getMessage());
			} else {
				bodyView.setText("Não foi possivel carregar a mensagem");
			}
			
			if (!message.getStatus().equalsIgnoreCase("LIDA")) {
				// Definir data atual
				Date date = new Date();

				message.setStatus("LIDA");
				message.setIssueDate(date);

				MensagemDao.getInstance(MensagemDetalharActivity.this).update(message);
				
				setResult(1);
			}

		}
	}

	@Override
	public void onConnectionMessage(Connection connection, String message) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mensagem_exibir_layout);

		// A missing extra gives 0, which is looked up like any other id.
		messageId = getIntent().getLongExtra("codSequencial", 0);

		mensagem = MensagemDao.getInstance(MensagemDetalharActivity.this).findBySequencial(messageId);

		bodyView = (TextView) findViewById(R.id.txtMsg_mensagem);
		
		// If no message has that id, nothing is marked and no result is set.
		if (mensagem != null) {
			showMessage(mensagem);
		}
	}

}
