package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.model.Installment;
import com.cyvevel.makrovendas.util.DateUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

public class PedidoDao2 extends DbContract.PedidoContract {

    private static PedidoDao2 instance;

    private DatabaseHelper helper;
    private Context context = null;

    private PedidoDao2(Context contexto) {
        this.helper = DatabaseHelper.getInstance(contexto);
        this.context = contexto;
    }

    /**
     * Only the first caller's context is used to build the instance; every later call returns that
     * same object.
     */
    public static PedidoDao2 getInstance(Context context) {
        if (instance == null) {
            instance = new PedidoDao2(context);
        }
        return instance;
    }

    /**
     * Maps each order field to its PedidoContract column so insert can write the row in one call.
     */
    private ContentValues toContentValues(Installment pedido) {
        ContentValues values = new ContentValues();

        values.put(NUM_PEDIDO, pedido.getId());
        values.put(COD_CLIENTE, pedido.getCustomerId());
        values.put(COD_PLANO_PAGAMENTO, pedido.getPaymentPlanId());
        values.put(COD_VENDEDOR, pedido.getSellerId());
        values.put(DESCONTO, pedido.getDiscount());
        // The sale date is written as text through DateUtils in the pattern yyyy-MM-dd HH:mm:ss,
        // keeping the hours, minutes and seconds.
        values.put(DATA_VENDA,
                DateUtils.formatDate(pedido.getSaleDate(), "yyyy-MM-dd HH:mm:ss"));
        values.put(FORMA_PAGAMENTO, pedido.getPaymentMethod());
        values.put(JUSTIFICATIVA, pedido.getJustification());
        values.put(OBS, pedido.getObservation());
        values.put(SITUACAO, pedido.getStatus());
        values.put(SUB_TOTAL, pedido.getSubtotal());

        return values;
    }

    /**
     * Returns null when f050b has no rows. On an exception the catch leaves the list as it was, so
     * a failure before the first row gives null, while a failure after it returns the orders read
     * so far. Only the statement and result set are closed; the connection belongs to the caller.
     */
    public List<Installment> fetchFromServer(Connection conn) {
        List<Installment> listaPedidos = null;

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // The LEFT JOIN keeps orders whose seller code has no f016 row; for those, nomeVend,
            // and so the seller name, is null.
            String selection = "select f050b.CODIGO_CLIENTE, f050b.PLANO_PAGAMENTO, " +
                    "f050b.VENDEDOR, f050b.DESCONTO_VENDA,\n" +
                    "f050b.DATA_VENDA, f050b.FORMA_PAGAMENTO, f050b.PEDIDO, f050b.OBSERVACAO, f050b.SUBTOTAL," +
                    "\nf016.NOME as nomeVend " +
                    "from f050b\nLEFT JOIN f016 on f016.CODIGO = f050b.VENDEDOR";

            stmt = conn.prepareStatement(selection);

            rs = stmt.executeQuery();

            if (rs.next()) {
                listaPedidos = new LinkedList<>();
                do {
                    Installment pedido = new Installment();

                    pedido.setCustomerId(rs.getInt("codigo_cliente"));
                    pedido.setSellerId(rs.getInt("vendedor"));
                    pedido.setPaymentPlanId(rs.getInt("plano_pagamento"));
                    pedido.setSellerName(rs.getString("nomeVend"));
                    pedido.setObservation(rs.getString("observacao"));
                    // The server query selects no status, so every fetched order is marked F.
                    pedido.setStatus("F");
                    // getTimestamp keeps the time of day, which toContentValues later writes out
                    // to the second.
                    pedido.setSaleDate(rs.getTimestamp("data_venda"));
                    pedido.setId(rs.getLong("pedido"));
                    pedido.setPaymentMethod(rs.getString("forma_pagamento"));
                    pedido.setDiscount(rs.getDouble("desconto_venda"));
                    pedido.setSubtotal(rs.getDouble("subtotal"));

                    listaPedidos.add(pedido);
                } while ((rs.next()));
            } else {
                listaPedidos = null;
            }
        } catch (Exception e) {
            Log.e("buscarPedidosMySQL", "ERRO " + e.getMessage());
        } finally {
            ConnectionFactory.closeStatementAndResults(stmt, rs);
        }
        return listaPedidos;
    }

    public void clearTable() {
        SQLiteDatabase db = null;

        try {
            db = helper.getWritableDatabase();

            // Deletes every order row without a filter; errors are logged, not rethrown.
            db.execSQL("DELETE FROM " + TABELA);
        } catch (Exception e) {
            Log.e("TodosPedidosDao.limparTabela", "ERRO " + e.getMessage());
        } finally {
            db.close();
        }

    }

    public void insert(Installment pedido) {
        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();

            // A row that SQLite rejects makes insert return -1 instead of throwing, so it passes
            // without a log entry.
            db.insert(TABELA, null, toContentValues(pedido));

        } catch (Exception e) {
            Log.e("PedidoDao.incluir", "ERRO " + e.getMessage());
        }
    }
}
