/*
 * Moves open receivables between a remote MySQL database and the local SQLite table debitos, as
 * Parcela objects. loadFromMySql runs a UNION ALL of unpaid installments and uncashed cheques for
 * the clients of the licence's seller. insert stores each Parcela through toContentValues, and
 * findByCliente and findWhere read rows back through readCursor, whose column mapping is the
 * inverse of toContentValues. clearTable empties the table. One shared instance holds the
 * DatabaseHelper, and the seller group in VendedorDao is read each time loadFromMySql runs.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.model.Parcela;
import com.cyvevel.makrovendas.util.DateUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DebitosDao extends DbContract.ItemContract {

    private static DebitosDao instance;
    Context context = null;


    DatabaseHelper dbHelper;

    private DebitosDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;

    }

    /**
     * Creates the instance on the first call and returns that same one afterwards, so the Context
     * passed first is the one kept and later arguments are ignored.
     */
    public static DebitosDao getInstance(Context context) {
        if (instance == null) {
            instance = new DebitosDao(context);
        }
        return instance;
    }

    /**
     * Turns every row of the cursor into a Parcela, in cursor order, and closes the cursor in all
     * cases. It returns null, not an empty list, when the cursor is null or has no rows, so
     * callers see null for an empty result.
     */
    private List<Parcela> readCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    List<Parcela> lista = new ArrayList<>();

                    do {

                        // This mapping must mirror toContentValues. codigo_cliente goes to
                        // codigoCliente, parcela to numeroParcela, pedido to codigo, forma_pagamento to
                        // observacao and data_faturamento to dataPagamento.
                        long codigoCliente = cursor.getLong(cursor.getColumnIndex("codigo_cliente"));
                        String origem = cursor.getString(cursor.getColumnIndex("origem"));
                        String observacao = cursor.getString(cursor.getColumnIndex("forma_pagamento"));
                        long numeroTitulo = cursor.getLong(cursor.getColumnIndex("parcela"));
                        long codigoPedido = cursor.getLong(cursor.getColumnIndex("pedido"));
                        Double valor = cursor.getDouble(cursor.getColumnIndex("valor_vencimento"));

                        // Any exception from reading or parsing data_vencimento is swallowed,
                        // leaving the Parcela's vencimento null instead of dropping the row.
                        Date dtVcto = null;
                        try {
                            dtVcto = DateUtils.parseDate(cursor.getString(cursor.getColumnIndex("data_vencimento")), "yyyy-MM-dd");
                        } catch (Exception e) {
                        }

                        // stored in the same format that toContentValues writes
                        Date dtEmiss = null;
                        try {
                            dtEmiss = DateUtils.parseDate(cursor.getString(cursor.getColumnIndex("data_faturamento")), "yyyy-MM-dd");
                        }catch (Exception e) {
                        }

                        Parcela parcela= new Parcela();
                        parcela.setCodigoCliente(codigoCliente);
                        parcela.setDocumento(origem);
                        parcela.setObservacao(observacao);
                        parcela.setValor(valor);
                        parcela.setNumeroParcela(numeroTitulo);
                        parcela.setVencimento(dtVcto);
                        parcela.setDataPagamento(dtEmiss);
                        parcela.setCodigo(codigoPedido);

                        lista.add(parcela);


                    } while (cursor.moveToNext());

                    return lista;
                }

            } finally {
                cursor.close();
            }

        }
        return null;
    }

    /**
     * Builds the row that insert stores. Both dates are written as yyyy-MM-dd text, which
     * readCursor parses back with the same pattern, and a null date is left out of the row rather
     * than stored.
     */
    private ContentValues toContentValues(Parcela item) {
        ContentValues values = new ContentValues();
        values.put("codigo_cliente", item.getCodigoCliente());
        if (item.getDataPagamento() != null) {
            values.put("data_faturamento", DateUtils.formatDate(item.getDataPagamento(),"yyyy-MM-dd"));
        }

        if (item.getVencimento() != null) {
            values.put("data_vencimento", DateUtils.formatDate(item.getVencimento(),"yyyy-MM-dd"));
        }

        values.put("valor_vencimento", item.getValor());
        values.put("parcela", item.getNumeroParcela());
        values.put("pedido", item.getCodigo());
        values.put("origem", item.getDocumento());
        values.put("forma_pagamento", item.getObservacao());

        return values;
    }

    /**
     * Returns the client's rows sorted by data_vencimento, and because dates are stored as
     * yyyy-MM-dd text, text order equals date order (year, then month, then day). The result is
     * null when the client has no rows, because readCursor's null replaces the initial empty list.
     * It stays the empty list if the query throws.
     */
    public List<Parcela> findByCliente(long codigoCliente) {
        SQLiteDatabase db = null;
        List<Parcela> parcelas = new ArrayList<>();
        try {
            db = dbHelper.getWritableDatabase();

            String sql = "SELECT * FROM debitos WHERE codigo_cliente = " + codigoCliente
                    + " ORDER BY data_vencimento";
            Cursor cursor = db.rawQuery(sql, null);
            parcelas = readCursor(cursor);

        } catch (Exception e) {
            Log.e("DebitosDao.", "Erro ao tentar recuperar debitos do cliente: "+codigoCliente+"  " +e.getMessage());
        } finally {
            db.close();
        }
        return parcelas;
    }

    /**
     * whereClause is appended right after the table name with nothing between, so it must begin
     * with a space, e.g. " WHERE codigo_cliente = 5", and an empty string selects every row. Null
     * and error results behave as in findByCliente.
     */
    public List<Parcela> findWhere(String whereClause) {
        SQLiteDatabase db = null;
        List<Parcela> parcelas = new ArrayList<>();
        try {
            db = dbHelper.getWritableDatabase();

            String sql = "SELECT * FROM debitos" + whereClause;
            Cursor cursor = db.rawQuery(sql, null);
            parcelas = readCursor(cursor);

        } catch (Exception e) {
            Log.e("DebitosDao.", "Erro ao tentar recuperar debitos do cliente " + e.getMessage());
        } finally {
            db.close();
        }
        return parcelas;
    }


    /**
     * Both query strings end with the seller condition and the client subquery still open, and
     * this method closes them, after binding the licence's seller code to their six ?. When
     * VendedorDao.grupoVendedor is not empty, it is placed inside IN (...) as a list of seller
     * codes. Returns null when there are no rows or on error, otherwise a LinkedList.
     */
    public List<Parcela> loadFromMySql(Connection connection) {
        PreparedStatement pstm = null;
        ResultSet rset = null;
        List<Parcela> list = null;
        try {
            String sql = null;
            if(VendedorDao.grupoVendedor.equalsIgnoreCase("")){
                // The two closing parentheses end the parenthesised VENDEDOR condition and the
                // F033 subquery that each query string leaves open.
                sql = debitosQuery+"))\n"+chequesQuery+"))";
            }else{
                // With a group, each condition becomes VENDEDOR IN (seller subquery) OR VENDEDOR
                // IN (group list). The three parentheses then close the group list, the condition
                // and the F033 subquery.
                sql = debitosQuery+" OR VENDEDOR IN ("+VendedorDao.grupoVendedor+")))\n"+chequesQuery+" OR VENDEDOR IN ("+VendedorDao.grupoVendedor+")))\n";
            }
            pstm = connection.prepareStatement(sql);
            // Indices 1 to 3 are the CODIGO, CODIGO_COORDENADOR and CODIGO_GERENTE placeholders of
            // debitosQuery, and 4 to 6 the same three in chequesQuery. All six get the same code,
            // so a client counts if its seller is that code or has it as coordinator or manager.
            for (int i = 1; i <= 6; i++) {
                pstm.setInt(i, MainActivity.licenca.getTypeCode());
            }
            rset = pstm.executeQuery();
            if (rset.next()) {
                list = new LinkedList<>();

                do {
                    Parcela item = new Parcela();
                    // pedido goes to codigo, forma_pagamento to observacao and origem to
                    // documento, the same fields toContentValues writes back under these column
                    // names, so an inserted row keeps the server's column values.
                    item.setCodigo(rset.getLong("pedido"));
                    item.setCodigoCliente(rset.getInt("codigo_cliente"));
                    item.setNumeroParcela(rset.getInt("parcela"));
                    item.setValor(rset.getDouble("valor_vencimento"));
                    item.setObservacao(rset.getString("forma_pagamento"));
                    item.setDocumento(rset.getString("origem"));

                    // Each timestamp read has its own catch, so a failing column only leaves that
                    // date null and the row is still added.
                    try {
                        item.setDataPagamento(rset.getTimestamp("data_faturamento"));

                    } catch (Exception e) {
                        item.setDataPagamento(null);
                    }

                    try {
                        item.setVencimento(rset.getTimestamp("data_vencimento"));
                    } catch (Exception e) {
                        item.setVencimento(null);
                    }
                    list.add(item);

                } while (rset.next());

            }
        } catch (Exception e) {
            Log.e("buscarDebitosMySQL","ERRO: "+e.getMessage());
        } finally {
            // Runs on success, empty result and error alike.
            ConnectionFactory.closeStatementAndResults(pstm,rset);
        }
        return list;
    }

    /**
     * Deletes every row of debitos. An error is only logged, so the caller cannot tell whether the
     * table was emptied.
     */
    public void clearTable(){
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM debitos");
        }catch (Exception e){
            Log.e("DebitosDao.limparTabela", "ERRO "+e.getMessage());
        }finally {
            db.close();
        }
    }

    /**
     * Inserts one Parcela. A failure is logged and the row is skipped without telling the caller.
     */
    public void insert(Parcela parcela) {
        try {
            dbHelper.getWritableDatabase().insert("debitos", null,  toContentValues(parcela));
        } catch(Exception e) {
            Log.e("DebitosDao.incluir", "ERRO: "+e.getMessage());
        }
    }

    // Open receivables of active clients whose seller is the current one or is coordinated/managed by it
    String debitosQuery = "                SELECT F052.PEDIDO, F052.PARCELA, F052.ORIGEM, F052.CODIGO_CLIENTE,\n" +
            "                F052.FORMA_PAGAMENTO, F052.DATA_FATURAMENTO, F052.DATA_VENCIMENTO, F052.VALOR_VENCIMENTO \n" +
            "                FROM F052 \n" +
            "                WHERE F052.CONTA_RECEBIDA = 'N' \n" +
            "                AND F052.CODIGO_CLIENTE IN (SELECT CODIGO FROM F033 WHERE INATIVO = 'N' AND RELATORIO = 'S' AND (VENDEDOR IN \n" +
            "                                           (SELECT CODIGO FROM F016 \n" +
            "                                            WHERE CODIGO = ?\n" +
            "                                               OR  CODIGO_COORDENADOR = ?\n" +
            "                                               OR CODIGO_GERENTE = ?)";

    /**
     * Second half of the UNION ALL: cheques not yet received. Constants and aliases give them the
     * same eight columns in the same order as debitosQuery, so PARCELA is 0, ORIGEM and
     * FORMA_PAGAMENTO are 'CHEQUE', DATA_EMISSAO fills DATA_FATURAMENTO and DATA_COMPENSACAO fills
     * DATA_VENCIMENTO. Its client filter is built like debitosQuery's and is left open the same
     * way.
     */
    String chequesQuery = "                UNION ALL\n" +
            "                SELECT F068.PEDIDO, 0  AS PARCELA, 'CHEQUE' AS ORIGEM, F068.CODIGO_CLIENTE,\n" +
            "                'CHEQUE' AS FORMA_PAGAMENTO,\n" +
            "                F068.DATA_EMISSAO AS DATA_FATURAMENTO,\n" +
            "                F068.DATA_COMPENSACAO AS DATA_VENCIMENTO,\n" +
            "                F068.VALOR AS VALOR_VENCIMENTO\n" +
            "                FROM F068\n" +
            "                WHERE F068.CHEQUE_RECEBIDO = 'N'\n" +
            "                AND F068.CODIGO_CLIENTE IN (SELECT CODIGO FROM F033\n" +
            "                                            WHERE INATIVO = 'N' AND RELATORIO = 'S' \n" +
            "                                            AND (VENDEDOR IN (SELECT CODIGO FROM F016\n" +
            "                                                             WHERE CODIGO = ?\n" +
            "                                                             OR CODIGO_COORDENADOR = ?\n" +
            "                                                             OR CODIGO_GERENTE = ?)";

}
