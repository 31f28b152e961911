/*
 * Keeps price keys in a local SQLite table, chave_preco, and exchanges them with a remote f037
 * table over JDBC, using Venda as the record type. readEntries and toContentValues map columns to
 * Venda fields in both directions: cod_mercadoria goes to idVendedor, desconto_venda to total,
 * criado_por to observacao, situacao to numero, and the two validity dates to dataEmissao and
 * dataEntrega. Every local query passes its cursor through readEntries. fetchFromServer loads the
 * keys that are valid today for the licensed seller's clients and marks each one "MAKRO".
 * sendToServer inserts a local key into f037 only when no overlapping key exists for the same
 * client and product, then marks it locally through update. One shared instance holds the
 * DatabaseHelper and the Context from the first call.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.model.Venda;
import com.cyvevel.makrovendas.util.DateUtils;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.util.SessionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ChavePrecoDao {
    private static ChavePrecoDao instance;
    /**
     * Selects f037 keys whose cliente is served by a seller code, or by sellers whose coordinator
     * or manager has that code. All three placeholders take the same license type code. The outer
     * "IN(" is left open here, so fetchFromServer must append either ")" or an extra OR clause
     * ending in "))" before it adds the date filter.
     */
    public static final String baseQuery = " SELECT CODIGO, ABERTURA, VALIDADE, CLIENTE, MERCADORIA, DESCONTO, USUARIO \n"
            + " FROM f037 "
            + " WHERE cliente IN(SELECT DISTINCT codigo "
            + "                  FROM f033 "
            + "                  WHERE vendedor = ?"
            + "\n                  OR F033.VENDEDOR IN (SELECT CODIGO FROM F016 \n"
            + "                                       WHERE CODIGO_COORDENADOR = ?"
            + "\n                                       OR CODIGO_GERENTE = ?)";
    /**
     * Used only by findWhere, to show its error dialog.
     */
    private Context context = null;
    private DatabaseHelper dbHelper;

    private ChavePrecoDao(Context context){
        dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Creates the instance lazily. Later calls ignore their context argument, so the Context and
     * DatabaseHelper from the first call are kept.
     */
    public static ChavePrecoDao getInstance(Context context){
        if(instance == null){
            instance = new ChavePrecoDao(context);
        }

        return instance;
    }

    /**
     * Returns null when the cursor is null or has no rows, and otherwise a list in cursor order.
     * Callers test for null, not for an empty list. A non-null cursor is closed in every case,
     * including when mapping a row throws.
     */
    private List<Venda> readEntries(Cursor cursor){

        if(cursor != null ){
            List<Venda> chaves = null;

            try{
                if(cursor.moveToFirst()){
                    chaves = new ArrayList<Venda>();

                    do{

                        // getInt reads 32-bit values, which are then widened to long.
                        long codigo = cursor.getInt(cursor.getColumnIndex("cod_chave_preco"));
                        long idCliente = cursor.getInt(cursor.getColumnIndex("cod_cliente"));
                        // The product code column is carried in the idVendedor field.
                        // toContentValues and sendToServer read it back as the product.
                        long idVendedor = cursor.getInt(cursor.getColumnIndex("cod_mercadoria"));
                        Double total = cursor.getDouble(cursor.getColumnIndex("desconto_venda"));
                        String observacao = cursor.getString(cursor.getColumnIndex("criado_por"));
                        String numero = cursor.getString(cursor.getColumnIndex("situacao"));
                        String strDtEmissao = cursor.getString(cursor.getColumnIndex("inicio_validade"));
                        Date dataEmissao = null;
                        // If parsing throws, the error is logged and the date stays null, so the
                        // row is still returned. toContentValues then leaves that column out when
                        // writing.
                        try{
                            dataEmissao = DateUtils.parseDate(strDtEmissao, "yyyy-MM-dd");
                        }catch(Exception ex){
                            Log.e("ChavePrecoDao.construirChavePrecoCursor", "ERRO ao tentar converter dtIniValidade " + ex.getMessage());
                        }


                        String strDtEntrega = cursor.getString(cursor.getColumnIndex("fim_validade"));
                        Date dataEntrega = null;

                        try{
                            dataEntrega = DateUtils.parseDate(strDtEntrega, "yyyy-MM-dd");
                        }catch(Exception ex){
                            Log.e("ChavePrecoDao.construirChavePrecoCursor", "ERRO ao tentar converter dtFimValidade " + ex.getMessage());
                        }

                        Venda venda = new Venda();
                        venda.setCodigo(codigo);
                        venda.setIdCliente(idCliente);
                        venda.setIdVendedor(idVendedor);
                        venda.setTotal(total);
                        venda.setDataEmissao(dataEmissao);
                        venda.setDataEntrega(dataEntrega);
                        venda.setObservacao(observacao);
                        venda.setNumero(numero);
                        chaves.add(venda);
                    }while(cursor.moveToNext());
                }
            }finally {
                cursor.close();
            }

            return chaves;
        }


        return null;
    }

    /**
     * Dates are written as yyyy-MM-dd text and only when they are set. An update with a null date
     * therefore leaves the stored column unchanged, and an insert omits it.
     */
    private ContentValues toContentValues(Venda venda){
        ContentValues values = new ContentValues();
        values.put("cod_chave_preco", venda.getCodigo());
        values.put("cod_cliente", venda.getIdCliente());
        values.put("cod_mercadoria", venda.getIdVendedor());
        values.put("desconto_venda", venda.getTotal());
        values.put("criado_por", venda.getObservacao());
        values.put("situacao", venda.getNumero());

        if(venda.getDataEntrega() != null){
            values.put("fim_validade", DateUtils.formatDate(venda.getDataEntrega(), "yyyy-MM-dd"));
        }

        if(venda.getDataEmissao() != null){
            values.put("inicio_validade", DateUtils.formatDate(venda.getDataEmissao(), "yyyy-MM-dd"));
        }

        return values;
    }

    /**
     * Returns keys with the newest code first, or null when the table is empty or the query fails.
     */
    public List<Venda> findAll(){
        SQLiteDatabase db = null;
        List<Venda> chaves = null;
        try{
            db = dbHelper.getWritableDatabase();
            String sql = "SELECT * FROM chave_preco ORDER BY cod_chave_preco DESC";

            Cursor cursor = db.rawQuery(sql, null);

            chaves = readEntries(cursor);
        }catch(Exception ex){
            Log.e("ChavePrecoDao.", "Chaves Não Encontrado");
        }finally{
            db.close();
        }

        return chaves;
    }

    /**
     * The where text is appended directly after the table name, so the caller supplies the whole
     * clause, for example "WHERE cod_cliente = 5". Unlike the other finders, a failure here shows
     * an error dialog on the stored context.
     */
    public List<Venda> findWhere(String where){
        SQLiteDatabase db = null;
        List<Venda> chaves = null;
        try{
            db = dbHelper.getWritableDatabase();

            String sql = "SELECT * FROM chave_preco " + where;
            Cursor cursor = db.rawQuery(sql, null);

            chaves = readEntries(cursor);
        }catch(Exception ex){
            DialogUtil.showError(ex, "Erro ao tentar recuperar chaves de preco", context);
        }finally{
            db.close();
        }

        return chaves;
    }

    /**
     * Reads every row in ascending code order and takes the last one. For codes 3, 7 and 12 it
     * returns 12. It returns 0 when the table is empty or the query fails.
     */
    public long getLastCode(){
        SQLiteDatabase db = null;
        List<Venda> chaves = null;
        long code = 0;
        try{
            db = dbHelper.getWritableDatabase();

            String sql = "SELECT * FROM chave_preco ORDER BY cod_chave_preco";
            Cursor cursor = db.rawQuery(sql, null);

            chaves = readEntries(cursor);
        }catch(Exception ex){
            Log.e("ChavePrecoDao.", "Chaves Não Encontrado");
        }finally{
            db.close();
        }

        if(chaves == null){
            code = 0;
        }else{
            code = chaves.get(chaves.size()-1).getCodigo();
        }

        return code;
    }

    /**
     * Queries the cross product of chave_preco and cliente. The condition must contain the WHERE
     * that links the two tables; otherwise each key is repeated once for every client row.
     */
    public List<Venda> findByFilter(String condition){
        SQLiteDatabase db = null;
        List<Venda> chaves = null;
        try{
            db = dbHelper.getWritableDatabase();

            String sql = "SELECT chave_preco.* FROM chave_preco,cliente " + condition;
            Cursor cursor = db.rawQuery(sql, null);

            chaves = readEntries(cursor);
        }catch(Exception ex){
            Log.e("ChavePrecoDao.", "Chaves Não Encontrado");
        }finally{
            db.close();
        }

        return chaves;
    }

    /**
     * Same as findByFilter, but joined with mercadoria, so the condition must link keys to
     * products.
     */
    public List<Venda> findByProductFilter(String condition){
        SQLiteDatabase db = null;
        List<Venda> chaves = null;
        try{
            db = dbHelper.getWritableDatabase();

            String sql = "SELECT chave_preco.* FROM chave_preco,mercadoria " + condition;
            Cursor cursor = db.rawQuery(sql, null);

            chaves = readEntries(cursor);
        }catch(Exception ex){
            Log.e("ChavePrecoDao.", "Chaves Não Encontrado");
        }finally{
            db.close();
        }

        return chaves;
    }

    /**
     * When several keys exist for the client, returns the first row in table order. Returns null
     * when there are none.
     */
    public Venda findByClient(long id){
        SQLiteDatabase db = null;
        Venda venda = null;
        List<Venda> chaves = null;
        try{
            db = dbHelper.getWritableDatabase();

            String sql = "SELECT * FROM chave_preco WHERE cod_cliente = " + id;
            Cursor cursor = db.rawQuery(sql, null);

            chaves = readEntries(cursor);
        }catch(Exception ex){
            Log.e("ChavePrecoDao.", "Chaves Não Encontrado");
        }finally{
            db.close();
        }

        if(chaves != null){
            venda = chaves.get(0);
        }

        return venda;
    }

    /**
     * Returns the first row with this code, or null when none exists or the query fails.
     */
    public Venda findById(long id){
        SQLiteDatabase db = null;
        Venda venda = null;
        List<Venda> chaves = null;
        try{
            db = dbHelper.getWritableDatabase();

            String sql = "SELECT * FROM chave_preco WHERE cod_chave_preco = " + id;
            Cursor cursor = db.rawQuery(sql, null);

            chaves = readEntries(cursor);
        }catch(Exception ex){
            Log.e("ChavePrecoDao.", "Chaves Não Encontrado");
        }finally{
            db.close();
        }

        if(chaves != null){
            venda = chaves.get(0);
        }

        return venda;
    }

    /**
     * Removes every local key. Errors are only logged.
     */
    public void clear(){
        SQLiteDatabase db = null;
        try{
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM chave_preco");
        }catch(Exception ex){
            Log.e("ChavePrecoDao.limparTabela", "ERRO " + ex.getMessage());
        }finally{
            db.close();
        }
    }

    /**
     * incluiu becomes false only when an exception escapes the calls in the try block.
     */
    public boolean insert(Venda venda){
        boolean incluiu = true;
        SQLiteDatabase db = null;
        try{
            db = dbHelper.getWritableDatabase();
            ContentValues values = toContentValues(venda);
            db.insert("chave_preco", null, values);
        }catch(Exception ex){
            incluiu = false;
            Log.e("ChavePrecoDao.incluir", "ERRO " + ex.getMessage());
        }
        return incluiu;
    }

    /**
     * Matches the row by codigo and overwrites every mapped column; dates are overwritten only
     * when they are set. sendToServer calls this after a successful remote insert.
     */
    public void update(Venda venda){
        SQLiteDatabase db = null;

        try{
            db = dbHelper.getWritableDatabase();
            ContentValues values = toContentValues(venda);
            db.update("chave_preco", values, "cod_chave_preco = ?", 
                    new String[] { String.valueOf(venda.getCodigo()) });
        }catch(Exception ex){
            Log.e("ChavePrecoDao.alterar", "Erro: ["+ex.getMessage()+"]");
        }
    }

    /**
     * Deletes the local row with this code. Errors are only logged, with the code in the message.
     */
    public void deleteById(long codigo){
        SQLiteDatabase db = null;
        try{
            db = dbHelper.getWritableDatabase();
            db.delete("chave_preco", "cod_chave_preco = ?", new String[]{String.valueOf(codigo)});
        }catch(Exception ex){
            Log.e("ChavePrecoDao.", "Erro ao tentar excluir chave preco id = " + codigo);
        }finally{
            db.close();
        }
    }

    /**
     * Faz busca de Chave de Preços no MySQL
     */
    public List<Venda> fetchFromServer(Connection con){
        // Returns null when the server has no matching rows or the query fails, and otherwise a
        // LinkedList in result order.
        List<Venda> chaves = null;


        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            String query = baseQuery;

            // An empty group only closes the outer IN. Otherwise the group text is placed inside
            // an extra "IN (...)" and both parentheses are closed.
            if(VendedorDao.grupoVendedor.equalsIgnoreCase("")){
                query +=")";
            }else{
                query += " OR F033.VENDEDOR IN ("+VendedorDao.grupoVendedor+"))";
            }

            // Keeps only keys whose ABERTURA–VALIDADE window includes today's date on the server.
            query+=" AND ABERTURA <= DATE(NOW()) AND VALIDADE >= DATE(NOW())";
            ps = con.prepareStatement(query);
            // The same license type code fills the seller, coordinator and manager slots of
            // baseQuery.
            ps.setInt(1, MainActivity.licenca.getTypeCode());
            ps.setInt(2, MainActivity.licenca.getTypeCode());
            ps.setInt(3, MainActivity.licenca.getTypeCode());
            rs = ps.executeQuery();
            if(rs.next()){
                chaves = new LinkedList<Venda>();
                do{
                    Venda venda = new Venda();
                    venda.setCodigo((int)rs.getLong("codigo"));
                    venda.setIdVendedor((int)rs.getLong("mercadoria"));
                    venda.setIdCliente((int)rs.getLong("cliente"));
                    venda.setTotal(rs.getDouble("desconto"));
                    venda.setDataEntrega(rs.getTimestamp("validade"));
                    venda.setDataEmissao(rs.getTimestamp("abertura"));
                    venda.setObservacao(rs.getString("usuario"));
                    // Fetched keys get the same "MAKRO" mark that sendToServer sets after a
                    // successful send.
                    venda.setNumero("MAKRO");
                    chaves.add(venda);
                }while(rs.next());
            }
        }catch(Exception ex){
            Log.e("buscarChavePrecosMySQL","ERRO "+ ex.getMessage());
        }finally{
            ConnectionFactory.closeStatementAndResults(ps, rs);
        }

        return chaves;
    }


    /**
     * Envia a chave de preço para o servidor remoto
     */
    public String sendToServer(Connection con, Venda venda){
        String resultado = "";
        PreparedStatement pst = null;
        PreparedStatement ps = null;

        ResultSet rs = null;

        try{
            // Looks for an f037 row for the same client and product whose window contains either
            // the new key's start date or its end date. A key that starts inside an existing
            // window is therefore rejected even if it ends after that window.
            String sql = "SELECT desconto FROM f037 where('"+DateUtils.formatDate(venda.getDataEmissao(), "yyyy-MM-dd")+"' BETWEEN ABERTURA and VALIDADE or  '"+DateUtils.formatDate(venda.getDataEntrega(), "yyyy-MM-dd")+"' BETWEEN ABERTURA and VALIDADE) and CLIENTE ="+venda.getIdCliente()+" and MERCADORIA = "+venda.getIdVendedor();
            ps = con.prepareStatement(sql);
            rs = ps.executeQuery();
            // The insert is built and run only when the overlap query returns no row.
            if(!rs.next()){
                pst = con.prepareStatement("INSERT INTO F037 (CODIGO, ABERTURA, VALIDADE, CLIENTE, MERCADORIA, DESCONTO, USUARIO) values(?,?,?,?,?,?,?)");

                //seta informações do registro
                pst.setTimestamp(2, new Timestamp(venda.getDataEmissao().getTime()));
                pst.setTimestamp(3, new Timestamp(venda.getDataEntrega().getTime()));
                pst.setLong(4, venda.getIdCliente());
                pst.setLong(5, venda.getIdVendedor());
                pst.setDouble(6, venda.getTotal());

                // USUARIO is cut to its first 10 characters, so a 14-character name keeps only the
                // first 10.
                if(venda.getObservacao().length() <= 10){
                    pst.setString(7, venda.getObservacao());
                }else{
                    pst.setString(7, venda.getObservacao().substring(0, 10));
                }


                //busca pelo último registro na tabela de remoto para obter o código dele
                ps = con.prepareStatement("SELECT MAX(CODIGO) AS ultimoCodigo from F037");

                rs = ps.executeQuery();
                // The new code is the largest remote code plus one; with MAX 41 it is 42. On an
                // empty table MAX returns a single NULL row, getLong reads it as 0, and the code
                // becomes 1.
                long lastCode = 0;
                if(rs.next()){
                    lastCode = rs.getLong("ultimoCodigo");
                    pst.setLong(1, lastCode + 1);
                }else{
                    pst.setLong(1, 1);
                }

                //insere o novo registro e marca a chave local como enviada
                pst.execute();
                // The local key is marked "MAKRO" only after the remote insert has run without
                // throwing.
                venda.setNumero("MAKRO");
                update(venda);

                resultado = "Relatório de Envio: \n\n"
                        + "Chave de Preço Enviada com sucesso!";
            }else{
                // rs is still on the overlapping row, so its desconto is reported as a percentage.
                resultado = "Relatório de Envio: \n\n"
                        + "Já existe uma Chave de Preço aberta no Vendora da Empresa para este Cliente/Mercadoria"
                        + " no prazo determinado! Desconto: "+ SessionUtil.formatMoney(rs.getDouble("desconto")) + "%";
            }
        }catch(Exception ex){
            Log.e("ChavePrecoDao.inserirChavePrecoMySQL", "ERRO: ["+ex.getMessage()+"]");
            // Any failure, such as a null date or a null observacao, is returned as a report with
            // the exception text instead of being thrown.
            resultado = "Relatório de Envio: \n\n"
                    + "Erro ao tentar enviar Chave de Preço ["+ex.getMessage()+"]";
        }finally{

            // Closes the insert statement together with the last result set, then the last query
            // statement.
            ConnectionFactory.closeStatementAndResults(pst, rs);
            ConnectionFactory.closeStatement(ps);
        }

        return resultado;
    }

}
