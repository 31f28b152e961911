package com.cyvevel.makrovendas.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.model.Cliente;

import java.util.List;

/**
 * List adapter for Cliente rows, with a coloured marker for each client's status.
 */
public class ClienteAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Cliente> clientes;

	/**
	 * Holds the row views of the {@link ClienteAdapter} class, stored as the row's tag so that
	 * recycled rows skip the view lookups.
	 */
	public static class ClienteHolder {
		public TextView codigoText;
		public TextView descricaoText;
		public TextView infoText;
		public TextView corView;
	}

	public ClienteAdapter(Context context, List<Cliente> clientes) {
		this.clientes = clientes;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public Cliente getCliente(int position) {
		return clientes.get(position);
	}

	public int getCount() {
		return clientes.size();
	}

	public Object getItem(int position) {
		return getCliente(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ClienteHolder holder;

		// If the view is not recycled, we find the necessary components.
		if (view == null) {
			view = inflater.inflate(R.layout.cliente_itemlist_layout, null);
			holder = new ClienteHolder();

			holder.codigoText = (TextView) view.findViewById(R.id.txt_codCliente);
			holder.descricaoText = (TextView) view.findViewById(R.id.txt_descListCli);
			holder.infoText = (TextView) view.findViewById(R.id.txt_infoListCli);
			holder.corView = (TextView) view.findViewById(R.id.mudaCor);

			// Sets the holder as the view's tag.
			view.setTag(holder);
		} else {
			// Else, we just reuse its holder, to fill it with the corresponding values.
			holder = (ClienteHolder) view.getTag();
		}

		Cliente c = clientes.get(position);
		// Joining with an empty string turns the code into text, so a number is not read as a
		// string resource id.
		holder.codigoText.setText("" + c.getCodigoCliente());
		holder.descricaoText.setText(c.getNome());
		holder.infoText.setText(c.getNomeFantasia());

		// Marker rules: profissao other than "N" gives red. "N" and blocked gives yellow. "N" and
		// not blocked gives green. Every branch sets a colour, so recycled rows never keep the old
		// one.
		if (c.getProfissao().equalsIgnoreCase("N")) {
			if (c.getBloqueado()) {
				holder.corView.setBackgroundColor(Color.YELLOW);
			} else {
				holder.corView.setBackgroundColor(0xFF228B22);
			}
		} else {
			holder.corView.setBackgroundColor(0xFFEE2C2C);
		}
		return view;

	}
}
