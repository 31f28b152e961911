/*
 * Binds Sale rows for a ListView of orders, each with an id, the customer name, an info line and a
 * send button. getView reuses a holder kept in the row's tag, formats the sale date, builds the
 * info line from the status code and wires the send button to the host activity. When the adapter
 * lives in a PedidoGerenciarActivity, a tap hands the row's position to its sendPedido. In any
 * other activity the button is hidden.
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
import com.cyvevel.makrovendas.activity.pedido.PedidoGerenciarActivity;
import com.cyvevel.makrovendas.model.Sale;

import java.util.List;

/**
 * Lists orders. The customer name is the description, then the sale date and the status code.
 */
public class PedidoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Read by reference. getPedidoAt and getItem return its elements by position, the same index
     * that sendPedido receives.
     */
    private List<Sale> pedidos;
    private Activity activity;

    public PedidoAdapter(Activity activity, List<Sale> pedidos) {
        this.pedidos = pedidos;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public Sale getPedidoAt(int position) {
        return this.pedidos.get(position);
    }

    @Override
    public int getCount() {
        return this.pedidos.size();
    }

    @Override
    public Object getItem(int position) {
    	return getPedidoAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PedidoHolder holder;

        // Views are looked up once per inflated row and kept in the holder that is set as the
        // row's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pedido_itemlist_layout_novo, null);
            holder = new PedidoHolder();
            holder.descrView = (TextView) convertView.findViewById(R.id.txtV_ped_itemDescr);
            holder.infoView = (TextView) convertView.findViewById(R.id.txtV_ped_itemInfo);
            holder.codeView = (TextView) convertView.findViewById(R.id.txtV_ped_cod);
            holder.container = (LinearLayout) convertView.findViewById(R.id.Linear);
            holder.sendButton = (ImageButton) convertView.findViewById(R.id.btnV_ped_enviar);            
            convertView.setTag(holder);
        } else {
            holder = (PedidoHolder) convertView.getTag();
        }

        // The info line below depends on the status. For example, a status of "f" matches "F" and
        // gets the FISCAL label with the total, while "X" falls through and is printed as
        // "Situação: X".
        Sale pedido = pedidos.get(position);
        holder.descrView.setText(pedido.getCustomerName());
        
        String strDate = "";
        // A null sale date shows as an empty date.
        if(pedido.getSaleDate()!=null)
        	strDate = DateUtils.formatDate(pedido.getSaleDate(), "dd/MM/yyyy");
        
        // Status codes are matched ignoring case: F, D, I, and A or empty each get a label.
        // "ENVIADO" omits the total. Any other value is printed as it is. getStatus must not be
        // null.
        if(pedido.getStatus().equalsIgnoreCase("F"))
        	holder.infoView.setText("Dt. Venda: "+strDate+"   -   Total: R$ " + SessionUtil.formatMoney(pedido.getTotal())+"   -   Situação: FISCAL");
        else if(pedido.getStatus().equalsIgnoreCase("D"))
        	holder.infoView.setText("Dt. Venda: "+strDate+"   -   Total: R$ " + SessionUtil.formatMoney(pedido.getTotal())+"   -   Situação: DEVOLUÇÃO");
        else if(pedido.getStatus().equalsIgnoreCase("I"))
        	holder.infoView.setText("Dt. Venda: "+strDate+"   -   Total: R$ " + SessionUtil.formatMoney(pedido.getTotal())+"   -   Situação: INTERNO");
        else if(pedido.getStatus().equalsIgnoreCase("A") || pedido.getStatus().equalsIgnoreCase(""))
        	holder.infoView.setText("Dt. Venda: "+strDate+"   -   Total: R$ " + SessionUtil.formatMoney(pedido.getTotal())+"   -   Situação: ABERTO");
        else if(pedido.getStatus().equalsIgnoreCase("ENVIADO") || pedido.getStatus().equalsIgnoreCase(""))
        	holder.infoView.setText("Dt. Venda: "+strDate+"   -   \nSituação: ENVIADO");
        else
        	holder.infoView.setText("Dt. Venda: "+strDate+"   -   Total: R$ " + SessionUtil.formatMoney(pedido.getTotal())+"   -   Situação: "+pedido.getStatus());
        
        holder.codeView.setText(pedido.getId()+"");

        // The activity stays fixed for the adapter's life, so every row takes the same branch. In
        // the first branch the listener is replaced on each bind and captures the row's current
        // position, so a recycled row sends its new order.
        if (activity instanceof PedidoGerenciarActivity)
        	holder.sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((PedidoGerenciarActivity)activity).sendPedido(position);
				}
			});
        else {
        	holder.sendButton.setVisibility(View.GONE);
        	holder.sendButton.setEnabled(false);
        }
        	
        return convertView;
    }

    private static class PedidoHolder {
        public TextView descrView;
        public TextView infoView;
        public TextView codeView;
        public LinearLayout container;
        public ImageButton sendButton;
    }
}
