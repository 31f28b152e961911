/*
 * Keeps the company's settings in the local SQLite table empresa as a single Empresa object.
 * loadFromMySql reads the first row of f007 combined with f001 on the server, and also copies the
 * CNPJ and numero_vendas_para_palm into the static fields cnpj and numeroVendasPalm. insert writes
 * an Empresa through toContentValues, and loadLocal reads the first stored row back through
 * readCursor. Many settings travel in Empresa fields whose names differ from the column, so the
 * three mappings (server to Empresa, Empresa to row, row to Empresa) must be changed together.
 * insert and clearTable report errors in a dialog on the stored Context, while the read methods
 * only log.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.model.Empresa;
import com.cyvevel.makrovendas.util.DialogUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class EmpresaDao extends DbContract.JustificativaContract {

    public final String logTag = "EmpresaDao.";

    private static EmpresaDao instance;

    private Context context = null;

    /**
     * Written in this class only by loadFromMySql, and only when the server returns a row;
     * loadLocal leaves them unchanged.
     */
    public static String cnpj = "";
    public static int numeroVendasPalm = 0;

    private DatabaseHelper dbHelper;

    private EmpresaDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards, so the Context
     * passed first is the one kept for dialogs.
     */
    public static EmpresaDao getInstance(Context context) {
        if (instance == null) {
            instance = new EmpresaDao(context);
        }
        return instance;
    }

    /**
     * Reads only the first row, returns null for a null or empty cursor, and closes the cursor.
     * Each column must go to the same Empresa field that toContentValues takes it from: for
     * example senha_email to bairro, servidor_smtp to cidade, smtp_porta to codigoCidade and
     * numero_vendas_para_palm to codigoEmpresa.
     */
    private Empresa readCursor(Cursor cursor) {
        Empresa result = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {

                    String bloquearDescontosPf = cursor.getString(cursor.getColumnIndex("bloquear_desconto_pf"));
                    String bloquearVendasClienteDevedor = cursor.getString(cursor.getColumnIndex("bloquear_vendas_cliente_devedor"));
                    String bloquearVendasClienteBloqueado = cursor.getString(cursor.getColumnIndex("bloquear_vendas_cliente_bloqueado"));
                    String bloquearVendasSemEstoque = cursor.getString(cursor.getColumnIndex("bloquer_vendas_sem_estoque"));
                    String nomeFantasia = cursor.getString(cursor.getColumnIndex("nome_fantasia"));
                    String cnpj = cursor.getString(cursor.getColumnIndex("cnpj"));
                    String razao = cursor.getString(cursor.getColumnIndex("razao"));
                    String email = cursor.getString(cursor.getColumnIndex("email"));
                    String senhaEmail = cursor.getString(cursor.getColumnIndex("senha_email"));
                    String servidorSmtp = cursor.getString(cursor.getColumnIndex("servidor_smtp"));
                    int smtpPorta = cursor.getInt(cursor.getColumnIndex("smtp_porta"));
                    Double percentualAcrescimo = cursor.getDouble(cursor.getColumnIndex("perc_acrescimo_pf"));
                    String tipoAcrescimo = cursor.getString(cursor.getColumnIndex("tipo_acrescimo"));
                    int numeroMaximoVendasPalm = cursor.getInt(cursor.getColumnIndex("numero_vendas_para_palm"));
                    String validarLimiteCliente = cursor.getString(cursor.getColumnIndex("validar_limite_cliente"));
                    String somarDescontosProdutos = cursor.getString(cursor.getColumnIndex("somar_desc_palm"));
                    String validarGps = cursor.getString(cursor.getColumnIndex("validar_gps_palm"));
                    String enviarEmailVendas = cursor.getString(cursor.getColumnIndex("enviar_email_vendas_palm"));

                    result = new Empresa();
                    result.setDiasBloqueio(bloquearDescontosPf);
                    result.setObservacao(bloquearVendasClienteDevedor);
                    result.setTelefone(bloquearVendasClienteBloqueado);
                    result.setUf(bloquearVendasSemEstoque);
                    result.setCnpj(cnpj);
                    result.setNomeFantasia(nomeFantasia);
                    result.setRazaoSocial(razao);
                    result.setEmail(email);
                    result.setBairro(senhaEmail);
                    result.setCidade(servidorSmtp);
                    result.setCodigoCidade(smtpPorta);
                    result.setPercentualAcrescimo(percentualAcrescimo);
                    result.setVendedorAlteraPlano(tipoAcrescimo);
                    result.setCodigoEmpresa(numeroMaximoVendasPalm);
                    result.setCep(validarLimiteCliente);
                    result.setSomarDescontos(somarDescontosProdutos);
                    result.setComplemento(validarGps);
                    result.setContato(enviarEmailVendas);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Inverse of readCursor, column for column, including the bloquer_vendas_sem_estoque spelling
     * that both sides use. A mismatch in either would make a stored setting come back in another
     * field or not at all.
     */
    private ContentValues toContentValues(Empresa item) {
        ContentValues values = new ContentValues();

        values.put("bloquear_desconto_pf", item.getDiasBloqueio());
        values.put("bloquear_vendas_cliente_devedor", item.getObservacao());
        values.put("bloquear_vendas_cliente_bloqueado", item.getTelefone());
        values.put("bloquer_vendas_sem_estoque", item.getUf());
        values.put("cnpj", item.getCnpj());
        values.put("nome_fantasia", item.getNomeFantasia());
        values.put("razao", item.getRazaoSocial());
        values.put("email", item.getEmail());
        values.put("senha_email", item.getBairro());
        values.put("servidor_smtp", item.getCidade());
        values.put("smtp_porta", item.getCodigoCidade());
        values.put("perc_acrescimo_pf", item.getPercentualAcrescimo());
        values.put("tipo_acrescimo", item.getVendedorAlteraPlano());
        values.put("numero_vendas_para_palm", item.getCodigoEmpresa());
        values.put("validar_limite_cliente", item.getCep());
        values.put("somar_desc_palm", item.getSomarDescontos());
        values.put("validar_gps_palm", item.getComplemento());
        values.put("enviar_email_vendas_palm", item.getContato());

        return values;
    }

    /**
     * Returns the first row of empresa, or null when the table is empty or the read fails. An
     * error is logged, not shown.
     */
    public Empresa loadLocal() {
        SQLiteDatabase db = null;
        Empresa empresa = null;
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "SELECT * FROM empresa";
            Cursor c = db.rawQuery(sql, null);
            empresa = readCursor(c);
        } catch (Exception e) {
            Log.e("recuperarEmpresa", "Erro: " + e.getMessage());
        } finally {
            if (db != null) db.close();
        }
        return empresa;
    }

    public Empresa loadFromMySql(Connection connection) {
        PreparedStatement pstm = null;
        ResultSet rset = null;
        Empresa retorno = null;
        // f007 and f001 are listed with no join condition, so every pairing of their rows is
        // returned and only the first is used below.
        String sql = " SELECT " +
                " f07.bloquear_vendas_cliente_devedor, \n" +
                " f07.bloquear_venda_cliente_palm, \n" +
                " f07.bloquear_vendas_sem_estoque, \n" +
                " f07.perc_acrescimo_pf, \n" +
                " f07.numero_vendas_para_palm, \n" +
                " f01.fantasia, \n" +
                " f01.empresa,\n" +
                " f01.email,\n" +
                " f01.senha_email,\n" +
                " f01.servidor_smtp,\n" +
                " f01.smtp_porta,\n" +
                " f01.cgc,\n" +
                " f07.validar_limite_cliente_palm,\n" +
                " f07.somar_descontos_palm,\n" +
                " f07.dias_bloqueio,\n" +
                " f07.vendedor_altera_plano_palm, \n" +
                " f07.validar_gps_palm, \n" +
                " f07.enviar_email_vendas_palm \n" +
                " FROM f007 f07, f001 f01;";

        try {

            pstm = connection.prepareStatement(sql);
            rset = pstm.executeQuery();

            // Only the first row is read. With no rows the method returns null and the static
            // fields keep their previous values.
            if (rset.next()) {

                retorno = new Empresa();

                // dias_bloqueio is an integer on the server but a String in Empresa, so 30 becomes
                // "30", and an SQL NULL reads as 0 and becomes "0". Through toContentValues it is
                // stored locally in bloquear_desconto_pf.
                retorno.setDiasBloqueio(rset.getInt("dias_bloqueio") + "");
                retorno.setObservacao(rset.getString("bloquear_vendas_cliente_devedor"));
                // The server column bloquear_venda_cliente_palm arrives in telefone, which
                // toContentValues stores as bloquear_vendas_cliente_bloqueado.
                retorno.setTelefone(rset.getString("bloquear_venda_cliente_palm"));
                retorno.setUf(rset.getString("bloquear_vendas_sem_estoque"));
                retorno.setVendedorAlteraPlano(rset.getString("vendedor_altera_plano_palm"));
                retorno.setPercentualAcrescimo(rset.getDouble("perc_acrescimo_pf"));
                retorno.setNomeFantasia(rset.getString("fantasia"));
                retorno.setRazaoSocial(rset.getString("empresa"));
                retorno.setEmail(rset.getString("email"));
                retorno.setBairro(rset.getString("senha_email"));
                retorno.setCidade(rset.getString("servidor_smtp"));
                retorno.setCodigoCidade(rset.getInt("smtp_porta"));
                retorno.setCnpj(rset.getString("cgc"));
                // The static cnpj is updated as soon as this column is read, before the remaining
                // columns.
                cnpj = retorno.getCnpj();
                retorno.setCep(rset.getString("validar_limite_cliente_palm"));
                retorno.setCodigoEmpresa(rset.getInt("numero_vendas_para_palm"));
                retorno.setSomarDescontos(rset.getString("somar_descontos_palm"));
                retorno.setComplemento(rset.getString("validar_gps_palm"));
                retorno.setContato(rset.getString("enviar_email_vendas_palm"));
                // numeroVendasPalm gets the same number stored in codigoEmpresa, the
                // numero_vendas_para_palm column.
                numeroVendasPalm = retorno.getCodigoEmpresa();
            }

        } catch (SQLException e) {
            // Only SQLException is caught here. Any other exception reaches the caller after
            // finally closes the statement and result set.
            Log.e("buscarEmpresaMySQL", e.getMessage());
        } finally {
            ConnectionFactory.closeStatementAndResults(pstm, rset);
        }

        return retorno;
    }

    /**
     * Adds one row without clearing the table first. Since loadLocal uses only the first row
     * returned, a new row does not replace an earlier one unless clearTable runs before. A failure
     * is shown in a dialog.
     */
    public void insert(Empresa item) {
        try {
            dbHelper.getWritableDatabase().insert("empresa", null,  toContentValues(item));
        } catch(Exception e) {
            DialogUtil.showError(e,"Erro ao tentar incluir a EMPRESA no banco", context);
        }
    }

    /**
     * Deletes every row of empresa. A failure is shown in a dialog built with the Context given to
     * getInstance.
     */
    public void clearTable(){
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM empresa");
        }catch (Exception e){
            DialogUtil.showError(e,"Erro ao tentar limpar tabela empresa", context);
        }finally {
            db.close();
        }
    }
}
