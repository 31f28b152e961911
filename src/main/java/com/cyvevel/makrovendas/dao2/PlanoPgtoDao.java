/*
 * Keeps a local copy of the active payment plans, each held in a Unit with a code, a description
 * and an average term. fetchFromServer computes the plans on the server, and clearTable and insert
 * rewrite the local plano_pgto table. findByCode and findForSale read the table back through
 * cursorToList. All SQLite access goes through the helper from DatabaseHelper.getInstance, kept by
 * the singleton.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.model.Unit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PlanoPgtoDao extends DbContract.PlanoPgtoContract {

    private static PlanoPgtoDao instance;
    private DatabaseHelper helper;
    private Context context = null;

    private PlanoPgtoDao(Context contexto) {
        this.helper = DatabaseHelper.getInstance(contexto);
        this.context = contexto;
    }

    public static PlanoPgtoDao getInstance(Context context) {
        if (instance == null) {
            instance = new PlanoPgtoDao(context);
        }
        return instance;
    }

    /**
     * Always returns a list, empty when the cursor is null or has no rows. The cursor is closed in
     * finally even if reading a column throws.
     */
    private List<Unit> cursorToList(Cursor cursor) {

        List<Unit> listaPlanos = new ArrayList<>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int codigo = cursor.getInt(cursor.getColumnIndex(CODIGO));
                        String descricao = cursor.getString(cursor.getColumnIndex(DESCRICAO));
                        Double prazoMedio = cursor.getDouble(cursor.getColumnIndex(PRAZO_MEDIO));

                        Unit plano = new Unit();
                        plano.setId(codigo);
                        plano.setDescription(descricao);
                        plano.setAverageTerm(prazoMedio);

                        listaPlanos.add(plano);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return listaPlanos;
    }

    private ContentValues toContentValues(Unit plano) {
        ContentValues values = new ContentValues();

        values.put(CODIGO, plano.getId());
        values.put(DESCRICAO, plano.getDescription());
        values.put(PRAZO_MEDIO, plano.getAverageTerm());

        return values;
    }

    //===== Métodos CRUD =====>>>>>

    public Unit findByCode(int codigo) {
        // Returns a blank Unit, not null, when no plan has the code: get(0) on the empty list
        // throws, the catch logs it, and the default object created below is returned.
        SQLiteDatabase db = null;
        Unit planoPgto = new Unit();
        try {
            db = helper.getWritableDatabase();

            // The int code is concatenated into the SQL; for example 5 gives SELECT * FROM
            // plano_pgto WHERE cod_plano_pgto = 5.
            String selection = "SELECT * FROM " + TABELA + " WHERE " + CODIGO + " = " + codigo;

            List<Unit> listaPlanos = cursorToList(db.rawQuery(selection, null));

            planoPgto = listaPlanos.get(0);

        } catch (Exception e) {
            Log.e("PlanoPgtoDao.recuperarPorCodigo", "ERRO: " + e.getMessage());
        } finally {
            db.close();
        }
        return planoPgto;
    }

    /**
     * The where text is appended verbatim after the table name, so it must be empty or a full
     * clause; for example WHERE prazo_medio <= 30 selects the plans with an average term of at
     * most 30. An error yields the empty list.
     */
    public List<Unit> findForSale(String where) {
        SQLiteDatabase db = null;
        List<Unit> listaPlanos = new ArrayList<>();

        try {
            db = helper.getWritableDatabase();

            String selection = "SELECT * FROM " + TABELA + " " + where;

            listaPlanos = cursorToList(db.rawQuery(selection, null));

        } catch (Exception e) {
            Log.e("PlanoPgtoDao.buscarPlanosPgtoVenda", "ERRO: " + e.getMessage());
        } finally {
            db.close();
        }
        return listaPlanos;
    }

    /**
     * Returns null when f029 has no active plans. On an exception the list keeps whatever was read
     * before it, which is null if the failure came before the first row.
     */
    public List<Unit> fetchFromServer(Connection conn) {

        List<Unit> listaPlanos = null;

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Prazo_Medio is the sum of the twelve installment columns divided by the installment
            // count. A plan with Parcelas 3, Parcela01 to 03 of 30, 60 and 90 and the rest 0 gets
            // 180 / 3 = 60.
            String selection = "SELECT Codigo, Descricao, (Parcela01 + Parcela02 + " +
                    "Parcela03 + Parcela04 + Parcela05 + Parcela06 + Parcela07 + " +
                    "Parcela08 + Parcela09 + Parcela10 + Parcela11 + Parcela12) / Parcelas AS Prazo_Medio " +
                    "FROM f029 WHERE inativo='N'";

            stmt = conn.prepareStatement(selection);

            rs = stmt.executeQuery();

            if (rs.next()) {
                listaPlanos = new LinkedList<>();
                do {
                    Unit plano = new Unit();

                    plano.setId(rs.getInt("Codigo"));
                    plano.setDescription(rs.getString("Descricao"));
                    plano.setAverageTerm(rs.getDouble("Prazo_Medio"));

                    listaPlanos.add(plano);
                } while ((rs.next()));
            } else {
                listaPlanos = null;
            }
        } catch (Exception e) {
            Log.e("PlanoPgtoDao.buscarPlanosPgtoMySQL", e.getMessage());
        } finally {
            ConnectionFactory.closeStatementAndResults(stmt, rs);
        }
        return listaPlanos;
    }

    public void clearTable() {
        SQLiteDatabase db = null;

        try {
            db = helper.getWritableDatabase();

            // Empties plano_pgto so that a later round of inserts does not pile up on old rows.
            db.execSQL("DELETE FROM " + TABELA);
        } catch (Exception e) {
            Log.e("PlanoPgtoDao.limparTabela", "ERRO " + e.getMessage());
        } finally {
            db.close();
        }
    }

    public void insert(Unit plano) {
        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();

            // insert only appends, and it returns -1 instead of throwing when SQLite rejects the
            // row, so such a failure goes unlogged.
            db.insert(TABELA, null, toContentValues(plano));

        } catch (Exception e) {
            Log.e("PlanoPgtoDao.PlanoPgtoDao.incluir", "ERRO " + e.getMessage());
        }
    }
}
