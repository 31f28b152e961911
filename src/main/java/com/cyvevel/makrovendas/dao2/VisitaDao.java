/*
 * Stores visits in the local SQLite table visita as Invoice objects and sends them one at a time
 * to the server table visitas_vendedor over JDBC. criarVisitas and toContentValues are the two
 * halves of the row mapping and share the "yyyy-MM-dd HH:mm:ss" date pattern. A date written by
 * incluir or alterar therefore reads back through the list and lookup methods. Local reads return
 * null when nothing matches, and most failures are logged or shown as dialogs rather than thrown.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.model.Invoice;
import com.cyvevel.makrovendas.util.DateUtils;
import com.cyvevel.makrovendas.util.DialogUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VisitaDao extends DbContract.MercadoriaContract {

    /**
     * Single instance made by the first getInstance call, which also fixes the Context used for
     * error dialogs.
     */
    private static VisitaDao instance;
    private DatabaseHelper dbHelper;
    private Context contexto = null;

    private VisitaDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        contexto = context;
    }

    public static VisitaDao getInstance(Context context) {
        if (instance == null) {
            instance = new VisitaDao(context);
        }
        return instance;
    }

    /**
     * Maps each row to an Invoice: cod_visita to id, motivo to observation, situacao to status and
     * data to issue date. cod_cliente and cod_vendedor become the customer and seller ids, and
     * codigo_tipo becomes the reason id. Returns null for a null or empty cursor and always closes
     * it.
     */
    private List<Invoice> criarVisitas(Cursor c) {
        List<Invoice> list = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    list = new ArrayList<>();
                    do {
                        long cod_visita = c.getLong(c.getColumnIndex("cod_visita"));
                        String motivo = c.getString(c.getColumnIndex("motivo"));
                        Double latitude = c.getDouble(c.getColumnIndex("latitude"));
                        Double longitude = c.getDouble(c.getColumnIndex("longitude"));
                        String situacao = c.getString(c.getColumnIndex("situacao"));
                        // These integer columns are read with getInt and only then widened to
                        // long, so they carry values in the int range.
                        long cod_cliente = c.getInt(c.getColumnIndex("cod_cliente"));
                        long cod_vendedor = c.getInt(c.getColumnIndex("cod_vendedor"));
                        String dtStringFromDatabase = c.getString(c.getColumnIndex("data"));
                        long codigoTipo = c.getInt(c.getColumnIndex("codigo_tipo"));


                        Date dtVisita = null;
                        // An empty data string leaves the issue date null; a string that fails to
                        // parse is logged and also gives null.
                        if (!(dtStringFromDatabase.equals(""))) {
                            try {
                                dtVisita = DateUtils.parseDate(dtStringFromDatabase, "yyyy-MM-dd HH:mm:ss");
                            } catch (Exception ex) {
                                Log.e("VisitaDao.construirPedidoCursor", "ERRO ao tentar converter dtHoraVenda " + ex.getMessage());
                            }
                        }

                        Invoice invoice = new Invoice();
                        invoice.setStatus(situacao);
                        invoice.setId(cod_visita);
                        invoice.setObservation(motivo);
                        invoice.setLatitude(latitude);
                        invoice.setLongitude(longitude);
                        invoice.setIssueDate(dtVisita);
                        invoice.setCustomerId(cod_cliente);
                        invoice.setSellerId(cod_vendedor);
                        invoice.setReasonId(codigoTipo);

                        list.add(invoice);
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    private ContentValues toContentValues(Invoice visita) {
        ContentValues values = new ContentValues();
        values.put("cod_cliente", visita.getCustomerId());
        values.put("cod_vendedor", visita.getSellerId());
        values.put("motivo", visita.getObservation());
        // Uses the same pattern that criarVisitas parses, so the two must change together.
        // cod_visita is not put here; alterar uses it only in its where clause.
        values.put("data", DateUtils.formatDate(visita.getIssueDate(), "yyyy-MM-dd HH:mm:ss"));
        values.put("situacao", visita.getStatus());
        values.put("latitude", visita.getLatitude());
        values.put("longitude", visita.getLongitude());
        values.put("codigo_tipo", visita.getReasonId());
        return values;
    }

    public List<Invoice> listarTodas() {
        List<Invoice> listInvoice = null;
        SQLiteDatabase dbInvoice = null;

        try {
            dbInvoice = dbHelper.getWritableDatabase();
            // Ordered by cod_visita; returns null, not an empty list, for an empty table or an
            // error.
            String selectVisitas = "SELECT * FROM visita ORDER BY cod_visita";
            Cursor c = dbInvoice.rawQuery(selectVisitas, null);

            listInvoice = criarVisitas(c);

        } catch (Exception ex) {
            Log.e("recuperarTodos", "Erro ao recuperar todos as Visitas: " + ex.getMessage());
        } finally {
            dbInvoice.close();
        }
        return listInvoice;
    }

    public List<Invoice> listarPorCliente(long codigoCliente) {
        List<Invoice> listInvoice = null;
        SQLiteDatabase dbInvoice = null;

        try {
            dbInvoice = dbHelper.getWritableDatabase();
            // The client code is a long, so concatenating it gives a plain numeric literal in the
            // query.
            String selectVisitas = "SELECT * FROM visita WHERE cod_cliente = " + codigoCliente + " ORDER BY cod_visita";
            Cursor c = dbInvoice.rawQuery(selectVisitas, null);

            listInvoice = criarVisitas(c);

        } catch (Exception ex) {
            Log.e("recuperarTodos", "Erro ao recuperar todos as Visitas: " + ex.getMessage());
        } finally {
            dbInvoice.close();
        }
        return listInvoice;

    }

    /**
     * Failures are only logged, so the caller cannot tell whether the row was added.
     */
    public void incluir(Invoice visita) {
        SQLiteDatabase dbInvoice = null;
        try {
            dbInvoice = dbHelper.getWritableDatabase();
            dbInvoice.insert("visita", null, toContentValues(visita));

        } catch (Exception ex) {
            Log.e("VisitaDao.incluir", "ERRO " + ex.getMessage());
        }
    }

    /**
     * Returns true after the insert runs and false for any exception. This includes a null issue
     * date, which fails when converted to a Timestamp.
     */
    public boolean inserirVisitaMySQL(Invoice visita, Connection conexao) {
        boolean retorno = true;
        try {
            // MONTA A QUERY PARA REALIZAR A INCLUSAO
            PreparedStatement pstmt = conexao.prepareStatement("INSERT INTO visitas_vendedor" +
                    "(CODIGO_VENDEDOR, DATA, CODIGO_CLIENTE, MOTIVO, LATITUDE, LONGITUDE, CODIGO_VISITA) " +
                    "VALUES(?,?,?,?,?,?,?)");

            // Parameter 7, CODIGO_VISITA, receives getReasonId(), the value loaded from
            // codigo_tipo, not the local cod_visita.
            pstmt.setLong(1, visita.getSellerId());
            // The issue date's milliseconds become a java.sql.Timestamp, so the time of day is
            // kept along with the date.
            pstmt.setTimestamp(2, new java.sql.Timestamp(visita.getIssueDate().getTime()));
            pstmt.setLong(3, visita.getCustomerId());
            pstmt.setString(4, visita.getObservation());
            pstmt.setDouble(5, visita.getLatitude());
            pstmt.setDouble(6, visita.getLongitude());
            pstmt.setLong(7, visita.getReasonId());

            // EXECUTA A QUERY
            pstmt.execute();

        } catch (Exception ex) {
            Log.e("inserirVisitaMySQL", "ERRO [" + ex.getMessage() + "]");
            retorno = false;
        }
        return retorno;
    }

    public Invoice buscarPorId(long codVisita) {
        // Starts as a blank Invoice. When no row matches, criarVisitas returns null and get(0)
        // throws; a dialog is shown and this blank Invoice is returned instead of null.
        Invoice invoice = new Invoice();
        SQLiteDatabase dbInvoice = null;
        try {
            dbInvoice = dbHelper.getWritableDatabase();

            String selectVisita = "SELECT * FROM visita WHERE cod_visita = " + codVisita;
            Cursor c = dbInvoice.rawQuery(selectVisita, null);

            List<Invoice> listaVisitas = criarVisitas(c);

            invoice = listaVisitas.get(0);

        } catch (Exception e) {
            DialogUtil.showError(e, "Pedido " + codVisita + " Não Encontrado", contexto);
        } finally {
            dbInvoice.close();
        }
        return invoice;
    }

    /**
     * Has no try block, so database errors reach the caller, unlike the other write methods here.
     */
    public void alterar(Invoice visita) {
        SQLiteDatabase dbInvoice = null;
        dbInvoice = dbHelper.getWritableDatabase();
        String where = "cod_visita = ?";
        String[] parametros = {String.valueOf(visita.getId())};
        dbInvoice.update("visita", toContentValues(visita), where, parametros);
    }

    /**
     * Deletes by id with a bound argument; a missing id removes nothing and is not reported.
     */
    public void excluir(long codVisita) {
        SQLiteDatabase dbInvoice = null;
        try {
            dbInvoice = dbHelper.getWritableDatabase();
            String where = "cod_visita = ?";
            String[] parametros = {String.valueOf(codVisita)};
            dbInvoice.delete("visita", where, parametros);
        } catch (Exception ex) {
            DialogUtil.showError(ex, "Erro ao tentar alterar pedido atual. ID: " + codVisita, contexto);
        }
    }

}
