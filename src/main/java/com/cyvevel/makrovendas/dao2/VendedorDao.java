/*
 * Keeps the current seller's record in the local SQLite table vendedor and reads seller data from
 * the server table f016 through a JDBC Connection. criarVendedores builds Refund objects from
 * local rows. toContentValues writes them back and stamps dt_ultima_sinc with the current time
 * unless alterar supplies a date. buscarVendedorMySQL also sets the static percAcrescimo and
 * grupoVendedor for the licence's own seller, so those values are only filled after that call. The
 * licence type code from MainActivity.licenca picks the seller row in both databases.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.model.Refund;
import com.cyvevel.makrovendas.util.DateUtils;
import com.cyvevel.makrovendas.util.DialogUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings({"SpellCheckingInspection", "WeakerAccess"})
public class VendedorDao extends DbContract.VisitaContract {

    // Single shared instance created on the first getInstance call; the Context passed then is the
    // one kept for later calls and error dialogs.
    private static VendedorDao instance;
    private DatabaseHelper dbHelper;
    private Context contexto = null;

    // Set by buscarVendedorMySQL from perc_acrescimo_tabela of the licence's own seller row. It
    // stays 0.00 until such a row is read, and keeps its old value if a later read finds no
    // matching row.
    public static Double percAcrescimo = 0.00;
    // Set the same way from grupo_vendedor, with a null column turned into an empty string, so
    // this path never stores null here.
    public static String grupoVendedor = "";

    // Built once when the class initializes, so MainActivity.licenca must already be set then. The
    // seller code is fixed at that moment, and later licence changes do not reach these three
    // strings.
    public static final String selectVendedor = "SELECT codigo, nome, horas_atualizacao_palm, ultimo_pedido, perc_acrescimo_tabela, grupo_vendedor FROM f016 " +
                                                "WHERE codigo = " + MainActivity.licenca.getTypeCode();
    public static final String selectUltimoPedido = "SELECT ultimo_pedido FROM f016 WHERE codigo = " + MainActivity.licenca.getTypeCode();
    public static final String updateUltimoPedido = "UPDATE f016 SET ultimo_pedido = ? WHERE codigo = " + MainActivity.licenca.getTypeCode();

    private VendedorDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        contexto = context;
    }

    public static VendedorDao getInstance(Context context) {
        if (instance == null) {
            instance = new VendedorDao(context);
        }
        return instance;
    }

    // Turns every cursor row into a Refund: cod_vendedor to id, nome to reason, horas_sinc_palm to
    // saleId, ultimo_pedido to timestamp and dt_ultima_sinc to refundDate. Returns null for a null
    // or empty cursor, never an empty list, and always closes the cursor.
    private List<Refund> criarVendedores(Cursor c) {
        List<Refund> list = null;

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    list = new ArrayList<>();

                    do {
                        int codVendedor = c.getInt(c.getColumnIndex("cod_vendedor"));
                        String nome = c.getString(c.getColumnIndex("nome"));
                        int horasSincPalm = c.getInt(c.getColumnIndex("horas_sinc_palm"));
                        long ultimoPedido = c.getLong(c.getColumnIndex("ultimo_pedido"));
                        String dtUltimaSinc = c.getString(c.getColumnIndex("dt_ultima_sinc"));

                        Date dataUltimaSinc = null;
                        // A date that fails to parse is logged and the Refund gets a null refund
                        // date, instead of the whole read failing.
                        try {
                            dataUltimaSinc = DateUtils.parseDate(dtUltimaSinc);
                        } catch (ParseException ex) {
                            Log.e("VendedorDao.construirVendedorCursor", ex.getMessage());
                        }

                        Refund vendedor = new Refund();
                        vendedor.setId(codVendedor);
                        vendedor.setReason(nome);
                        vendedor.setSaleId(horasSincPalm);
                        vendedor.setRefundDate(dataUltimaSinc);
                        vendedor.setTimestamp(ultimoPedido);

                        list.add(vendedor);

                    } while (c.moveToNext());

                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    private ContentValues toContentValues(Refund vendedor) {
        ContentValues values = new ContentValues();
        values.put("cod_vendedor", vendedor.getId());
        values.put("nome", vendedor.getReason());
        values.put("horas_sinc_palm", vendedor.getSaleId());
        values.put("ultimo_pedido", vendedor.getTimestamp());
        // dt_ultima_sinc is not taken from the Refund, so each write through these values records
        // the time of the write itself; the Refund's amount is not stored locally.
        values.put("dt_ultima_sinc", DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        return values;
    }

    // Retorna null se o vendedor nao existir; um vendedor vazio em caso de erro
    public Refund buscarVendedorSQLite(){
        Refund vendedor = null;
        SQLiteDatabase dbVendedor = null;
        try {
            dbVendedor = dbHelper.getWritableDatabase();

            String selectVendedor = "SELECT * FROM vendedor WHERE cod_vendedor = " + MainActivity.licenca.getTypeCode();
            Cursor c = dbVendedor.rawQuery(selectVendedor, null);

            List<Refund> listVendedor = criarVendedores(c);

            if (listVendedor != null) {
                // Only the first matching row is used; any further rows with the same cod_vendedor
                // are ignored.
                vendedor = listVendedor.get(0);
            }

        } catch (Exception e) {
            Log.e("VendedorDao.buscarVendedorSQLite", e.getMessage());
            vendedor = new Refund();
        } finally {
            dbVendedor.close();
        }
        return vendedor;
    }

    public List<Refund> buscarVendedorMySQL(Connection conexao) {
        List<Refund> listaVendedor = null;
        // CRIA OBJETOS PARA TRATAMENTO DE CONSULTA SQL
        PreparedStatement pstmt = null;
        ResultSet autoCompleteResult = null;

        try {
            // Users whose fantasy name is desenvolvedor, coordenador or supervisor, in any letter
            // case, get every seller with VENDAS_COM_PALM = 1. All others get only the row for
            // their licence type code.
            if (MainActivity.licenca.getFantasyName().equalsIgnoreCase("desenvolvedor") ||
                    MainActivity.licenca.getFantasyName().equalsIgnoreCase("coordenador") ||
                    MainActivity.licenca.getFantasyName().equalsIgnoreCase("supervisor")) {
                pstmt = conexao.prepareStatement("SELECT codigo, nome, horas_atualizacao_palm, ultimo_pedido, perc_acrescimo_tabela, grupo_vendedor FROM f016 WHERE VENDAS_COM_PALM = 1 ");
            } else {
                pstmt = conexao.prepareStatement(selectVendedor);
            }
            autoCompleteResult = pstmt.executeQuery();

            // The method returns null rather than an empty list when no row comes back or the
            // query throws SQLException.
            if (autoCompleteResult.next()) {
                listaVendedor = new LinkedList<>();

                do {
                    Refund vendedor = new Refund();
                    vendedor.setId(autoCompleteResult.getInt("codigo"));
                    // Only the licence's own row updates the statics. Example: licence code 7 with
                    // rows 3 and 7 gives a list of both, while grupoVendedor and percAcrescimo
                    // come from row 7 alone.
                    if (vendedor.getId() == MainActivity.licenca.getTypeCode()) {
                        grupoVendedor = autoCompleteResult.getString("grupo_vendedor");
                        if (grupoVendedor == null) grupoVendedor = "";
                    }
                    vendedor.setReason(autoCompleteResult.getString("nome"));
                    vendedor.setSaleId(autoCompleteResult.getInt("horas_atualizacao_palm"));
                    vendedor.setTimestamp(autoCompleteResult.getLong("ultimo_pedido"));
                    vendedor.setAmount(autoCompleteResult.getDouble("perc_acrescimo_tabela"));
                    if (vendedor.getId() == MainActivity.licenca.getTypeCode()) {
                        percAcrescimo = vendedor.getAmount();
                    }
                    listaVendedor.add(vendedor);

                } while (autoCompleteResult.next());
            }
        } catch (SQLException ex) {
            Log.e("VendedorDao.buscarVendedorMySQL", "ERRO: " + ex.getMessage());

        } finally {
            // Closes statement and result set on both paths; the Connection itself stays open for
            // the caller.
            ConnectionFactory.closeStatementAndResults(pstmt, autoCompleteResult);
        }
        return listaVendedor;

    }

    // Inserts one local row; a failure is shown to the user as an error dialog through the stored
    // context rather than thrown.
    public void incluir(Refund vendedor) {
        SQLiteDatabase dbVendedor = null;
        try {
            dbVendedor = dbHelper.getWritableDatabase();
            dbVendedor.insert("vendedor", null, toContentValues(vendedor));
        } catch (Exception ex) {
            DialogUtil.showError(ex, "Erro ao tentar incluir a EMPRESA no banco", contexto);
        }
    }

    // Writes the server's last order number for the licence's seller; any SQLException reaches the
    // caller.
    public void atualizarUltimoPedido(Connection connection, long ultimoPedido) throws SQLException {
        PreparedStatement stmt = connection.prepareStatement(updateUltimoPedido);
        stmt.setLong(1, ultimoPedido);
        stmt.execute();
        // FECHA RECURSOS USADOS
        ConnectionFactory.closeStatement(stmt);
    }

    // Returns 0 when the seller row is missing. JDBC getLong also gives 0 for a NULL column, so
    // the caller sees both cases the same way.
    public long buscarUltimoPedido(Connection connection) throws SQLException {
        long ultimoPedido = 0;
        PreparedStatement stmt = connection.prepareStatement(selectUltimoPedido);
        ResultSet rs = stmt.executeQuery();
        if (rs.next()) {
            ultimoPedido = rs.getLong("ultimo_pedido");
        }
        // FECHA RECURSOS USADOS
        ConnectionFactory.closeStatementAndResults(stmt, rs);
        return ultimoPedido;
    }

    // Starts with an empty list, but criarVendedores replaces it with null when the table has no
    // rows. The empty list comes back only if the query throws before that assignment.
    public List<Refund> listarTodos() {
        List<Refund> listVendedor = new ArrayList<>();
        SQLiteDatabase dbCurso = null;
        try {
            dbCurso = dbHelper.getWritableDatabase();
            String selectCursos = "SELECT * FROM vendedor";
            Cursor c = dbCurso.rawQuery(selectCursos, null);
            listVendedor = criarVendedores(c);
        } catch (Exception ex) {
            Log.e("VendedorDao.", "Erro ao tentar recuperar todos vendedores");
        } finally {
            dbCurso.close();
        }
        return listVendedor;
    }

    public void alterar(Refund vendedor) {
        SQLiteDatabase dbVendedor = null;
        try {
            dbVendedor = dbHelper.getWritableDatabase();
            String where = "cod_vendedor = ?";
            String[] parametros = {String.valueOf(vendedor.getId())};
            // toContentValues sets dt_ultima_sinc to now. The next lines replace it with the
            // Refund's own date when one is set, so only a null date leaves the write time in the
            // row.
            ContentValues values = toContentValues(vendedor);
            // alterar keeps the last sync date; only a seller import stamps it
            if (vendedor.getRefundDate() != null)
                values.put("dt_ultima_sinc", DateUtils.formatDate(vendedor.getRefundDate(), "yyyy-MM-dd HH:mm:ss"));
            // Matches by cod_vendedor passed as a bound argument; no row changes if that code is
            // absent.
            dbVendedor.update("vendedor", values, where, parametros);
        } catch (Exception ex) {
            DialogUtil.showError(ex, "Erro ao tentar alterar Vendedor Atual. Codigo: " + vendedor.getId(), contexto);
        }
    }

    public void limpar() {
        SQLiteDatabase dbVendedor = null;
        try {
            dbVendedor = dbHelper.getWritableDatabase();
            String selectRegistros = "DELETE FROM vendedor";
            dbVendedor.execSQL(selectRegistros);

        } catch (Exception ex) {
            DialogUtil.showError(ex, "Erro ao tentar limpar tabela vendedor", contexto);
        } finally {
            dbVendedor.close();
        }
    }

}
