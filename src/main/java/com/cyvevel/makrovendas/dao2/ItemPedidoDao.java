/*
 * Keeps order items as SaleItem objects in two stores. The first is the local SQLite table
 * item_pedido, reached through dbHelper. The second is a remote database reached through a
 * java.sql Connection supplied by the caller, using tables f051, f051b, F050b and F034. Local
 * reads and writes go through toList and toContentValues, and local rows are keyed by the pair
 * cod_mercadoria and num_pedido. Remote reads map each ResultSet row straight into a SaleItem and
 * close the statement through ConnectionFactory. insertMySql writes one item remotely and leaves
 * any SQLException to its caller.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.model.Sale;
import com.cyvevel.makrovendas.model.SaleItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ItemPedidoDao extends DbContract.MovimentoContract {
    /**
     * Selects the items of f050 orders sold within the past week, using MySQL's DATE_SUB and NOW.
     * An order qualifies if its seller equals the first parameter, or is an F016 seller whose
     * coordinator or manager code equals the second or third parameter. That makes three
     * placeholders to bind.
     */
    public static final String SQL_ITENS_SEMANA_VENDEDOR = "SELECT CODIGO_MERCADORIA, PEDIDO, PRECO_VENDA, QUANTIDADE, VOLUME, PRECO_UNITARIO FROM f051 WHERE pedido \n" +
            "            IN (SELECT DISTINCT pedido FROM f050  WHERE (f050.CODIGO_VENDEDOR = ? OR f050.CODIGO_VENDEDOR IN (SELECT CODIGO FROM F016 WHERE CODIGO_COORDENADOR = ? OR CODIGO_GERENTE = ?))\n" +
            "                                                          AND DATA_VENDA BETWEEN DATE_SUB(NOW(),INTERVAL 1 WEEK)AND NOW())";
    /**
     * Joins orders in F050b to their F051b items and to F034 for the product description, and
     * computes SUB_TOTAL_ITEM as QUANTIDADE times PRECO_VENDA. For example, 3 units at 2.50 give
     * 7.50. Its one placeholder is the seller. The text ends with no trailing space, so appended
     * clauses must begin with a space.
     */
    public static final String SQL_ITENS_PEDIDO_VENDEDOR = "SELECT F050b.PEDIDO," +
            "F051b.CODIGO_MERCADORIA," +
            "       F034.DESCRICAO," +
            "       F051b.VOLUME," +
            "F051b.QUANTIDADE," +
            "       F051b.PRECO_UNITARIO," +
            "       F051b.PRECO_VENDA," +
            "F051b.QUANTIDADE * F051b.PRECO_VENDA AS SUB_TOTAL_ITEM"+
            "       FROM F050b" +
            "       INNER JOIN F051b ON F050b.PEDIDO = F051b.PEDIDO"+
            "       INNER JOIN F034 ON F051b.CODIGO_MERCADORIA = F034.CODIGO"+
            "       WHERE F050b.VENDEDOR = ?";
    private DatabaseHelper dbHelper;
    private static ItemPedidoDao instance = null;
    private Context context  = null;


    private ItemPedidoDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);

        this.context = context;
    }

    /**
     * Same lazy single instance as the other DAOs; the context of the first call is the one kept.
     */
    public static ItemPedidoDao getInstance(Context context) {
        if (instance == null)
            instance = new ItemPedidoDao(context);
        return instance;
    }

    /**
     * Returns null when the cursor is null or empty, and closes a non-null cursor in every case.
     */
    private List<SaleItem> toList(Cursor c) {
        List<SaleItem> lista = null;
        if (c != null) {

            try {
                if (c.moveToFirst()) {
                    lista = new ArrayList();
                    do {
                        Long numPedido = c.getLong(c.getColumnIndex("num_pedido"));
                        Long codMercadoria = c.getLong(c.getColumnIndex("cod_mercadoria"));
                        Double precoTabela = c.getDouble(c.getColumnIndex("preco_tabela"));
                        Double precoVenda = c.getDouble(c.getColumnIndex("preco_venda"));
                        Double quantidade = c.getDouble(c.getColumnIndex("quantidade"));
                        Double subTotal = c.getDouble(c.getColumnIndex("sub_total"));
                        String tipoPedido = c.getString(c.getColumnIndex("tipo_pedido"));
                        int volume = c.getInt(c.getColumnIndex("volume"));


                        SaleItem item = new SaleItem();

                        item.setVolume(volume);
                        item.setOrderType(tipoPedido);
                        item.setSubtotal(subTotal);
                        item.setProductId(codMercadoria);
                        item.setSaleId(numPedido);
                        item.setQuantity(quantidade);
                        item.setSalePrice(precoVenda);
                        item.setTablePrice(precoTabela);

                        lista.add(item);

                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }
        return lista;
    }

    /**
     * Writes every item column. Local update and delete locate a row by cod_mercadoria together
     * with num_pedido rather than by an id.
     */
    private ContentValues toContentValues(SaleItem item) {

        ContentValues values = new ContentValues();

        values.put("cod_mercadoria", item.getProductId());
        values.put("num_pedido", item.getSaleId());
        values.put("preco_tabela", item.getTablePrice());
        values.put("preco_venda", item.getSalePrice());
        values.put("quantidade", item.getQuantity());
        values.put("sub_total", item.getSubtotal());
        values.put("tipo_pedido", item.getOrderType());
        values.put("volume", item.getVolume());

        return values;
    }

    /**
     * The list starts empty, but toList returns null when there are no rows. An order with no
     * items therefore yields null, while an exception thrown before the assignment leaves the
     * empty list in place.
     */
    public List<SaleItem> findByPedido(long numPedido) {
        List<SaleItem> lista = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            lista = toList(db.rawQuery("SELECT * FROM item_pedido" +
                    " WHERE num_pedido = " + numPedido +
                    " ORDER BY cod_mercadoria", null));

        } catch (Exception e) {
            Log.e("ItemPedidoDao.buscarItensPedido", "Erro ao tentar recuperar itens de pedido: " + e.getMessage());
        } finally {
            db.close();
        }
        return lista;
    }

    /**
     * Reads the items of one remote order with product descriptions. The order id is written into
     * the SQL text, and the seller is bound to the placeholder. Returns an empty list, never null,
     * when there are no rows or an error occurs.
     */
    public List<SaleItem> findItensPedidoEmail(Connection connection, Sale pedido) {
        List<SaleItem> itensPedido = new ArrayList<>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(SQL_ITENS_PEDIDO_VENDEDOR+
                    " AND F050b.PEDIDO =" + pedido.getId() +
                    " ORDER BY F051b.CODIGO_MERCADORIA;");
            // Binds the seller placeholder in the WHERE clause of SQL_ITENS_PEDIDO_VENDEDOR with
            // the license's type code.
            ps.setInt(1, MainActivity.licenca.getTypeCode());
            rs = ps.executeQuery();
            if (rs.next()) {
                itensPedido = new ArrayList();
                do {
                    SaleItem item = new SaleItem();
                    item.setProductId(rs.getInt("codigo_mercadoria"));
                    item.setDescription(rs.getString("DESCRICAO"));
                    item.setSaleId(rs.getLong("pedido"));
                    // Remote PRECO_VENDA becomes the table price and PRECO_UNITARIO the sale
                    // price, the same pairing insertMySql uses when writing.
                    item.setTablePrice(rs.getDouble("preco_venda"));
                    item.setSalePrice(rs.getDouble("preco_unitario"));
                    item.setQuantity(rs.getDouble("quantidade"));
                    item.setVolume(rs.getInt("volume"));
                    item.setSubtotal(rs.getDouble("SUB_TOTAL_ITEM"));

                    itensPedido.add(item);
                } while (rs.next());
            }
        } catch (Exception e) {
            Log.e("buscarItensPedidoEmailMySQL", "ERRO: " + e.getMessage());
        } finally {
            ConnectionFactory.closeStatementAndResults(ps, rs);
        }
        return itensPedido;
    }

    /**
     * sqlPedidos is placed verbatim inside IN(...), so it must already be a comma-separated list
     * of order numbers, such as "10,11". Returns null when no rows match or on error. Description
     * and subtotal are not filled.
     */
    public List<SaleItem> findItensPedidoByIds(Connection connection, String sqlPedidos) {
        List<SaleItem> itensPedido = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("SELECT CODIGO_MERCADORIA, PEDIDO, PRECO_VENDA, QUANTIDADE, VOLUME, PRECO_UNITARIO" +
                    " FROM f051 WHERE pedido IN(" + sqlPedidos + ");");
            rs = ps.executeQuery();
            if (rs.next()) {
                itensPedido = new ArrayList();
                do {
                    SaleItem item = new SaleItem();
                    item.setProductId(rs.getInt("codigo_mercadoria"));
                    item.setSaleId(rs.getLong("pedido"));
                    item.setTablePrice(rs.getDouble("preco_venda"));
                    item.setSalePrice(rs.getDouble("preco_unitario"));
                    item.setQuantity(rs.getDouble("quantidade"));
                    item.setVolume(rs.getInt("volume"));

                    itensPedido.add(item);
                } while (rs.next());
            }
        } catch (Exception e) {
            Log.e("buscarItensPedidoMySQL", "ERRO: " + e.getMessage());
        } finally {
            ConnectionFactory.closeStatementAndResults(ps, rs);
        }
        return itensPedido;
    }

    /**
     * Removes every row of item_pedido, whichever order it belongs to.
     */
    public void deleteAll() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM item_pedido");

        } catch (Exception e) {
            Log.e("ItemPedidoDao.limparTabela", "ERRO " + e.getMessage());

        } finally {
            db.close();
        }
    }

    public void insert(SaleItem item){

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.insert("item_pedido", null, toContentValues(item));

        } catch (Exception e){
            Log.e("ItemPedidoDao.incluir", "ERRO " +e.getMessage());
        }

    }

    /**
     * Writes one item to f051b. Exceptions from prepare or execute go to the caller, which can
     * then treat the whole order write as failed. Parameters 5 and 6 carry the table price into
     * preco_venda and the sale price into preco_unitario.
     */
    public void insertMySql(SaleItem item, Connection connection) throws SQLException {

            String sql = "INSERT INTO f051b(pedido, codigo_mercadoria, volume, " +
                    "quantidade, preco_venda, preco_unitario) VALUES(?,?,?,?,?,?);";

            PreparedStatement ps = connection.prepareStatement(sql);
            ps.setLong(1, item.getSaleId());
            ps.setLong(2, item.getProductId());
            ps.setInt(3, item.getVolume());
            ps.setDouble(4, item.getQuantity());
            ps.setDouble(5, item.getTablePrice());
            ps.setDouble(6, item.getSalePrice());

            ps.execute();
            ConnectionFactory.closeStatement(ps);

    }

    /**
     * Deletes all local items of one order, matched by num_pedido.
     */
    public void deleteByPedido(long numPedido) {

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("item_pedido", "num_pedido = ?",
                    new String[]{String.valueOf(numPedido)});

        } catch (Exception e) {
            Log.e("ItemPedidoDao.excluirItensPedidoSQLite", "Erro ao tentar excluir os itens do pedido: " + numPedido + "    " + e.getMessage());
        }
    }

    /**
     * Replaces the item stored under its product and order pair. If no such row exists, nothing is
     * written.
     */
    public void update(SaleItem item) {

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.update("item_pedido", toContentValues(item), "cod_mercadoria = ? AND " +
                            "num_pedido = ?",
                    new String[]{String.valueOf(item.getProductId()), String.valueOf(item.getSaleId())});

        } catch (Exception e) {
            Log.e("ItemPedidoDao.alterarItemPedidoSQLite", e.getMessage());

        }
    }

    /**
     * Removes a single item, matched by product code together with order number.
     */
    public void delete(SaleItem item) {

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.delete("item_pedido", "cod_mercadoria = ? AND " +
                            "num_pedido = ?",
                    new String[]{String.valueOf(item.getProductId()), String.valueOf(item.getSaleId())});

        } catch (Exception e) {
            Log.e("ItemPedidoDao.excluirItemSQLite", "Erro ao tentar excluir o item do Pedido: " + item.getSaleId() + "    " + e.getMessage());
        }
    }

}
