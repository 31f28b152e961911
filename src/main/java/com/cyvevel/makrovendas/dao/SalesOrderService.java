/*
 * Handles sales orders, each a Sale with SaleItem lines, in local storage and uploads them to a
 * remote database over JDBC. saveOrder creates orders, finalizeOrder prices them and saves them
 * through updateOrder, and cancelOrder removes them. The reading methods fill each Sale with its
 * customer and each item with its Product. sendOrders writes each order and its items remotely in
 * one transaction, then marks the order ENVIADO locally. fetchOrdersToSend and
 * fetchOrderItemsToSend depend on static fields of EmpresaDao and PedidoDao.
 */
package com.cyvevel.makrovendas.dao;

import android.content.Context;
import android.util.Log;

import com.cyvevel.makrovendas.dao2.ChavePrecoDao;
import com.cyvevel.makrovendas.dao2.ClienteDao;
import com.cyvevel.makrovendas.dao2.EmpresaDao;
import com.cyvevel.makrovendas.dao2.ImagemBase64Dao;
import com.cyvevel.makrovendas.dao2.ItemPedidoDao;
import com.cyvevel.makrovendas.dao2.MercadoriaDao;
import com.cyvevel.makrovendas.dao2.PedidoDao;
import com.cyvevel.makrovendas.dao2.VendedorDao;
import com.cyvevel.makrovendas.model.Cliente;
import com.cyvevel.makrovendas.model.Payment;
import com.cyvevel.makrovendas.model.Product;
import com.cyvevel.makrovendas.model.Sale;
import com.cyvevel.makrovendas.model.SaleItem;
import com.cyvevel.makrovendas.model.Venda;
import com.cyvevel.makrovendas.util.DateUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SalesOrderService {

    /**
     * Gives each pending order the customer name from ClienteDao and its items ordered by
     * descricao. A null list is returned as null.
     */
    public List<Sale> listOrders(Context context) {
        PedidoDao dao = PedidoDao.getInstance(context);
        List<Sale> lista = dao.findPendingPedidos();
        if (lista != null) {
            for (int i=0;i<lista.size();i++) {
                ClienteDao clienteDao = ClienteDao.getInstance(context);
                Cliente cliente = clienteDao.findById(lista.get(i).getCustomerId());
                lista.get(i).setCustomerName(cliente.getNome());
                List<SaleItem> list = loadItemsWithProducts(context, "descricao", lista.get(i).getId());
                lista.get(i).setItems(list);
            }
        }
        return lista;
    }

    /**
     * The customer is read once and its name is copied to every order, since all these orders
     * share idCliente.
     */
    public List<Sale> listOrdersByCustomer(Context context, long idCliente) {
        PedidoDao dao = PedidoDao.getInstance(context);
        List<Sale> lista = dao.findPedidosByClient(idCliente);
        if (lista != null) {
            ClienteDao clienteDao = ClienteDao.getInstance(context);
            Cliente cliente = clienteDao.findById(idCliente);
            for (int i=0;i<lista.size();i++) {
                lista.get(i).setCustomerName(cliente.getNome());
            }
        }
        return lista;
    }

    /**
     * The order is inserted first. Its id is read only after that insert and copied into each item
     * before the item is inserted.
     */
    public void saveOrder(Context context, Sale pedido, List<SaleItem> list) {
        PedidoDao dao = PedidoDao.getInstance(context);
        ItemPedidoDao itemPedidoDao = ItemPedidoDao.getInstance(context);
        dao.insertPedido(pedido);
        for (int i=0;i<list.size();i++) {
            list.get(i).setSaleId(pedido.getId());
            itemPedidoDao.insert(list.get(i));
        }
    }

    /**
     * Deletes the excluded items first. Items already carrying this order's id are then updated,
     * and the rest are stamped with that id and inserted.
     */
    public void updateOrder(Sale pedido, Context context, List<SaleItem> list, List<SaleItem> excluidos) {
        PedidoDao dao = PedidoDao.getInstance(context);
        dao.updatePedido(pedido);
        ItemPedidoDao itemPedidoDao = ItemPedidoDao.getInstance(context);
        if (excluidos.size() > 0) {
            for (int i=0;i<excluidos.size();i++) {
                itemPedidoDao.delete(excluidos.get(i));
            }
        }
        for (int i=0;i<list.size();i++) {
            if (list.get(i).getSaleId() == pedido.getId()) {
                itemPedidoDao.update(list.get(i));
            } else {
                list.get(i).setSaleId(pedido.getId());
                itemPedidoDao.insert(list.get(i));
            }
        }
    }

    public Sale loadOrder(long pedido, Context context) {
        PedidoDao dao = PedidoDao.getInstance(context);
        Sale sale = dao.findPedido(pedido);
        CustomerService customerService = new CustomerService();
        Cliente customer = customerService.findCustomerById(sale.getCustomerId(), context);
        sale.setCustomer(customer);
        List<SaleItem> itemList = loadItemsWithProducts(context, "descricao", pedido);
        sale.setItems(itemList);
        return sale;
    }

    /**
     * Products are looked up one item at a time. When no product is found, the item gets a
     * placeholder description and no Product is set on it.
     */
    public List<SaleItem> loadItemsWithProducts(Context context, String orderBy, long pedido) {
        ItemPedidoDao dao = ItemPedidoDao.getInstance(context);
        List<SaleItem> list = dao.findByPedido(pedido);
        if (list != null) {
            for (int i=0;i<list.size();i++) {
                MercadoriaDao mercadoriaDao = MercadoriaDao.getInstance(context);
                Product product = mercadoriaDao.findByIdOrdered(list.get(i).getProductId(), orderBy);
                if (product != null) {
                    list.get(i).setDescription(product.getDescription());
                    list.get(i).setProduct(product);
                } else {
                    list.get(i).setDescription("---- MERCADORIA NAO IMPORTADA ----");
                }
            }
        }
        return list;
    }

    /**
     * Each order's items are written, and the remote last order number is raised only when the
     * order id is larger, all before one commit. For example, with a remote last order of 10,
     * sending orders 9 and 12 raises it only to 12. Any exception rolls back that order, and the
     * loop moves on. foiEnviado is reassigned for every order, so the returned value is the
     * outcome of the last one. A null list returns false. Autocommit stays off afterwards.
     */
    public boolean sendOrders(Context context, Connection connection, List<Sale> pedidos) throws SQLException {
        boolean foiEnviado = false;
        if (pedidos != null) {
            PedidoDao dao = PedidoDao.getInstance(context);
            ItemPedidoDao itemPedidoDao = ItemPedidoDao.getInstance(context);
            VendedorDao vendedorDao = VendedorDao.getInstance(context);
            connection.setAutoCommit(false);
            for (int i=0;i<pedidos.size();i++) {
	           try {
	                dao.saveToMySql(pedidos.get(i), connection);
	                List<SaleItem> items = pedidos.get(i).getItems();
	                for (int j=0;j<items.size();j++) {
	                    itemPedidoDao.insertMySql(items.get(j), connection);
	                }
                   long codUltimoPedido = vendedorDao.buscarUltimoPedido(connection);
                   if (pedidos.get(i).getId() > codUltimoPedido) {
                       vendedorDao.atualizarUltimoPedido(connection, pedidos.get(i).getId());
                   }
                   connection.commit();
	                pedidos.get(i).setStatus("ENVIADO");
	                dao.updatePedido(pedidos.get(i));
	                foiEnviado = true;
	            } catch (Exception x) {
	                connection.rollback();
	                foiEnviado = false;
	            }
            }
        }
        return foiEnviado;
    }

    public List<Sale> fetchOrdersToSend(Connection connection, Context context) {
        PedidoDao dao = PedidoDao.getInstance(context);
        List<Sale> lista = dao.findLatestPedidosMySql(connection, EmpresaDao.numeroVendasPalm);
        return lista;
    }

    /**
     * Uses the static PedidoDao.pedidoIds, so the result depends on whatever last set that field.
     */
    public List<SaleItem> fetchOrderItemsToSend(Connection connection, Context context) {
        ItemPedidoDao dao = ItemPedidoDao.getInstance(context);
        List<SaleItem> lista = dao.findItensPedidoByIds(connection, PedidoDao.pedidoIds);
        return lista;
    }

    /**
     * Has three outcomes: an empty list when pedido or connection is null, the DAO's list on
     * success, and null when the DAO throws.
     */
    public List<SaleItem> loadOrderItems(Context context, Sale pedido, Connection connection) {
        List<SaleItem> items = new ArrayList<>();
        if (pedido != null) {
            if (connection != null) {
                try {
                    ItemPedidoDao dao = ItemPedidoDao.getInstance(context);
                    items = dao.findItensPedidoEmail(connection, pedido);
                } catch (Exception x) {
                    items = null;
                }
            }
        }
        return items;
    }

    /**
     * Each subtotal is volume times getStandardWeight times salePrice when getVariableWeight is N
     * in any case, and otherwise quantity times volume times salePrice. For example, volume 2,
     * standard weight 1.5 and price 10 give 30.00, while quantity 3.5, volume 1 and price 10 give
     * 35.00. Locale.US keeps a decimal point, so Double.valueOf can parse the two-decimal text.
     * The total adds the unrounded values and is rounded once at the end.
     */
    public void finalizeOrder(Sale sale, Context context, List<SaleItem> list, List<SaleItem> excluidos) {
        Double total = 0.00d;
        for (int i=0;i<list.size();i++) {
            Double salePrice = list.get(i).getSalePrice();
            int volume = list.get(i).getVolume();
            Double quantity = list.get(i).getQuantity();
            String unid_venda = list.get(i).getProduct().getVariableWeight();
            Double preco_mercadoria = list.get(i).getProduct().getStandardWeight();
            Double preco_final;
            if (unid_venda.equalsIgnoreCase("N")) {
                preco_final = (volume*preco_mercadoria)*salePrice;
            } else {
                preco_final = (quantity*volume)*salePrice;
            }
            list.get(i).setSubtotal(Double.valueOf(String.format(Locale.US, "%.2f", preco_final)));
            total += preco_final;
        }
        sale.setTotal(Double.valueOf(String.format(Locale.US, "%.2f", total)));
        updateOrder(sale, context, list, excluidos);
    }

    /**
     * Removes the order, its items and the images stored with origin type VENDA under this order
     * code.
     */
    public void cancelOrder(long pedido, Context context) {
        PedidoDao dao = PedidoDao.getInstance(context);
        ItemPedidoDao itemPedidoDao = ItemPedidoDao.getInstance(context);
        dao.deletePedido(pedido);
        itemPedidoDao.deleteByPedido(pedido);
        ImagemBase64Dao.getInstance(context).deleteByOrigemCodigo(Payment.PaymentType.VENDA, pedido);
    }

    /**
     * Returns a list holding the one sent order, or an empty list after logging when any step
     * throws. If findSentPedido returns null, the NullPointerException from getCustomerId is
     * caught in the same way.
     */
    public ArrayList<Sale> loadSentOrder(long pedido, Context context) {
        ArrayList<Sale> lista = new ArrayList<>();
        try {
            PedidoDao dao = PedidoDao.getInstance(context);
            Sale sale = dao.findSentPedido(pedido);
            CustomerService customerService = new CustomerService();
            Cliente customer = customerService.findCustomerById(sale.getCustomerId(), context);
            sale.setCustomer(customer);
            List<SaleItem> itemList = loadItemsWithProducts(context, "descricao", pedido);
            sale.setItems(itemList);
            lista.add(sale);
        } catch (Exception x) {
            Log.e("recuperarEnviadoPorCod", x.getMessage());
        }
        return lista;
    }

    /**
     * Sorting by dt_hora_venda descending with LIMIT 1 picks the customer's most recent sale;
     * returns null when there is none.
     */
    public Sale findLastOrder(long idCliente, Context context) {
        PedidoDao dao = PedidoDao.getInstance(context);
        List<Sale> lista = dao.findPedidosWhere("WHERE cod_cliente = "+idCliente+" ORDER BY dt_hora_venda DESC LIMIT 1");
        if (lista.size() > 0) {
            return lista.get(0);
        } else {
            return null;
        }
    }

    /**
     * Candidate rules match this customer or customer 0 and this product or product 0. They must
     * also still be valid today, with fim_validade compared as yyyy-MM-dd text, and have situacao
     * MAKRO. With positive codes, sorting both columns descending puts specific codes ahead of 0.
     * For customer 15 and product 42, a (15, 0) rule comes before a (0, 42) rule. Returns null
     * when the DAO yields no list.
     */
    public Venda findPriceRuleForOrder(Context context, long idCliente, long idMercadoria) {
        ChavePrecoDao dao = ChavePrecoDao.getInstance(context);
        String whereClause ="";
        whereClause += " WHERE (cod_cliente = "+idCliente+" OR cod_cliente = 0)";
        whereClause += " AND (cod_mercadoria = "+idMercadoria+" OR cod_mercadoria = 0)";
        whereClause += " AND fim_validade >= '"+ DateUtils.formatDate(new Date(), "yyyy-MM-dd")+"'";
        whereClause += " AND situacao = 'MAKRO'";
        whereClause += " ORDER BY cod_cliente DESC, cod_mercadoria DESC";
        List<Venda> lista = dao.findWhere(whereClause);
        if (lista != null) {
            return lista.get(0);
        } else {
            return null;
        }
    }

}
