/*
 * Keeps the classe table in local SQLite as Setor objects and reads the same kind of rows from a
 * remote database over JDBC. A singleton over the shared DatabaseHelper serves findAll, which
 * reads the local rows sorted by description, and findAllFromMySQL, which reads distinct rows from
 * f017 joined to f034 over a Connection the caller owns. deleteAll and insert let the local table
 * be cleared and refilled. Read errors are only logged, while insert and deleteAll show failures
 * to the user through DialogUtil with the stored context.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.model.Setor;
import com.cyvevel.makrovendas.util.DialogUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ClasseDao extends DbContract.EmpresaContract {

    private DatabaseHelper dbHelper = null;
    /**
     * Built by the first getInstance call; later calls return it unchanged, whatever Context they
     * pass.
     */
    private static ClasseDao instance = null;

    private ClasseDao(Context context) {
        this.dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    public static ClasseDao getInstance(Context context) {
        if(instance == null) {
            instance = new ClasseDao(context);
        }
        return instance;
    }

    /**
     * Método genérico para definir os mapeamentos de campos do rawquery
     */
    private List<Setor> cursorToList(Cursor cursor){

        // Null when the cursor is null or empty, never an empty list.
        List<Setor> lista = null;
        try{
            if(cursor != null){
                if( cursor.moveToFirst() ){
                    lista = new ArrayList<Setor>();

                    do{
                        // Local columns cod_classe and descricao map to the Setor code and name.
                        int codigo = cursor.getInt( cursor.getColumnIndex("cod_classe") );
                        String nome = cursor.getString( cursor.getColumnIndex("descricao"));

                        Setor classe = new Setor();
                        classe.setCodigo( codigo );
                        classe.setNome( nome );

                        lista.add( classe );
                    }while ( cursor.moveToNext() );
                }
            }

        }finally {
            // The cursor is closed on every path, including when mapping throws.
            if(cursor != null){
                cursor.close();
            }
        }

        return lista;
    }

    /**
     * Método genérico para definir os mapeamentos de campos do insert
     */
    private ContentValues toContentValues(Setor classe){
        ContentValues values = new ContentValues();

        // These keys must match the columns cursorToList reads.
        values.put("cod_classe", classe.getCodigo());
        values.put("descricao", classe.getNome());

        return values;
    }

    /***
     * OBJ = classe
     */
    public List<Setor> findAll(){
        //abrir uma conexăo
        SQLiteDatabase db = null;
        List<Setor> lista = null;
        try{
            db = dbHelper.getWritableDatabase();
            // Ordered by descricao so that the list comes back alphabetical.
            String sql = "SELECT * FROM classe ORDER BY descricao";


            Cursor cursor = db.rawQuery( sql, null );

            lista = cursorToList( cursor );

        }catch (Exception e){
            Log.e("recuperarTodos",  "Erro ao recuperar todas as Classes: " + e.getMessage() );
        }finally {
            db.close();
        }
        return lista;
    }

    public List<Setor> findAllFromMySQL(Connection con){
        List<Setor> classes = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        // Joins f017 to f034 on the classe column and keeps only rows with Em_Historico 'N' and
        // RELATORIO 'S'; DISTINCT makes a class linked to several f034 rows appear once.
        String query = " SELECT DISTINCT f017.codigo, f017.descricao \n" +
                " FROM f017, f034 \n" +
                " WHERE F034.Em_Historico = 'N' and F034.RELATORIO = 'S' \n" +
                " AND f017.codigo = f034.classe";

                try {
            ps = con.prepareStatement(query);

            rs = ps.executeQuery();

            // Null is returned when the query yields no rows or throws.
            if( rs.next() ) {
                classes = new LinkedList<>();
                do{
                    Setor classe = new Setor();
                    classe.setCodigo( rs.getInt("codigo"));
                    classe.setNome( rs.getString("descricao"));

                    classes.add(classe);
                }while (rs.next());
            }
        }catch (Exception e) {
            Log.e("buscarClassesMySQL", "ERRO ao tentar buscar dados do MySQL: "+e.getMessage() );
        }finally {
            // The Connection is left open for the caller to reuse or close.
            ConnectionFactory.closeStatementAndResults(ps, rs);
        }

        return classes;
    }

    /**
     * Used only to show the error dialogs in insert and deleteAll.
     */
    private Context context = null;

    public void insert(Setor classe) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = toContentValues(classe);

            db.insert("classe", null, values);
        }catch (Exception e){
            // Failures are reported to the user in a dialog, not just logged.
            DialogUtil.showError(e, "Erro ao tentar incluir o Grupo no banco", context);
        }
    }

    public void deleteAll() {
        SQLiteDatabase db = null;
        try{
            db = dbHelper.getWritableDatabase();
            String sql = "DELETE FROM classe";

            // Clears every row, keeping the table for the next refill.
            db.execSQL( sql );
        }catch (Exception e){
            DialogUtil.showError(e, "Erro ao tentar limpar tabela classe", context);

        }finally {
            db.close();
        }
    }
}
