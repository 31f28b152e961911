/*
 * Stores and reads sales orders as Sale objects in two places: a local SQLite table named pedido,
 * opened through DatabaseHelper, and a remote MySQL database reached through a JDBC Connection
 * that the caller passes in and keeps owning. Local reads all go through cursorToPedidos, which
 * turns rows into a Sale list and closes the cursor, while local inserts and updates build their
 * columns with toContentValues, so the two agree on column names and date formats. Remote reads
 * fill Sale objects from F050 and F050b, binding the licence's type code as the seller, and
 * saveToMySql writes one order to f050b. findLatestPedidosMySql also rewrites the public static
 * pedidoIds with the order numbers it fetched.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.model.Sale;
import com.cyvevel.makrovendas.util.DateUtils;
import com.cyvevel.makrovendas.util.DialogUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PedidoDao extends DbContract.QuantidadeContract {

    /**
     * Single instance handed out by getInstance, created on the first call and reused after that.
     */
    private static PedidoDao instance = null;
    /**
     * Every local method gets its SQLiteDatabase through this helper.
     */
    private DatabaseHelper dbHelper = null;
    /**
     * Context from the first getInstance call, used only by DialogUtil.showError; later calls with
     * another context still get this one.
     */
    private Context context = null;

    /**
     * In these static final queries the seller code of the licence is a ? bound when the query
     * runs. This query keeps only the last week's orders and leaves out SITUACAO 'C', using the
     * MySQL functions DATE_SUB and NOW.
     */
    public static final String recentOrdersQuery
            = "SELECT " +
            "CODIGO_CLIENTE, " +
            "PLANO_PAGAMENTO, " +
            "CODIGO_VENDEDOR, " +
            "DESCONTO_VENDA, " +
            "DATA_VENDA, \n" +
            "                                                          FORMA_PAGAMENTO, " +
            "PEDIDO, " +
            "OBSERVACAO, " +
            "SITUACAO, " +
            "SUBTOTAL " +
            "FROM f050 \n" +
            "                                                          WHERE (codigo_vendedor = ? "
            + "OR CODIGO_VENDEDOR IN (SELECT CODIGO FROM F016 "
            + "WHERE CODIGO_COORDENADOR = ? "
            + "OR CODIGO_GERENTE = ?))\n"
            + "                                                          AND DATA_VENDA BETWEEN DATE_SUB(NOW(),INTERVAL 1 WEEK)AND NOW() AND SITUACAO <> 'C' ";

    /**
     * Takes one parameter, the seller code, and returns that seller's orders from F050b with the
     * oldest sale first.
     */
    public static  final String ordersBySellerQuery = " SELECT PEDIDO, CODIGO_CLIENTE, VENDEDOR, DATA_VENDA FROM F050b "
            + "WHERE VENDEDOR = ?"
            + "  ORDER BY DATA_VENDA";

    /**
     * Keeps, for each client, only the orders whose number is among the N highest for that client:
     * the subquery counts that client's orders with PEDIDO greater than or equal to this one, and
     * the row stays while the count is at most the first ?. Example: orders 10, 20 and 30 with N =
     * 2 give counts 3, 2 and 1, so order 10 is dropped. The string ends inside an open parenthesis
     * of the seller filter, so the caller must append the closing one.
     */
    public static final String limitedOrdersQuery = "SELECT p1.CODIGO_CLIENTE, "
            + "p1.PLANO_PAGAMENTO, "
            + "p1.CODIGO_VENDEDOR, "
            + "p1.DESCONTO_VENDA, "
            + "p1.DATA_VENDA, "
            + "p1.FORMA_PAGAMENTO, "
            + "p1.PEDIDO, "
            + "p1.OBSERVACAO, "
            + "p1.SITUACAO, "
            + "p1.SUBTOTAL\n"
            + "FROM F050 p1, F033 c\n"
            + "WHERE \n"
            + "  (\n"
            + "    SELECT count(*)\n"
            + "    FROM F050 p2\n"
            + "    WHERE p1.CODIGO_CLIENTE = p2.CODIGO_CLIENTE\n"
            + "    AND p1.PEDIDO <= p2.PEDIDO\n"
            + "  )<= ? \n"
            + "AND c.CODIGO = p1.CODIGO_CLIENTE\n"
            + "AND p1.SITUACAO <> 'C'\n"
            + "AND c.INATIVO = 'N' \n"
            + "AND c.RELATORIO = 's' \n"
            + "AND (c.VENDEDOR = ? or c.VENDEDOR in (SELECT codigo FROM f016 where CODIGO_COORDENADOR = ? or CODIGO_GERENTE = ?)";


    /**
     * Two parameters in order: the seller code, then the client code.
     */
    public static final String sentOrdersQuery = "         SELECT "
            + "         PEDIDO, "
            + "        CODIGO_CLIENTE, "
            + "        VENDEDOR,  "
            + "        DATA_VENDA, "
            + "        DATA_ENTREGA, "
            + "        SUBTOTAL, "
            + "        OBSERVACAO, "
            + "        FORMA_PAGAMENTO, "
            + "        PLANO_PAGAMENTO "
            + "     FROM F050b "
            + "        WHERE VENDEDOR = ? AND CODIGO_CLIENTE = ?"
            + " ORDER BY DATA_VENDA";

    /**
     * Rewritten on each findLatestPedidosMySql call as the fetched order numbers joined by commas;
     * it is empty when nothing was fetched.
     */
    public static String pedidoIds = "";

    /**
     * Creates the instance on first use; the context passed on later calls is ignored.
     */
    public static PedidoDao getInstance(Context context) {
        if (instance == null) {
            instance = new PedidoDao(context);
        }
        return instance;
    }


    private PedidoDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
    }


    /**
     * Returns null, not an empty list, when the cursor is null or has no rows, so callers must
     * check for null. The cursor is closed in every case, including when reading a row throws.
     */
    private List<Sale> cursorToPedidos(Cursor cursor) {
        List<Sale> lista = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    lista = new ArrayList<Sale>();
                    do {
                        long numPedido = cursor.getLong(cursor.getColumnIndex("num_pedido"));
                        String formaPgto = cursor.getString(cursor.getColumnIndex("forma_pgto"));
                        String obs = cursor.getString(cursor.getColumnIndex("obs"));
                        String justificativa = cursor.getString(cursor.getColumnIndex("justificativa"));
                        String situacao = cursor.getString(cursor.getColumnIndex("situacao"));
                        Double valor = cursor.getDouble(cursor.getColumnIndex("valor"));
                        int codCliente = cursor.getInt(cursor.getColumnIndex("cod_cliente"));
                        int codPlanoPgto = cursor.getInt(cursor.getColumnIndex("cod_plano_pgto"));
                        int codVendedor = cursor.getInt(cursor.getColumnIndex("cod_vendedor"));
                        String dtHoraVenda = cursor.getString(cursor.getColumnIndex("dt_hora_venda"));
                        String dtEntrega = cursor.getString(cursor.getColumnIndex("dt_entrega"));


                        Date dtVendaConvertida = null;

                        // An empty sale date, or one that fails to parse as yyyy-MM-dd HH:mm:ss,
                        // leaves saleDate null; a parse failure is only logged.
                        if (!dtHoraVenda.equals("")) {
                            try {
                                dtVendaConvertida = DateUtils.parseDate(dtHoraVenda, "yyyy-MM-dd HH:mm:ss");
                            } catch (Exception e) {
                                Log.e("PedidoDao.construirPedidoCursor", "ERRO ao tentar converter dtHoraVenda " + e.getMessage());
                            }
                        }

                        Date dtEntregaConvertida = null;
                        // The delivery date may be null or empty, and both cases, like a parse
                        // failure, leave deliveryDate null.
                        if (dtEntrega != null) {
                            if (!dtEntrega.equals("")) {
                                try {
                                    dtEntregaConvertida = DateUtils.parseDate(dtEntrega, "yyyy-MM-dd");
                                } catch (Exception e) {
                                    Log.e("PedidoDao.construirPedidoCursor", "ERRO ao tentar converter dtEntrega " + e.getMessage());
                                }
                            }
                        }

                        Sale pedido = new Sale();
                        pedido.setStatus(situacao);
                        pedido.setPaymentMethod(formaPgto);
                        pedido.setObservation(obs);
                        pedido.setJustification(justificativa);
                        pedido.setId(numPedido);
                        pedido.setCustomerId(codCliente);
                        pedido.setPaymentPlanId(codPlanoPgto);
                        pedido.setSellerId(codVendedor);
                        pedido.setTotal(valor);
                        pedido.setSaleDate(dtVendaConvertida);
                        pedido.setDeliveryDate(dtEntregaConvertida);
                        lista.add(pedido);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return lista;
    }

    /**
     * Dates are written with the same patterns that cursorToPedidos parses, so a stored Sale reads
     * back with the same dates at second precision.
     */
    private ContentValues toContentValues(Sale pedido) {
        ContentValues values = new ContentValues();
        values.put("num_pedido", pedido.getId());
        values.put("cod_cliente", pedido.getCustomerId());
        values.put("cod_plano_pgto", pedido.getPaymentPlanId());
        values.put("cod_vendedor", pedido.getSellerId());
        values.put("desconto_venda", pedido.getDiscount());
        values.put("dt_hora_venda", DateUtils.formatDate(pedido.getSaleDate(), "yyyy-MM-dd HH:mm:ss"));
        // Without a delivery date the dt_entrega key is left out, so an insert takes the column's
        // default and an update keeps the stored value.
        if (pedido.getDeliveryDate() != null) {
            values.put("dt_entrega", DateUtils.formatDate(pedido.getDeliveryDate(), "yyyy-MM-dd"));
        }
        values.put("forma_pgto", pedido.getPaymentMethod());
        values.put("justificativa", pedido.getJustification());
        values.put("obs", pedido.getObservation());
        values.put("situacao", pedido.getStatus());
        values.put("tipo_pedido", pedido.getOrderType());
        values.put("valor", pedido.getTotal());
        return values;
    }


    /**
     * If no row matches, cursorToPedidos returns null, and lista.get(0) then throws. The catch
     * shows an error dialog, and the blank Sale created at the start is returned instead of null.
     */
    public Sale findPedido(long pedidoId) {
        Sale pedido = new Sale();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM pedido WHERE num_pedido = " + pedidoId, null);
            List<Sale> lista = cursorToPedidos(cursor);
            pedido = lista.get(0);
        } catch (Exception e) {
            DialogUtil.showError(e, "Pedido " + pedidoId + " Não Encontrado", context);
        } finally {
            db.close();
        }
        return pedido;
    }


    /**
     * The modifier is appended after the table name, so it must be a complete SQL tail such as a
     * WHERE clause and an ORDER BY, or an empty string for all rows. Returns an empty list when no
     * rows match, and null if the query throws.
     */
    public java.util.List<Sale> findPedidosWhere(String modifier) {
        SQLiteDatabase db = null;
        java.util.List<Sale> lista = null;
        try {
            db = dbHelper.getWritableDatabase();
            String query = "SELECT * FROM pedido " + modifier;
            Cursor cursor = db.rawQuery(query, null);
            lista = cursorToPedidos(cursor);
            if (lista == null) {
                lista = new ArrayList<Sale>();
            }
        } catch (Exception e) {
            Log.e("PedidoDao.buscarPedidosSQLite", "Erro " + e.getMessage());
        } finally {
            db.close();
        }
        return lista;
    }


    /**
     * Returns at most quantidadePedidos recent orders per active client of this seller, of sellers
     * under them as coordinator or manager, or of the extra seller group, sorted by seller code.
     */
    public java.util.List<Sale> findLatestPedidosMySql(Connection conn, int quantidadePedidos) {

        List<Sale> lista = new ArrayList<Sale>();
        ResultSet rs = null;
        PreparedStatement preparedStatement = null;
        String selectTableSQL = "";
        if (VendedorDao.grupoVendedor.equalsIgnoreCase("")) {
            selectTableSQL = limitedOrdersQuery;
        } else {
            // VendedorDao.grupoVendedor goes verbatim inside IN (...), so it must be a
            // comma-separated list of seller codes. An empty value adds no clause.
            selectTableSQL = limitedOrdersQuery + " OR c.VENDEDOR IN (" + VendedorDao.grupoVendedor + ")";
        }
        // Closes the parenthesis left open by limitedOrdersQuery, so the optional group clause
        // stays inside the seller filter and is joined to it by OR.
        selectTableSQL = selectTableSQL + ") ORDER BY p1.CODIGO_VENDEDOR";
        try {
            preparedStatement = conn.prepareStatement(selectTableSQL);
            // The first parameter is the per-client limit; parameters 2 to 4 are the licence type
            // code, matched as seller, as coordinator and as manager.
            preparedStatement.setInt(1, quantidadePedidos);
            preparedStatement.setInt(2, MainActivity.licenca.getTypeCode());
            preparedStatement.setInt(3, MainActivity.licenca.getTypeCode());
            preparedStatement.setInt(4, MainActivity.licenca.getTypeCode());
            rs = preparedStatement.executeQuery();
            while (rs.next()) {
                Sale pedido = new Sale();
                pedido.setCustomerId(rs.getInt("codigo_cliente"));
                pedido.setSellerId(rs.getInt("codigo_vendedor"));
                pedido.setPaymentPlanId(rs.getInt("plano_pagamento"));
                pedido.setObservation(rs.getString("observacao"));
                pedido.setStatus(rs.getString("situacao"));
                // The Timestamp is stored directly as the sale Date, keeping the time of day.
                pedido.setSaleDate(rs.getTimestamp("data_venda"));
                pedido.setTotal(rs.getDouble("subtotal"));
                pedido.setId(rs.getLong("pedido"));
                pedido.setPaymentMethod(rs.getString("forma_pagamento"));
                pedido.setDiscount(rs.getDouble("desconto_venda"));
                lista.add(pedido);
            }
        } catch (Exception e) {
            Log.e("PedidoDao.buscarUltimosPedidosMySQL_2", e.getMessage());
        } finally {
            ConnectionFactory.closeStatementAndResults(preparedStatement, rs);
        }

        // Fills pedidoIds with this sync's order numbers as a comma-separated list
        pedidoIds = "";
        // The comma goes after every id except the last, so ids 5, 7 and 9 give "5,7,9", and an
        // empty list leaves the string empty.
        for (int i = 0; i < lista.size(); i++) {
            if (i < lista.size() - 1) {
                pedidoIds = pedidoIds + lista.get(i).getId() + ",";
            } else {
                pedidoIds = pedidoIds + lista.get(i).getId();
            }
        }

        return lista;
    }


    /**
     * This lists the given client's orders of the current seller from F050b, oldest sale first.
     */
    public List<Sale> findClientSentPedidos(Connection conn, long clientId) {

        java.util.List<Sale> lista = new java.util.ArrayList<Sale>();
        ResultSet rs = null;
        PreparedStatement preparedStatement = null;
        try {
            preparedStatement = conn.prepareStatement(sentOrdersQuery);
            // The licence type code fills the VENDEDOR parameter and the client id fills
            // CODIGO_CLIENTE.
            preparedStatement.setInt(1, MainActivity.licenca.getTypeCode());
            preparedStatement.setLong(2, clientId);
            rs = preparedStatement.executeQuery();
            while (rs.next()) {
                Sale pedido = new Sale();
                pedido.setCustomerId(rs.getInt("codigo_cliente"));
                pedido.setSellerId(rs.getInt("VENDEDOR"));
                pedido.setSaleDate(rs.getTimestamp("data_venda"));
                pedido.setId(rs.getLong("pedido"));
                pedido.setDeliveryDate(rs.getTimestamp("DATA_ENTREGA"));
                pedido.setTotal(rs.getDouble("SUBTOTAL"));
                pedido.setObservation(rs.getString("OBSERVACAO"));
                pedido.setPaymentMethod(rs.getString("FORMA_PAGAMENTO"));
                pedido.setPaymentPlanId(rs.getInt("PLANO_PAGAMENTO"));
                lista.add(pedido);
            }
        } catch (Exception e) {
            Log.e("PedidoDao.buscarClientePedidosEnviados", e.getMessage());
        } finally {
            ConnectionFactory.closeStatementAndResults(preparedStatement, rs);
        }
        return lista;
    }


    /**
     * Removes every local order whatever its situacao, including ones still waiting to be sent.
     */
    public void clearPedidos() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM pedido");
        } catch (Exception e) {
            Log.e("PedidoDao.limparTabela", "ERRO " + e.getMessage());
        } finally {
            db.close();
        }
    }


    /**
     * SQLiteDatabase.insert reports a failed insert by returning -1 instead of throwing, and that
     * result is ignored here, so only exceptions reach the log.
     */
    public void insertPedido(Sale pedido) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.insert("pedido", null, toContentValues(pedido));
        } catch (Exception e) {
            Log.e("PedidoDao.incluir", "ERRO " + e.getMessage());
        }
    }


    /**
     * Failures are not caught and reach the caller as SQLException. Both dates are converted with
     * getTime, so the Sale must carry a sale date and a delivery date.
     */
    public void saveToMySql(Sale pedido, Connection mySQLConnection) throws SQLException {
        PreparedStatement stmnt = null;
        stmnt = mySQLConnection.prepareStatement("INSERT INTO f050b(pedido, vendedor, data_venda, codigo_cliente, forma_pagamento, plano_pagamento,subtotal, observacao, data_entrega) VALUES(?,?,?,?,?,?,?,?,?);");
        stmnt.setLong(1, pedido.getId());
        stmnt.setLong(2, pedido.getSellerId());
        Timestamp dataVenda = new Timestamp(pedido.getSaleDate().getTime());
        stmnt.setTimestamp(3, dataVenda);
        stmnt.setLong(4, pedido.getCustomerId());
        stmnt.setString(5, pedido.getPaymentMethod());
        stmnt.setInt(6, pedido.getPaymentPlanId());
        stmnt.setDouble(7, pedido.getTotal());
        stmnt.setString(8, pedido.getObservation());
        Timestamp dataEntrega = new Timestamp(pedido.getDeliveryDate().getTime());
        stmnt.setTimestamp(9, dataEntrega);

        stmnt.execute();
        ConnectionFactory.closeStatement(stmnt);
    }


    /**
     * Matches the order number only when the row's situacao is ENVIADO; otherwise it shows the
     * not-found dialog and returns a blank Sale.
     */
    public Sale findSentPedido(long pedidoId) {
        Sale pedido = new Sale();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM pedido WHERE num_pedido = " + pedidoId + " AND situacao = 'ENVIADO'", null);
            List<Sale> lista = cursorToPedidos(cursor);
            pedido = lista.get(0);
        } catch (Exception e) {
            DialogUtil.showError(e, "Pedido " + pedidoId + " Não Encontrado", context);
        } finally {
            db.close();
        }
        return pedido;
    }


    /**
     * Lists orders whose situacao is 'A ENVIAR', lowest number first; returns null when there are
     * none or the query fails.
     */
    public java.util.List<Sale> findPendingPedidos() {
        SQLiteDatabase db = null;
        java.util.List<Sale> lista = null;
        try {
            db = dbHelper.getWritableDatabase();
            lista = cursorToPedidos(db.rawQuery("SELECT * FROM pedido WHERE situacao = 'A ENVIAR' ORDER BY num_pedido", null));
        } catch (Exception e) {
            Log.e("PedidoDao.recuperarTodos", "Erro ao recuperar todos os Pedidos: " + e.getMessage());
        } finally {
            db.close();
        }
        return lista;
    }


    /**
     * Matches the row by num_pedido and overwrites every column from toContentValues except a
     * missing delivery date. Exceptions are not caught here, and no row changes if the number is
     * not stored.
     */
    public void updatePedido(Sale pedido) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(pedido);
        db.update("pedido", values, "num_pedido = ?", new String[]{String.valueOf(pedido.getId())});
    }


    /**
     * Returns null, not an empty list, when no order has situacao ENVIADO.
     */
    public java.util.List<Sale> findSentPedidos() {
        SQLiteDatabase db = null;
        java.util.List<Sale> lista = null;
        try {
            db = dbHelper.getWritableDatabase();
            lista = cursorToPedidos(db.rawQuery("SELECT * FROM pedido WHERE situacao = 'ENVIADO' ORDER BY num_pedido", null));
        } catch (Exception e) {
            Log.e("PedidoDao.recuperarTodos", "Erro ao recuperar todos os Pedidos: " + e.getMessage());
        } finally {
            db.close();
        }
        return lista;
    }


    /**
     * Returns null when the client has no local orders or the query fails; on failure an error
     * dialog is also shown.
     */
    public java.util.List<Sale> findPedidosByClient(long clientId) {
        SQLiteDatabase db = null;
        List<Sale> lista = null;
        try {
            db = dbHelper.getWritableDatabase();
            lista = cursorToPedidos(db.rawQuery("SELECT * FROM pedido WHERE cod_cliente = " + clientId + " ORDER BY num_pedido", null));
        } catch (Exception e) {
            DialogUtil.showError(e, "Não foi possivel recuperar os pedidos do cliente:  " + clientId + " Não Encontrado", context);
        } finally {
            db.close();
        }
        return lista;
    }


    /**
     * Deletes only orders marked ENVIADO, so orders still 'A ENVIAR' stay in the local table.
     */
    public void deleteSentPedidos() {
        try {
            dbHelper.getWritableDatabase().delete("pedido", "situacao = ?", new String[]{"ENVIADO"});
        } catch (Exception e) {
            DialogUtil.showError(e, "Erro ao tentar alterar pedido atual. ID: ", context);
        }
    }


    /**
     * Deletes the order with this number; a number that is not stored deletes nothing and raises
     * no error.
     */
    public void deletePedido(long pedidoId) {
        try {
            dbHelper.getWritableDatabase().delete("pedido", "num_pedido = ?", new String[]{String.valueOf(pedidoId)});
        } catch (Exception e) {
            DialogUtil.showError(e, "Erro ao tentar alterar pedido atual. ID: " + pedidoId, context);
        }
    }
}
