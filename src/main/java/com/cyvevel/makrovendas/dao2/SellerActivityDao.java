/*
 * Stores seller activity records in the local SQLite table atividade_vendedor and sends them to a
 * remote database. Each record is a ContaReceber carrying client and seller codes, type codes, a
 * timestamp, coordinates and a note. insert writes a row through toValues, listAll reads every row
 * back through readList, and insertRemote sends one record over a JDBC Connection owned by the
 * caller. Dates are kept locally as yyyy-MM-dd HH:mm:ss text, so toValues and readList must use
 * the same pattern. clear empties the local table, and one shared instance holds the
 * DatabaseHelper for every local call.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.model.ContaReceber;
import com.cyvevel.makrovendas.util.DateUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Single DAO for the atividade_vendedor table; rows are carried in ContaReceber objects.
 */
public class SellerActivityDao {
    /**
     * Created on the first getInstance call and reused afterwards; Context arguments passed to
     * later calls are ignored.
     */
    private static SellerActivityDao instance = null;
    DatabaseHelper dbHelper;
    Context context = null;

    private SellerActivityDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    public static SellerActivityDao getInstance(Context context) {
        if (instance == null) {
            instance = new SellerActivityDao(context);
        }
        return instance;
    }

    /**
     * Builds one ContaReceber per row, or returns null when the cursor is null or has no rows. The
     * finally block closes any non-null cursor even if a column read throws, and that exception
     * then reaches listAll.
     */
    private List<ContaReceber> readList(Cursor c) {
        List<ContaReceber> resultados = null;

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    resultados = new ArrayList<>();

                    do {

                        long    codigoCliente       = c.getLong      (c.getColumnIndex( "cod_cliente"     ));
                        long    codigoVendedor      = c.getLong      (c.getColumnIndex( "cod_vendedor"    ));
                        String  observacao          = c.getString    (c.getColumnIndex( "obs"             ));
                        double  latitude            = c.getDouble    (c.getColumnIndex( "latitude"        ));
                        double  longitude           = c.getDouble    (c.getColumnIndex( "longitude"       ));
                        long    referencia          = c.getLong      (c.getColumnIndex( "referencia"      ));
                        int     tipoAtividade       = c.getInt       (c.getColumnIndex( "tipo_atividade"  ));
                        int     tipoRegistro        = c.getInt       (c.getColumnIndex( "tipo_registro"   ));

                        String strDtHora = c.getString(c.getColumnIndex( "dt_hora"         ));

                        Date dtHora = null;

                        try {
                            // The pattern has to match the one toValues formats with. A value
                            // stored in any other shape yields a null dtHora for that record
                            // instead of failing the whole list.
                            dtHora = DateUtils.parseDate(strDtHora, "yyyy-MM-dd HH:mm:ss");
                        } catch (Exception e) {
                            // an unparsable date leaves dtHora null
                        }
                        // This column-to-setter mapping must stay the exact mirror of toValues, or
                        // rows change meaning on a round trip.
                        ContaReceber atividadeVendedor = new ContaReceber();

                        atividadeVendedor.setLatitude(latitude);
                        atividadeVendedor.setLongitude(longitude);

                        atividadeVendedor.setObservacao(observacao);
                        atividadeVendedor.setReferencia(referencia);
                        atividadeVendedor.setTipoAtividade(tipoAtividade);
                        atividadeVendedor.setTipoRegistro(tipoRegistro);
                        atividadeVendedor.setDataHora(dtHora);
                        atividadeVendedor.setCodigoVendedor(codigoVendedor);
                        atividadeVendedor.setCodCliente(codigoCliente);

                        resultados.add(atividadeVendedor);

                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }

        return resultados;
    }

    /**
     * Writes the nine columns readList reads back. dt_hora is stored as text, not as a number, so
     * its pattern alone decides whether readList can parse it.
     */
    private ContentValues toValues(ContaReceber atv){

        ContentValues values = new ContentValues();
        values.put("cod_cliente"     , atv.getCodCliente());
        values.put("referencia"      , atv.getReferencia());
        values.put("obs"             , atv.getObservacao());
        values.put("dt_hora"         , DateUtils.formatDate(atv.getDataHora(), "yyyy-MM-dd HH:mm:ss"));
        values.put("tipo_registro"   , atv.getTipoRegistro());
        values.put("tipo_atividade"  , atv.getTipoAtividade());
        values.put("cod_vendedor"    , atv.getCodigoVendedor());
        values.put("latitude"        , atv.getLatitude());
        values.put("longitude"       , atv.getLongitude());

        return values;
    }

    /**
     * Returns every local row, or null when the table is empty or the query fails. readList closes
     * its cursor before the database is closed in finally.
     */
    public List<ContaReceber> listAll() {

        List<ContaReceber> atividadeVendedor = null;

        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();

            String sql = "SELECT * FROM atividade_vendedor";

            final Cursor c = db.rawQuery(sql, null);

            atividadeVendedor = readList(c);

        } catch (Exception e) {
            Log.e("recuperarTodos", "Erro ao recuperar dados: " + e.getMessage());
        } finally {
            db.close();
        }

        return atividadeVendedor;
    }

    /**
     * Adds one local row. Failures are logged with the record's tipoAtividade and not rethrown, so
     * the caller cannot detect them.
     */
    public void insert(ContaReceber atividadeVendedor) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.insert("atividade_vendedor", null, toValues(atividadeVendedor));
        } catch (Exception e) {
            Log.e("", "Erro ao tentar incluir atividade de vendedor. ID: " + atividadeVendedor.getTipoAtividade());
        }
    }

    /**
     * Writes one activity to the remote database through the given connection. Errors are logged
     * and rethrown, and the connection is left open for the caller.
     */
    public void insertRemote(ContaReceber atividadeVendedor, Connection conexao) throws Exception {
        PreparedStatement stmt = null;

        try {
            // The column order here fixes the placeholder positions bound below, from 1 for
            // TIPO_ATIVIDADE through 9 for CODIGO_CLIENTE. Reordering either list without the
            // other stores values in the wrong columns.
            String sql = "insert INTO atividade_vendedor(TIPO_ATIVIDADE, " +
                                                        "TIPO_REGISTRO, " +
                                                        "REFERENCIA, " +
                                                        "DATA_HORA, " +
                                                        "LATITUDE, " +
                                                        "LONGITUDE, " +
                                                        "OBSERVACAO, " +
                                                        "CODIGO_VENDEDOR, " +
                                                        "CODIGO_CLIENTE) " +
                                        "VALUES (?,?,?,?,?,?,?,?,?)";

            stmt = conexao.prepareStatement(sql);

            // The int type codes are widened to double by setDouble, so a code of 2 is sent as
            // 2.0.
            stmt.setDouble(1, atividadeVendedor.getTipoAtividade());
            stmt.setDouble(2, atividadeVendedor.getTipoRegistro());
            stmt.setLong(3, atividadeVendedor.getReferencia());
            // A null vencimento throws here; the insert is skipped and the error goes to the caller.
            stmt.setTimestamp(4, new Timestamp(atividadeVendedor.getDataHora().getTime()));
            stmt.setDouble(5, atividadeVendedor.getLatitude());
            stmt.setDouble(6, atividadeVendedor.getLongitude());
            stmt.setString(7, atividadeVendedor.getObservacao());
            stmt.setLong(8, atividadeVendedor.getCodigoVendedor());
            stmt.setLong(9, atividadeVendedor.getCodCliente());

            stmt.execute();

        }
        catch (Exception e) {

            Log.e("inserirAtividadeVendedorMySQL", "ERRO " + e.getMessage());
            // Rethrowing passes the failure to the caller after logging it, and finally still
            // closes the statement.
            throw e;
        }
        finally {
            ConnectionFactory.closeStatement(stmt);
        }
    }

    /**
     * Deletes every local activity row; errors are only logged.
     */
    public void clear() {
        SQLiteDatabase db = null;

        try {

            db = dbHelper.getWritableDatabase();

            db.execSQL("DELETE FROM atividade_vendedor");

        } catch (Exception e) {
            Log.e("BairroDao.limparTabela", "ERRO " + e.getMessage());
        } finally {
            db.close();
        }
    }
}
