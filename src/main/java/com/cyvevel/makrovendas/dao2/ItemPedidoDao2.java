package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.model.SaleItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

public class ItemPedidoDao2 extends DbContract.TodosPedidosContract {

    private static ItemPedidoDao2 instance;

    private DatabaseHelper helper;
    private Context context = null;

    private ItemPedidoDao2(Context contexto) {
        this.helper = DatabaseHelper.getInstance(contexto);
        this.context = contexto;
    }

    /**
     * Creates the single instance on the first call and keeps that call's context and helper;
     * contexts passed on later calls are ignored.
     */
    public static ItemPedidoDao2 getInstance(Context context) {
        if (instance == null) {
            instance = new ItemPedidoDao2(context);
        }
        return instance;
    }

    private ContentValues toContentValues(SaleItem item) {
        ContentValues values = new ContentValues();

        values.put(COD_MERCADORIA, item.getProductId());
        values.put(NUM_PEDIDO, item.getSaleId());
        values.put(PRECO_TABELA, item.getTablePrice());
        values.put(PRECO_VENDA, item.getSalePrice());
        values.put(QUANTIDADE, item.getQuantity());
        values.put(SUB_TOTAL, item.getSubtotal());
        values.put(TIPO_PEDIDO, item.getOrderType());
        values.put(VOLUME, item.getVolume());

        return values;
    }

    /**
     * Returns null both when f051b has no rows and when the query fails, and otherwise a
     * LinkedList in result order, so callers test for null rather than emptiness. The statement
     * and result set are closed here; the connection stays open for the caller.
     */
    public List<SaleItem> fetchFromServer(Connection conn) {

        List<SaleItem> listaItens = null;

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String selection = "SELECT CODIGO_MERCADORIA, PEDIDO, " +
                    "PRECO_VENDA, VOLUME, PRECO_UNITARIO FROM f051b";

            stmt = conn.prepareStatement(selection);

            rs = stmt.executeQuery();

            // The first next() tells an empty result from a non-empty one; the do-while then
            // handles the row already positioned on before advancing.
            if (rs.next()) {
                listaItens = new LinkedList<>();
                do {
                    SaleItem item = new SaleItem();

                    item.setProductId(rs.getInt("codigo_mercadoria"));
                    item.setSaleId(rs.getLong("pedido"));
                    // The server's PRECO_UNITARIO column fills the table price and PRECO_VENDA the
                    // sale price.
                    item.setTablePrice(rs.getDouble("preco_unitario"));
                    item.setSalePrice(rs.getDouble("preco_venda"));
                    item.setVolume(rs.getInt("volume"));

                    listaItens.add(item);
                } while ((rs.next()));
            } else {
                listaItens = null;
            }
        } catch (Exception e) {
            Log.e("TodosItemPedidosDao.buscarItensPedidoMySQL", "ERRO: " + e.getMessage());
            listaItens = null;
        } finally {
            ConnectionFactory.closeStatementAndResults(stmt, rs);
        }
        return listaItens;
    }

    public void clearTable() {
        SQLiteDatabase db = null;

        try {
            db = helper.getWritableDatabase();

            // There is no WHERE clause, so every item row is removed; a failure is only logged.
            db.execSQL("DELETE FROM " + TABELA);
        } catch (Exception e) {
            Log.e("TodosItemPedidosDao.limparTabela", "ERRO " + e.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * SQLiteDatabase.insert reports a rejected row by returning -1 rather than throwing, so such a
     * failure is not logged here.
     */
    public void insert(SaleItem item) {
        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();

            db.insert(TABELA, null, toContentValues(item));

        } catch (Exception e) {
            Log.e("ItemPedidoDao.incluir", "ERRO " + e.getMessage());
        }
    }
}
