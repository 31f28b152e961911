/*
 * Copies groups from table f019 on the MySQL server into the local SQLite table grupo.
 * loadFromMySql returns them as Grupo objects, insert stores one at a time through
 * toContentValues, which writes codigo as cod_grupo, and clearTable empties the table. insert and
 * clearTable show errors in a dialog using the Context kept by the single shared instance.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.model.Grupo;
import com.cyvevel.makrovendas.util.DialogUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

public class GrupoDao extends DbContract.PrecoContract {

    private static GrupoDao instance;
    private Context context = null;


    private DatabaseHelper dbHelper;

    private GrupoDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;

    }

    public static GrupoDao getInstance(Context context) {
        if (instance == null) {
            instance = new GrupoDao(context);
        }
        return instance;
    }

    private ContentValues toContentValues(Grupo item) {
        ContentValues values = new ContentValues();
        values.put("cod_grupo", item.getCodigo());
        values.put("descricao", item.getDescricao());
        return values;
    }

    /**
     * Returns every f019 row as a Grupo in result order. It returns null, not an empty list, when
     * there are no rows or the query fails. The statement and result set are closed in every case.
     */
    public List<Grupo> loadFromMySql(Connection connection) {
        PreparedStatement pstm = null;
        ResultSet rset = null;
        List<Grupo> list = null;
        try {
            pstm = connection.prepareStatement("SELECT * FROM f019");
            rset = pstm.executeQuery();
            if (rset.next()) {
                list = new LinkedList<>();
                do {
                    Grupo item = new Grupo();
                    item.setCodigo(rset.getInt("codigo"));
                    item.setDescricao(rset.getString("descricao"));
                    list.add(item);
                } while (rset.next());
            }
        } catch (Exception e) {
            Log.e("buscarGruposMySQL", "ERRO ao tentar buscar dados do MySQL: "+e.getMessage());
        } finally {
            ConnectionFactory.closeStatementAndResults(pstm,rset);
        }
        return list;
    }

    /**
     * Deletes every row of grupo, showing a dialog on failure.
     */
    public void clearTable(){
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM grupo");
        }catch (Exception e){
            DialogUtil.showError(e,"Erro ao tentar limpar tabela grupo", context);
        }finally {
            db.close();
        }
    }

    /**
     * Inserts one group; on failure a dialog is shown and the group is skipped.
     */
    public void insert(Grupo item) {
        try {
            dbHelper.getWritableDatabase().insert("grupo", null,  toContentValues(item));
        } catch(Exception e) {
            DialogUtil.showError(e,"Erro ao tentar incluir o Grupo no banco", context);
        }
    }
}
