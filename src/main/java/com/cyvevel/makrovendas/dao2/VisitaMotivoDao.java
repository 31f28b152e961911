/*
 * Keeps visit reasons in the local SQLite table visita_motivo as Seller objects carrying only an
 * id and a description. listarMySQL reads them from the server table visitas_motivo. incluir and
 * limparTabela write and clear the local copy, and the remaining methods read it back through
 * criarMotivos. Read methods return null or a blank Seller rather than throwing when nothing is
 * found or an error occurs.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.model.Seller;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VisitaMotivoDao extends DbContract.VendedorContract {

    /**
     * Created by the first getInstance call; Contexts passed on later calls are ignored.
     */
    private static VisitaMotivoDao instance;
    private DatabaseHelper dbHelper;
    private Context contexto = null;

    private VisitaMotivoDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        contexto = context;
    }

    public static VisitaMotivoDao getInstance(Context context) {
        if (instance == null) {
            instance = new VisitaMotivoDao(context);
        }
        return instance;
    }

    /**
     * Maps cod_visita_motivo to id and descricao to name. Returns null for a null or empty cursor,
     * never an empty list, and always closes the cursor.
     */
    private List<Seller> criarMotivos(Cursor c) {
        List<Seller> list = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    list = new ArrayList<>();
                    do {
                        // Read with getInt and then widened to long, so the code carries values in
                        // the int range.
                        long codigo = c.getInt(c.getColumnIndex("cod_visita_motivo"));
                        String descricao = c.getString(c.getColumnIndex("descricao"));

                        Seller visitaMotivo = new Seller();
                        visitaMotivo.setId(codigo);
                        visitaMotivo.setName(descricao);

                        list.add(visitaMotivo);
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    private ContentValues toContentValues(Seller visitaMotivo) {
        ContentValues values = new ContentValues();
        values.put("cod_visita_motivo", visitaMotivo.getId());
        values.put("descricao", visitaMotivo.getName());
        return values;
    }

    /**
     * With no matching row, criarMotivos returns null and get(0) throws. The exception is logged
     * and the blank Seller created first is returned.
     */
    public Seller buscarPorId(long codigo) {
        Seller visitaMotivo = new Seller();
        SQLiteDatabase dbVisitaMotivo = null;
        try {
            dbVisitaMotivo = dbHelper.getWritableDatabase();
            String sql = "SELECT * FROM visita_motivo WHERE cod_visita_motivo = " + codigo;
            Cursor c = dbVisitaMotivo.rawQuery(sql, null);
            List<Seller> listaMotivos = criarMotivos(c);
            visitaMotivo = listaMotivos.get(0 );
        } catch (Exception ex) {
            Log.e("recuperarTodos", "Erro ao recuperar todas as visitaMotivos: " + ex.getMessage());
        } finally {
            dbVisitaMotivo.close();
        }
        return visitaMotivo;
    }

    public List<Seller> listarTodas() {
        List<Seller> listVisitaMotivos = null;
        SQLiteDatabase dbVisitaMotivo = null;
        try {
            dbVisitaMotivo = dbHelper.getWritableDatabase();
            // Sorted by description; returns null rather than an empty list for an empty table.
            String sql = "SELECT * FROM visita_motivo ORDER BY descricao";
            Cursor c = dbVisitaMotivo.rawQuery(sql, null);

            listVisitaMotivos = criarMotivos(c);

        } catch (Exception ex) {
            Log.e("recuperarTodos", "Erro ao recuperar todas as visitaMotivos: " + ex.getMessage());
        } finally {
            dbVisitaMotivo.close();
        }
        return listVisitaMotivos;
    }

    /**
     * filtro is placed as raw SQL between the table name and ORDER BY, so it must be a whole
     * clause such as "WHERE descricao LIKE 'A%'" or an empty string. A null filtro becomes the
     * text "null", the query fails and the method returns null.
     */
    public List<Seller> listarComFiltro(String filtro) {
        List<Seller> listVisitaMotivos = null;
        SQLiteDatabase dbVisitaMotivo = null;
        try {
            dbVisitaMotivo = dbHelper.getWritableDatabase();
            String sql = "SELECT * FROM visita_motivo " + filtro + " ORDER BY descricao";
            Cursor c = dbVisitaMotivo.rawQuery(sql, null);
            listVisitaMotivos = criarMotivos(c);
        } catch (Exception ex) {
            Log.e("recuperarTodos", "Erro ao recuperar todas as visitaMotivos: " + ex.getMessage());
        } finally {
            dbVisitaMotivo.close();
        }
        return listVisitaMotivos;
    }

    public List<Seller> listarMySQL(Connection conexao) {
        List<Seller> listaMotivo = null;
        // CRIA OBJETOS PARA TRATAMENTO DE CONSULTA SQL
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // EXECUTA A QUERY PARA SELEÇÃO DOS MOTIVOS DE VISITA DO SERVIDOR
            pstmt = conexao.prepareStatement("SELECT * FROM visitas_motivo");
            // Server columns codigo and descricao fill id and name; codigo is read as an int.
            rs = pstmt.executeQuery();

            // Returns null rather than an empty list when the server table is empty or the query
            // fails. Statement and result set are closed either way, and the Connection is left to
            // the caller.
            if (rs.next()) {
                listaMotivo = new LinkedList<>();
                do {
                    Seller visitaMotivo = new Seller();
                    visitaMotivo.setId(rs.getInt("codigo"));
                    visitaMotivo.setName(rs.getString("descricao"));
                    listaMotivo.add(visitaMotivo);
                } while (rs.next());
            }
        } catch (Exception ex) {
            Log.e("buscarVisitaMotivosMySQL", "ERRO " + ex.getMessage());
        } finally {
            ConnectionFactory.closeStatementAndResults(pstmt, rs);
        }
        return listaMotivo;
    }

    /**
     * Errors are logged only, so a failed insert goes unnoticed by the caller.
     */
    public void incluir(Seller visitaMotivo) {
        SQLiteDatabase dbVisitaMotivo = null;
        try {
            dbVisitaMotivo = dbHelper.getWritableDatabase();
            dbVisitaMotivo.insert("visita_motivo", null, toContentValues(visitaMotivo));

        } catch (Exception ex) {
            Log.e("visitaMotivoDao.incluir", "ERRO " + ex.getMessage());
        }
    }

    /**
     * Deletes every local reason in one statement; errors are logged, not thrown.
     */
    public void limparTabela() {
        SQLiteDatabase dbVisitaMotivo = null;
        try {
            dbVisitaMotivo = dbHelper.getWritableDatabase();
            String sql = "DELETE FROM visita_motivo";

            dbVisitaMotivo.execSQL(sql);
        } catch (Exception ex) {
            Log.e("visitaMotivoDao.limparTabela", "ERRO " + ex.getMessage());
        } finally {
            dbVisitaMotivo.close();
        }
    }

}
