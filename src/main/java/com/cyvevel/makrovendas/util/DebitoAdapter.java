package com.cyvevel.makrovendas.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.model.Parcela;

import java.util.List;

/**
 * List adapter for Parcela rows, each shown on a code line and two text lines.
 */
public class DebitoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Parcela> debitos;

	public static class DebitoHolder {
		public TextView pedidoText;
		public TextView linhaCimaText;
		public TextView linhaBaixoText;
	}

	public DebitoAdapter(Context context, List<Parcela> debitos) {
		this.debitos = debitos;
		inflater = LayoutInflater.from(context);
	}

	public Parcela getDebito(int position) {
		return debitos.get(position);
	}

	public int getCount() {
		return debitos.size();
	}

	public Object getItem(int position) {
		return getDebito(position);
	}

	/**
	 * The position is used as the id, so ids are not stable across list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		DebitoHolder holder;

		// If the view is not recycled, we find the necessary components.
		if (view == null) {
			view = inflater.inflate(R.layout.debitos_itemlist_layout, null);
			holder = new DebitoHolder();

			holder.pedidoText = (TextView) view.findViewById(R.id.txtD_codPedido);
			holder.linhaCimaText = (TextView) view.findViewById(R.id.txtD_LinhaCima);
			holder.linhaBaixoText = (TextView) view.findViewById(R.id.txtD_LinhaBaixo);

			// Sets the holder as the view's tag.
			view.setTag(holder);
		} else {
			// Else, we just reuse its holder, to fill it with the corresponding values.
			holder = (DebitoHolder) view.getTag();
		}

		Parcela p = debitos.get(position);

		// Joining with an empty string turns the code into text, so a number is not read as a
		// string resource id.
		holder.pedidoText.setText("" + p.getCodigo());
		// The Parcelas label shows getNumeroParcela and the Forma Pagamento label shows getObservacao.
		holder.linhaCimaText.setText("Origem: " + p.getDocumento() + " - Parcelas: " + p.getNumeroParcela()
				+ " - Forma Pagamento: " + p.getObservacao());
		// Valor is concatenated as is, with no number formatting.
		holder.linhaBaixoText.setText("Vencimento: " + DateUtils.formatDate(p.getVencimento(), "dd/MM/yyyy") + " - Valor: "
				+ p.getValor());
		return view;
	}
}
