/*
 * Lists Pedido records as new-client rows showing the client id, name and send status, with view
 * lookups cached in a tagged holder. The send button hands the row position to the owning
 * activity's enviarProposta; a missing target activity is reported in an error dialog, and any
 * other exception, including a failed cast when the adapter was built with another activity, is
 * only printed.
 */
package com.cyvevel.makrovendas.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.cliente.ClienteNovoGerenciarActivity;
import com.cyvevel.makrovendas.model.Pedido;

import java.util.List;

public class ClienteNovoAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<Pedido> clientesNovos;

	public ClienteNovoAdapter(Activity context, List<Pedido> clientesNovos) {
		this.clientesNovos = clientesNovos;
		this.inflater = LayoutInflater.from(context);
		this.activity = context;
	}

	public Pedido getClienteNovo(int position) {
		return clientesNovos.get(position);
	}

	public int getCount() {
		return clientesNovos.size();
	}

	public Object getItem(int position) {
		return getClienteNovo(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Cached child views of one row, stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	private static class ClienteNovoHolder {
		TextView codigoText;
		TextView descricaoText;
		TextView situacaoText;
		ImageButton enviarButton;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ClienteNovoHolder holder;

		// If the view is not recycled, we find the necessary components.
		if (view == null) {
			view = inflater.inflate(R.layout.cliente_novo_itemlist_layout, null);
			holder = new ClienteNovoHolder();

			holder.codigoText = (TextView) view.findViewById(R.id.txt_codCliente);
			holder.descricaoText = (TextView) view.findViewById(R.id.txt_descListCli);
			holder.situacaoText = (TextView) view.findViewById(R.id.txt_infoListCli);
			holder.enviarButton = (ImageButton) view.findViewById(R.id.btn_enviar_cliente_novo);

			// Sets the holder as the view's tag.
			view.setTag(holder);
		} else {
			// Else, we just reuse its holder, to fill it with the corresponding values.
			holder = (ClienteNovoHolder) view.getTag();
		}

		final Pedido c = clientesNovos.get(position);
		holder.codigoText.setText("" + c.getIdCliente());
		holder.descricaoText.setText(c.getNome());
		holder.situacaoText.setText("SITUAÇÃO: " + c.getStatusEnvio());

		// Re-attached on each bind so a recycled row sends its current position rather than the
		// one it was inflated for.
		holder.enviarButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				try {
					((ClienteNovoGerenciarActivity) activity).enviarProposta(position);
				} catch (ActivityNotFoundException ex) {
					// ActivityNotFoundException is caught first because it is a subclass of the
					// general Exception handled below.
					DialogUtil.showError(ex, "Erro ao chamar o método enviarEmail", activity);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		return view;
	}
}
