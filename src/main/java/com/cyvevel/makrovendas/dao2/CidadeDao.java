/*
 * Stores cities in a local SQLite table as Vendedor objects (codigo and nome), and also reads them
 * from a remote database over JDBC. A singleton holds the shared DatabaseHelper. findAll and
 * findByCodigo read the local table and map rows through cursorToList, while findAllFromMySQL
 * builds its SQL from queryCidades plus the seller group and binds the licence code. A caller can
 * empty the local table with deleteAll and refill it row by row with insert; the data-access
 * methods catch and log their errors instead of throwing.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.model.Vendedor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CidadeDao extends DbContract.DescontoContract{

    private DatabaseHelper dbHelper = null;
    /**
     * Created by the first getInstance call and reused afterwards, so the Context passed to later
     * calls is ignored.
     */
    private static CidadeDao instance = null;

    private CidadeDao(Context context) {
        this.dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    public static CidadeDao getInstance(Context context) {
        if(instance == null) {
            instance = new CidadeDao(context);
        }
        return instance;
    }

    /**
     * Método genérico para definir os mapeamentos de campos do rawquery
     */
    private List<Vendedor> cursorToList(Cursor cursor){

        // Stays null when the cursor is null or has no rows, so callers receive null rather than
        // an empty list.
        List<Vendedor> lista = null;
        try{
            if(cursor != null){
                if( cursor.moveToFirst() ){
                    lista = new ArrayList<Vendedor>();

                    do{
                        // Columns are looked up by name on each row: cod_cidade becomes the code
                        // and descricao the name.
                        int codigo = cursor.getInt( cursor.getColumnIndex("cod_cidade") );
                        String nome = cursor.getString( cursor.getColumnIndex("descricao"));

                        Vendedor vendedor = new Vendedor();
                        vendedor.setCodigo( codigo );
                        vendedor.setNome( nome );

                        lista.add( vendedor );
                    }while ( cursor.moveToNext() );
                }
            }

        }finally {
            // The cursor is closed here on every path, so callers must not use it after passing it
            // in.
            if(cursor != null){
                cursor.close();
            }
        }

        return lista;
    }

    public Vendedor findByCodigo(int codigo){
        SQLiteDatabase db = null;
        Vendedor vendedor = new Vendedor();
        try{
            db = dbHelper.getWritableDatabase();
            // The code is an int joined straight into the SQL, so no bind arguments are passed.
            String sql = "SELECT * FROM cidade WHERE cod_cidade = " + codigo;


            Cursor cursor = db.rawQuery( sql, null );

            List<Vendedor> lista = cursorToList( cursor );

            // When no city matches, lista is null and this line throws; the catch logs it and the
            // method returns the blank Vendedor created above.
            vendedor = lista.get( 0 );

        }catch (Exception e){
            Log.e("recuperarTodos",  "Erro ao recuperar todas as Cidades: " + e.getMessage() );
        }finally {
            db.close();
        }
        return vendedor;
    }

    /***
     * OBJ = VENDEDOR
     */
    public List<Vendedor> findAll(){
        //abrir uma conexăo
        SQLiteDatabase db = null;
        List<Vendedor> lista = null;
        try{
            db = dbHelper.getWritableDatabase();
            // Sorting by descricao gives callers the cities in alphabetical order.
            String sql = "SELECT * FROM cidade ORDER BY descricao";


            Cursor cursor = db.rawQuery( sql, null );

            // Null when the table is empty or when the query fails.
            lista = cursorToList( cursor );

        }catch (Exception e){
            Log.e("recuperarTodos",  "Erro ao recuperar todas as Cidades: " + e.getMessage() );
        }finally {
            db.close();
        }
        return lista;
    }

    /**
     * Reads cities from the remote database. It takes the cities of active, report-enabled f033
     * rows that belong to the licensed seller, to sellers that seller coordinates or manages, or
     * to the sellers in VendedorDao.grupoVendedor. Returns null when nothing is found or on
     * error.
     */
    public List<Vendedor> findAllFromMySQL(Connection con) {
        List<Vendedor> cidades = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            String query = queryCidades;
            // Added only when the group string is non-empty; it is pasted in as is, so it must
            // already be a comma-separated list of seller codes.
            if(!VendedorDao.grupoVendedor.equalsIgnoreCase("")){
                query += " OR F033.VENDEDOR IN ("+VendedorDao.grupoVendedor+")";
            }
            // queryCidades leaves two parentheses open, the outer IN and the AND group, and the
            // optional OR clause is self-contained, so these two close them. Example: with group
            // "5,7" the tail reads "= ?) OR F033.VENDEDOR IN (5,7)))".
            query += "))";

            ps = con.prepareStatement(query);
            // The same licence type code fills the seller, coordinator and manager placeholders in
            // order.
            ps.setInt(1, MainActivity.licenca.getTypeCode());
            ps.setInt(2, MainActivity.licenca.getTypeCode());
            ps.setInt(3, MainActivity.licenca.getTypeCode());

            rs = ps.executeQuery();

            if( rs.next() ) {
                cidades = new LinkedList<>();
                do{
                    Vendedor vendedor = new Vendedor();
                    // The remote f012 columns are codigo and descricao, unlike the local
                    // cod_cidade.
                    vendedor.setCodigo( rs.getInt("codigo"));
                    vendedor.setNome( rs.getString("descricao"));

                    cidades.add(vendedor);
                }while (rs.next());
            }
        }catch (Exception e) {
            Log.e("buscarCidadesMySQL", "ERRO "+e.getMessage() );
        }finally {
            // Only the statement and result set are closed; the Connection stays open and remains
            // the caller's.
            ConnectionFactory.closeStatementAndResults(ps, rs);
        }

        return cidades;
    }

    /**
     * Método genérico para definir os mapeamentos de campos do insert
     */
    private ContentValues toContentValues(Vendedor vendedor){
        ContentValues values = new ContentValues();

        // These column names must match the ones cursorToList reads back.
        values.put("cod_cidade", vendedor.getCodigo());
        values.put("descricao", vendedor.getNome());

        return values;
    }

    public void insert(Vendedor vendedor) {
        try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues values = toContentValues(vendedor);

            // Unlike the read and delete methods, this one leaves the database open; exceptions
            // are logged under CidadeDao.incluir and otherwise ignored.
            db.insert( "cidade", null, values );
        }catch(Exception e){
            Log.e("CidadeDao.incluir",  "ERRO " + e.getMessage() );
        }

    }

    private Context context = null;

    public void deleteAll() {
        SQLiteDatabase db = null;
        try{
            db = dbHelper.getWritableDatabase();
            String sql = "DELETE FROM cidade";

            // Removes every row but keeps the table itself.
            db.execSQL( sql );
        }catch (Exception e){
            Log.e("CidadeDao.limparTabela",  "ERRO " + e.getMessage() );

        }finally {
            db.close();
        }
    }

    /**
     * The three ? take the seller code of the licence, bound when the query runs.
     */
    public static final String queryCidades = "SELECT * FROM f012 \n" +
            "WHERE codigo IN(SELECT DISTINCT cidade FROM f033 \n" +
            "                WHERE RELATORIO = 'S' AND INATIVO = 'N' \n" +
            "                AND (vendedor = ?" +
            "                     OR F033.VENDEDOR IN (SELECT CODIGO FROM F016  \n" +
            "                                          WHERE CODIGO_COORDENADOR = ?" +
            "\n                                          OR CODIGO_GERENTE = ?)";
}
