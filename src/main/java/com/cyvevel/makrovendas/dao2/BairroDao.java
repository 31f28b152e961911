/*
 * Moves bairro rows, each held as a Unidade with a code and a description, between a remote SQL
 * database and the local SQLite table bairro. listRemote runs SQL_QUERY over a JDBC Connection
 * supplied by the caller, matching rows linked to the licensed seller, to sellers that seller
 * coordinates or manages, and optionally to the codes in VendedorDao.grupoVendedor. clear and
 * insert write the local table, and findById reads one row back through readList. One shared
 * instance holds the DatabaseHelper used by every local method.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.model.Unidade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BairroDao {
    /**
     * Created on the first getInstance call and reused afterwards, so Context arguments passed to
     * later calls are ignored.
     */
    private static BairroDao instance = null;

    private DatabaseHelper dbHelper;
    private Context context = null;

    private BairroDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    public static BairroDao getInstance(Context context) {
        if (instance == null) {
            instance = new BairroDao(context);
        }
        return instance;
    }

    /**
     * Turns each cursor row into a Unidade from cod_bairro and descricao. Returns null, not an
     * empty list, when the cursor is null or has no rows, and closes any non-null cursor even if a
     * read throws, so callers must not use it afterwards.
     */
    private List<Unidade> readList(Cursor c) {
        List<Unidade> resultados = null;

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    resultados = new ArrayList<>();
                    do {


                        int     codigoBairro    = c.getInt    (c.getColumnIndex( "cod_bairro" ));
                        String  descBairro      = c.getString (c.getColumnIndex( "descricao"  ));

                        Unidade b = new Unidade();

                        b.setCodigo(codigoBairro);
                        b.setDescricao(descBairro);

                        resultados.add(b);
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }

        return resultados;
    }

    /**
     * Maps a Unidade to the same two columns readList reads, so a row written by insert comes back
     * with the same code and description through findById.
     */
    private ContentValues toValues(Unidade b){

        ContentValues values = new ContentValues();
        values.put("cod_bairro", b.getCodigo());
        values.put("descricao" , b.getDescricao());

        return values;
    }

    /**
     * For an id with no row, readList returns null and bairros.get(0) then throws. The exception
     * is logged and the blank Unidade created below is returned, so callers cannot detect a
     * missing row with a null check.
     */
    public Unidade findById(int id) {

        List<Unidade> bairros;

        SQLiteDatabase db = null;

        Unidade b = new Unidade();

        try {
            db = dbHelper.getWritableDatabase();

            String sql = "SELECT * FROM bairro WHERE cod_bairro = " + id;

            final Cursor c = db.rawQuery(sql, null);

            bairros = readList(c);

            b = bairros.get(0);

        } catch (Exception e) {
            Log.e("recuperarTodos", "Erro ao recuperar todas as Cidades: " + e.getMessage());
        } finally {
            db.close();
        }

        return b;
    }

    /**
     * Fetches codigo and descricao from f013 over the caller's connection, which stays open; only
     * the statement and result set are closed. Returns null when no row matches. On an error, the
     * error is logged and whatever was collected up to that point is returned.
     */
    public List<Unidade> listRemote(Connection conexao) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<Unidade> bairros = null;

        String sql = "";

        List<String> grupo = new ArrayList<>();

        try
        {
            // With an empty group, the query matches only the licensed seller and the sellers that
            // seller coordinates or manages.
            if (VendedorDao.grupoVendedor.equalsIgnoreCase("")) {
                sql = SQL_QUERY;
            }
            else{
                // Builds one ? per non-blank code. For grupoVendedor "12, ,7" this gives "?,?" and
                // grupo ["12","7"], and the query gains " OR F033.VENDEDOR IN (?,?)".
                StringBuilder marcadores = new StringBuilder();
                for (String codigo : VendedorDao.grupoVendedor.split(",")) {
                    String valor = codigo.trim();
                    if (valor.isEmpty()) {
                        continue;
                    }
                    if (marcadores.length() > 0) {
                        marcadores.append(",");
                    }
                    marcadores.append("?");
                    grupo.add(valor);
                }
                sql = SQL_QUERY + " OR F033.VENDEDOR IN (" + marcadores + ")";
            }

            // Appended after either branch so that the optional IN list falls inside the seller
            // condition before both groups are closed.
            sql += "))";

            stmt  = conexao.prepareStatement(sql);

            // The same licence type code fills the seller, coordinator and manager placeholders of
            // SQL_QUERY.
            stmt.setInt(1, MainActivity.licenca.getTypeCode());
            stmt.setInt(2, MainActivity.licenca.getTypeCode());
            stmt.setInt(3, MainActivity.licenca.getTypeCode());
            // JDBC indexes start at 1, and SQL_QUERY's three seller codes come first. The values
            // are bound in the same order the placeholders were appended.
            for (int i = 0; i < grupo.size(); i++) {
                stmt.setString(i + 4, grupo.get(i));
            }

            rs    = stmt.executeQuery();

            if (rs.next()) {
                bairros = new LinkedList<Unidade>();
                do {

                    Unidade b = new Unidade();

                    b.setCodigo     (rs.getInt      ("codigo"    ));
                    b.setDescricao  (rs.getString   ("descricao" ));

                    bairros.add(b);

                } while (rs.next());
            }

        } catch (Exception e) {

            Log.e("buscarBairrosMySQL", "ERRO " + e.getMessage());
        }
        finally {
            ConnectionFactory.closeStatementAndResults(stmt, rs);
        }

        return bairros;
    }

    /**
     * Deletes every row of the local bairro table; errors are only logged.
     */
    public void clear() {
        SQLiteDatabase db = null;

        try {

            db = dbHelper.getWritableDatabase();

            db.execSQL("DELETE FROM bairro");

        } catch (Exception e) {
            Log.e("BairroDao.limparTabela", "ERRO " + e.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * Adds one row. Exceptions are logged and not rethrown, so the caller gets no signal that the
     * insert failed.
     */
    public void insert(Unidade bairro){

        try {

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.insert("bairro", null, toValues(bairro));

        }
        catch (Exception e){
            Log.e("BairroDao.incluir", "ERRO " + e.getMessage());
        }
    }

    // left open: listRemote closes both parentheses after optionally adding the seller group
    public static final String SQL_QUERY =
                    "SELECT * FROM f013 \n" +
                    "WHERE codigo IN(SELECT DISTINCT bairro FROM f033 \n" +
                                    "                WHERE RELATORIO = 'S' AND INATIVO = 'N' \n" +
                                    "                AND (vendedor = ?" +
                                        "                     OR F033.VENDEDOR IN (SELECT CODIGO FROM F016  \n" +
                                                            "                                          WHERE CODIGO_COORDENADOR = ?" +
                                                            "\n                                          OR CODIGO_GERENTE = ?" +
                                                            ")";
}
