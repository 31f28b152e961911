/*
 * Binds a list of Venda records to rows that show the code, client, goods and a line with both
 * dates and the formatted total, reusing row views through a tagged holder. Each row's send button
 * calls confirmSend on the owning activity with the row position, so the adapter must be built
 * with a ChavePrecoGerenciarActivity; positions index straight into the list passed in.
 */
package com.cyvevel.makrovendas.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.chavepreco.ChavePrecoGerenciarActivity;
import com.cyvevel.makrovendas.model.Venda;

import java.util.List;

public class ChavePrecoAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<Venda> chavePrecos;

	/**
	 * Holds the row views of the {@link ChavePrecoAdapter} class, stored as the row's tag so that
	 * recycled rows skip the view lookups.
	 */
	private static class ChavePrecoHolder {
		LinearLayout linearLayout;
		TextView codText;
		TextView clienteText;
		TextView mercadoriaText;
		TextView infoText;
		ImageButton enviarButton;
	}

	/**
	 * Keeps the caller's list reference, so changes to that list show after notifyDataSetChanged.
	 */
	public ChavePrecoAdapter(Activity context, List<Venda> chavePrecos) {
		this.chavePrecos = chavePrecos;
		this.inflater = LayoutInflater.from(context);
		this.activity = context;
	}

	public Venda getChavePreco(int position) {
		return chavePrecos.get(position);
	}

	public int getCount() {
		return chavePrecos.size();
	}

	public Object getItem(int position) {
		return getChavePreco(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {

		ChavePrecoHolder holder;

		// If the view is not recycled, we find the necessary components.
		if (view == null) {
			view = inflater.inflate(R.layout.chave_preco_itemlist_layout, null);
			holder = new ChavePrecoHolder();

			holder.codText = (TextView) view.findViewById(R.id.txtV_ped_cod);
			holder.clienteText = (TextView) view.findViewById(R.id.txtV_chvp_cli);
			holder.mercadoriaText = (TextView) view.findViewById(R.id.txtV_chvp_merc);
			holder.infoText = (TextView) view.findViewById(R.id.txtV_chvp_info);
			holder.linearLayout = (LinearLayout) view.findViewById(R.id.Linear);
			holder.enviarButton = (ImageButton) view.findViewById(R.id.btn_chvPreco_enviar);

			// Sets the holder as the view's tag.
			view.setTag(holder);
		} else {
			// Else, we just reuse its holder, to fill it with the corresponding values.
			holder = (ChavePrecoHolder) view.getTag();
		}

		Venda pedido = chavePrecos.get(position);
		// Placeholder texts shown when the sale has no linked client or goods object; the ids are
		// still printed before them.
		String cliente = "---- CLIENTE NAO IMPORTADO ----";
		String mercadoria = "---- MERCADORIA NAO IMPORTADA ----";

		if (pedido.getCliente() != null) cliente = pedido.getCliente().getNome();
		if (pedido.getMercadoria() != null) mercadoria = pedido.getMercadoria().getDescription();

		holder.codText.setText("" + pedido.getCodigo());
		holder.clienteText.setText(pedido.getIdCliente() + "  " + cliente);
		holder.mercadoriaText.setText(pedido.getIdVendedor() + "  " + mercadoria);
		holder.infoText.setText("Dt.Ini: " + DateUtils.formatDate(pedido.getDataEmissao()) + " - Dt.Fim: "
				+ DateUtils.formatDate(pedido.getDataEntrega()) + " -  Dcto.: " + SessionUtil.formatMoney(pedido.getTotal()) + "%");

		// A new listener is set on every bind so a recycled button calls back with the current
		// position, not the one it was first built for.
		holder.enviarButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				((ChavePrecoGerenciarActivity) activity).confirmSend(position);
			}
		});

		// getNumero must be non-null here; when it matches the fixed marker, ignoring case, the
		// send button is hidden, otherwise it is shown again, which matters because a recycled row
		// may have hidden it.
		if (pedido.getNumero().equalsIgnoreCase("MAKRO")) {
			holder.enviarButton.setVisibility(View.GONE);
		} else {
			holder.enviarButton.setVisibility(View.VISIBLE);
		}

		return view;
	}
}
