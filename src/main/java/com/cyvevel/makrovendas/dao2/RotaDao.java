/*
 * Keeps a local copy of the sales routes, each held in a Contact with a code, name, observation
 * and service days. fetchFromServer selects the routes whose f033 rows match the license's type
 * code as seller, coordinator or manager, plus an optional seller group. clearTable and insert
 * rewrite the local rotas table, and findByCode reads one route back. baseQuery is left with open
 * parentheses that fetchFromServer closes after the optional group filter. MainActivity.licenca
 * and VendedorDao.grupoVendedor must be set before that query runs.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.model.Contact;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RotaDao extends DbContract.RotaContract {

    private static RotaDao instance;
    private DatabaseHelper helper;
    private Context context = null;

    private RotaDao(Context contexto) {
        this.helper = DatabaseHelper.getInstance(contexto);
        this.context = contexto;
    }

    public static RotaDao getInstance(Context context) {
        if (instance == null) {
            instance = new RotaDao(context);
        }
        return instance;
    }

    /**
     * Returns null, not an empty list, when the cursor is null or empty; findByCode uses that null
     * to report a missing route. The cursor is closed in finally.
     */
    private List<Contact> cursorToList(Cursor cursor) {
        List<Contact> listaRotas = null;

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    listaRotas = new ArrayList<>();
                    do {
                        int codigo = cursor.getInt(cursor.getColumnIndex(CODIGO));
                        String descricao = cursor.getString(cursor.getColumnIndex(DESCRICAO));
                        String obs = cursor.getString(cursor.getColumnIndex(OBSERVACAO_ROTA));
                        // dias_atend comes back as the stored text, such as Segunda;Sexta;, and is
                        // not split into separate days.
                        String diasAtend = cursor.getString(cursor.getColumnIndex(DIAS_ATEND));

                        Contact rota = new Contact();
                        rota.setId(codigo);
                        rota.setName(descricao);
                        rota.setObservation(obs);
                        rota.setServiceDays(diasAtend);

                        listaRotas.add(rota);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return listaRotas;
    }

    private ContentValues toContentValues(Contact rota) {
        ContentValues values = new ContentValues();

        values.put(CODIGO, rota.getId());
        values.put(DESCRICAO, rota.getName());
        values.put(OBSERVACAO_ROTA, rota.getObservation());
        values.put(DIAS_ATEND, rota.getServiceDays());

        return values;
    }

    //===== Métodos CRUD =====>>>>>

    public Contact findByCode(long codigo) {
        // Returns the first route with the code, or null when none matches or the query fails. The
        // finally block closes the database after the return value is computed.
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            String selection = "SELECT * FROM " + TABELA + " WHERE " + CODIGO + " = " + codigo
                    + " ORDER BY " + CODIGO;

            List<Contact> listaRotas = cursorToList(db.rawQuery(selection, null));

            if (listaRotas != null) {
                return listaRotas.get(0);
            } else {
                return null;
            }

        } catch (Exception e) {
            Log.e("recuperarUm", "Erro ao recuperar uma Rota: " + e.getMessage());
            return null;
        } finally {
            db.close();
        }
    }

    /**
     * Unlike the other fetch methods, this one returns an empty list when no route matches and
     * null only when the query or a row read fails, so callers can tell the two cases apart. The
     * connection stays open for the caller.
     */
    public List<Contact> fetchFromServer(Connection conn) {
        List<Contact> listaRotas = null;

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String selection;

            // An empty grupoVendedor keeps only the license filter. Otherwise its text is inserted
            // verbatim as an IN list, so a value of 12,15 adds OR F033.VENDEDOR IN (12,15) inside
            // the seller condition.
            if (VendedorDao.grupoVendedor.equalsIgnoreCase("")) {
                selection = baseQuery;
            } else {
                selection = baseQuery + " OR F033.VENDEDOR IN (" + VendedorDao.grupoVendedor + ")";
            }
            // Closes the AND group and the outer IN subquery that baseQuery leaves open; without
            // this the SQL is unbalanced and the query fails.
            selection += "))";

            stmt = conn.prepareStatement(selection);
            // The same license type code fills all three placeholders and is matched against the
            // seller, coordinator and manager codes.
            stmt.setInt(1, MainActivity.licenca.getTypeCode());
            stmt.setInt(2, MainActivity.licenca.getTypeCode());
            stmt.setInt(3, MainActivity.licenca.getTypeCode());

            rs = stmt.executeQuery();

            if (rs.next()) {
                listaRotas = new LinkedList<>();
                do {
                    Contact rota = new Contact();

                    rota.setId(rs.getInt("codigo"));
                    rota.setName(rs.getString("descricao"));
                    rota.setObservation(rs.getString("observacao_rota"));
                    // Each weekday column adds its name and a semicolon when its trimmed value is
                    // S in any case. With segunda S, sexta s and the rest N, the result is
                    // Segunda;Sexta;.
                    String diasAtend = (rs.getString("domingo").trim().toUpperCase().equalsIgnoreCase("S") ? "Domingo;" : "")
                            + (rs.getString("segunda").trim().toUpperCase().equalsIgnoreCase("S") ? "Segunda;" : "")
                            + (rs.getString("terca").trim().toUpperCase().equalsIgnoreCase("S") ? "Terca;" : "")
                            + (rs.getString("quarta").trim().toUpperCase().equalsIgnoreCase("S") ? "Quarta;" : "")
                            + (rs.getString("quinta").trim().toUpperCase().equalsIgnoreCase("S") ? "Quinta;" : "")
                            + (rs.getString("sexta").trim().toUpperCase().equalsIgnoreCase("S") ? "Sexta;" : "")
                            + (rs.getString("sabado").trim().toUpperCase().equalsIgnoreCase("S") ? "Sabado;" : "");

                    // trim removes no semicolon, so a non-empty value keeps its trailing ;, and a
                    // route with no days gets an empty string.
                    rota.setServiceDays(diasAtend.trim());

                    listaRotas.add(rota);
                } while (rs.next());
            } else {
                // An empty list here, rather than null, marks a successful query that found no
                // routes.
                listaRotas = new LinkedList<>();
            }
        } catch (Exception e) {
            Log.e("buscarRotasMySQL", "ERRO " + e.getMessage());
            listaRotas = null;
        } finally {
            ConnectionFactory.closeStatementAndResults(stmt, rs);
        }
        return listaRotas;
    }

    public void clearTable() {
        SQLiteDatabase db = null;

        try {
            db = helper.getWritableDatabase();

            // Removes every route, so inserts made after it rebuild the table from scratch.
            db.execSQL("DELETE FROM " + TABELA);
        } catch (Exception e) {
            Log.e("RotaDao.limparTabela", "ERRO " + e.getMessage());
        } finally {
            db.close();
        }
    }

    public void insert(Contact rota) {
        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();

            // A rejected row makes insert return -1 without throwing, so it is not logged.
            db.insert(TABELA, null, toContentValues(rota));

        } catch (Exception e) {
            Log.e("RotaDao.incluir", "ERRO " + e.getMessage());
        }
    }

    // Consulta aberta: os parênteses são fechados em fetchFromServer
    public static final String baseQuery = "SELECT * FROM f014 \n" +
            "WHERE codigo IN(SELECT DISTINCT rota FROM f033 \n" +
            "                WHERE RELATORIO = 'S' AND INATIVO = 'N' \n" +
            "                AND (vendedor = ?" +
            "                     OR F033.VENDEDOR IN (SELECT CODIGO FROM F016  \n" +
            "                                          WHERE CODIGO_COORDENADOR = ?" +
            "\n                                          OR CODIGO_GERENTE = ?)";

}
