/*
 * Shows each sale item with its requested and available volume and lets the user adjust the ones
 * that cannot be met. getView binds a row, sets the status cell's color and the adjust button from
 * the two volumes, and wires the button to one of three paths: remove the item, cancel a
 * single-item order, or cut the requested volume down to the available one. Each path that changes
 * the list rebinds the adapter to the ListView and then calls finishIfValidated, which enables
 * sending on the host activity once no item asks for more than is available.
 */
package com.cyvevel.makrovendas.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.pedido.PedidoGerenciarActivity;
import com.cyvevel.makrovendas.dao.SalesOrderService;
import com.cyvevel.makrovendas.model.SaleItem;

import java.util.List;

public class ItemPedidoValidarAdapter extends BaseAdapter {
	
	public final String tag = ItemPedidoValidarAdapter.class.getSimpleName() + ".";

    private LayoutInflater inflater;
    /**
     * Shared with the caller and changed in place. A confirmed removal takes the item out of both
     * this list and items, and the size of this list decides between removing one item and
     * cancelling the whole order.
     */
    private List<SaleItem> originalItems;
	/**
	 * The rows shown. getCount, getView and finishIfValidated all read this list, and the
	 * partial-stock path edits its elements' volumes directly.
	 */
	private List<SaleItem> items;
    private Activity activity;

    public ItemPedidoValidarAdapter(Activity activity, List<SaleItem> originalItems, List<SaleItem> items) {
    	this.originalItems = originalItems;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }
    
    /**
     * Runs after each adjustment. An empty list counts as validated, so removing the last shown
     * item also reaches enableSendButton, which needs the activity to be a
     * PedidoGerenciarActivity.
     */
    private void finishIfValidated() {
    	Boolean allValidated = true;
    	int i = 0;
    	// Stops at the first item whose available volume is below the requested one. For example,
    	// 10 requested with 9.5 available blocks sending.
    	while(i < this.items.size()) {
    		if(this.items.get(i).getAvailableVolume()<this.items.get(i).getVolume()) {
    			allValidated = false;
    			break;
    		}
    		i++;
    	}
    	if(allValidated)
    		try {
    			((PedidoGerenciarActivity)this.activity).enableSendButton();
    		} catch(Exception exc) {
    			
    		}
    }
    
    public SaleItem getItemAt(int position) {
        return this.items.get(position);
    }
    
    @Override
	public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
    	return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when an item is removed.
        return position;
    }
    
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ItemValidarHolder holder;

        // Lookups are done once per inflated row and kept in its tag. A recycled row reuses the
        // holder and only has its texts, color, button state and listener rebound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pedido_list_validar_layout, null);
            holder = new ItemValidarHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textView_titulo_itemPedido_validar);
            holder.info = (TextView) convertView.findViewById(R.id.textView_info_itemPedido_validar);
            holder.status = (TextView) convertView.findViewById(R.id.textView_sts_itemPedido);
            holder.code = (TextView) convertView.findViewById(R.id.textView_cod_merc);
            holder.button = (Button) convertView.findViewById(R.id.btn_ajustar_itemPedido);
            convertView.setTag(holder);
        } else {
            holder = (ItemValidarHolder) convertView.getTag();
        }

        final SaleItem item = items.get(position);
        holder.title.setText(item.getDescription());
        holder.code.setText(item.getProductId()+"");
        holder.info.setText("Volume Solicitado: "+item.getVolume()+"    Volume Disponivel: "+item.getAvailableVolume());
        
    	// The requested volume is an int and the available volume a Double that is unboxed in the
    	// comparisons below, so it must not be null.
    	final int quantity = item.getVolume();
    	final Double totalValue = item.getAvailableVolume();
    	
        // Three states. Enough stock disables the button, while too little stock or none at all
        // enables it, so each bind resets the button left over from a recycled row.
        if(quantity<=totalValue) {
        	holder.status.setBackgroundColor(-14513374); //Cor verde
        	holder.button.setEnabled(false);
        } else {
        	if(quantity>totalValue && totalValue>0) {
        		holder.status.setBackgroundColor(-222); //Cor amarela
        		holder.button.setEnabled(true);
        	} else {
        		if(totalValue<=0) {
        			holder.status.setBackgroundColor(-1168340); //Cor vermelha
        			holder.button.setEnabled(true);
        		}
        	}
        }
        
    	// The parent must be a ListView. The listener sets this adapter on it again so every row
    	// rebinds with the changed data.
    	final ListView listView = (ListView) parent;
    	final ItemValidarHolder currentHolder = holder;
        holder.button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Zero or negative stock cannot be adjusted down, so the item has to go. Partial
                // stock takes the else branch and keeps the item with a smaller volume.
                if(totalValue <= 0) {
                	// When the order has more than one item, confirming removes just this one. It
                	// is recorded in the activity's static excludedItens before it leaves both
                	// lists.
                	if(originalItems.size()>1) {
		                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		                builder.setTitle("Mensagem");
		                builder.setMessage("Este item não possui estoque na Emp, se o mesmo for ajustado será removido do pedido. Confirma remoção do item?");
		                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int whichButton) {
		                    	PedidoGerenciarActivity.excludedItens.add(item);
		                    	originalItems.remove(item);
		                    	items.remove(item);
		                    	listView.setAdapter(ItemPedidoValidarAdapter.this);
		                    	finishIfValidated();
		                    }
		                });
		                builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int whichButton) { }
		                });
		                AlertDialog confirm = builder.create();
		                confirm.show();
                	} else {
                		// A single-item order cannot lose its item, so the user is asked to cancel
                		// the whole order instead. This only happens when the host is a
                		// PedidoGerenciarActivity, and any exception while building the dialog is
                		// logged under tag.
                		if(activity instanceof PedidoGerenciarActivity)
                			try {
                				final PedidoGerenciarActivity pedidoActivity = (PedidoGerenciarActivity)activity;
                				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                				builder.setTitle("Mensagem");
                				builder.setMessage("O pedido possui apenas 1 (um) item, se esse for ajustado o "
                						         + "pedido será excluído. Confirma exclusão do pedido?");
                				builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                					// Both answers end the validation. Only "Sim" first cancels
                					// the order, using the sale id of the one remaining original
                					// item.
                					public void onClick(DialogInterface dialog, int whichButton) {
                						(new SalesOrderService()).cancelOrder(originalItems.get(0).getSaleId(), activity);
                						pedidoActivity.cancelValidation();
                					}
                				});
                				builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                					public void onClick(DialogInterface dialog, int whichButton) {
                						pedidoActivity.cancelValidation();
                					}
                				});
                				AlertDialog confirm = builder.create();
                				confirm.show();
                			} catch(Exception exc) {
                				String msg = exc.getMessage();
                				Log.e(tag+"getView(...)", msg);
                			}
                	}
                } else {
                	// The requested volume becomes the available one, cut to an integer. For
                	// example, 10 requested with 6.7 available becomes 6. Since 6 <= 6.7, the row
                	// shows as fully covered on rebind and no longer blocks finishIfValidated.
                	items.get(position).setVolume(totalValue.intValue());
                	currentHolder.button.setEnabled(false);
                	listView.setAdapter(ItemPedidoValidarAdapter.this);
                	finishIfValidated();
                }
            }
        });

        return convertView;
    }
    
    /**
     * View holder kept in each row's tag.
     */
    private static class ItemValidarHolder {
        public TextView title;
        public TextView info;
        public TextView code;
        public TextView status;
        public Button button;
    }
}
