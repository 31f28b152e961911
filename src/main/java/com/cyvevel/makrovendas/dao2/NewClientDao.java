/*
 * Reads and writes new-client records in the local cliente_novo table, with Pedido as the row
 * object. readCursor turns query rows into Pedido objects and closes the cursor. toContentValues
 * does the reverse for insert and update. The find, insert and delete methods take a database
 * reference from the shared DatabaseHelper and close it in a finally block, which the helper's
 * reference counting allows across threads. Errors are caught, shown through DialogUtil with the
 * stored context and not rethrown, so callers get a default result instead of an exception.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvevel.makrovendas.model.Pedido;
import com.cyvevel.makrovendas.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the cliente_novo table. Rows are carried as Pedido objects, with id_cliente held in the
 * idCliente field.
 */
public class NewClientDao {

    /**
     * Created on the first getInstance call; Context arguments in later calls are ignored, so
     * dialogs always use the first context.
     */
    private static NewClientDao instance;

    private DatabaseHelper dbHelper;

    /**
     * Used only to show error dialogs.
     */
    Context context = null;

    private NewClientDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    public static NewClientDao getInstance(Context context) {
        if (instance == null) {
            instance = new NewClientDao(context);
        }
        return instance;
    }

    /**
     * Returns an empty list for a null or empty cursor, and the finally block closes the cursor
     * even when a column read throws.
     */
    private List<Pedido> readCursor(Cursor cursor) {

        List<Pedido> pedido = new ArrayList<Pedido>();

        if (cursor != null) {
            try {

                if (cursor.moveToFirst()) {
                    do {


                        int id_cliente_f                = cursor.getInt(cursor.getColumnIndex("id_cliente"));
                        String nome_fantasia            = cursor.getString(cursor.getColumnIndex("nome_fantasia"));
                        // Any positive value counts as sent; a NULL reads as 0 and so as not sent.
                        boolean enviado                 = cursor.getInt(cursor.getColumnIndex("enviado")) > 0;
                        String bairro_f                 = cursor.getString(cursor.getColumnIndex("bairro"));
                        String cidade_f                 = cursor.getString(cursor.getColumnIndex("cidade"));
                        String compl_endereco           = cursor.getString(cursor.getColumnIndex("compl_endereco"));
                        String cnpj_f                   = cursor.getString(cursor.getColumnIndex("cnpj"));
                        String cpf                      = cursor.getString(cursor.getColumnIndex("cpf"));
                        String identidade_f             = cursor.getString(cursor.getColumnIndex("identidade"));
                        String inscricao_f              = cursor.getString(cursor.getColumnIndex("inscricao"));
                        // NULL coordinates read back as 0.0, not null, because getDouble returns 0
                        // for NULL.
                        Double latitude                 = cursor.getDouble(cursor.getColumnIndex("latitude"));
                        String logradouro_f             = cursor.getString(cursor.getColumnIndex("logradouro"));
                        String cep_f                    = cursor.getString(cursor.getColumnIndex("cep"));
                        Double longitude_f              = cursor.getDouble(cursor.getColumnIndex("longitude"));
                        // A NULL number reads as 0 and becomes the string "0" below;
                        // toContentValues parses it back with Integer.valueOf.
                        int num_endereco                = cursor.getInt(cursor.getColumnIndex("num_endereco"));
                        String pessoa_f                 = cursor.getString(cursor.getColumnIndex("pessoa"));
                        String razao_f                  = cursor.getString(cursor.getColumnIndex("razao"));
                        String tel_1                    = cursor.getString(cursor.getColumnIndex("tel_1"));
                        String tel_2                    = cursor.getString(cursor.getColumnIndex("tel_2"));
                        String email_f                  = cursor.getString(cursor.getColumnIndex("email"));
                        String seg_area                 = cursor.getString(cursor.getColumnIndex("seg_area"));
                        String uf                       = cursor.getString(cursor.getColumnIndex("uf"));

                        Pedido newCliente = new Pedido();
                        // id_cliente goes into idCliente, and update reads it back from there
                        // to build its WHERE clause.
                        newCliente.setIdCliente         (id_cliente_f);
                        newCliente.setNomeFantasia      (nome_fantasia);
                        newCliente.setEnviado           (enviado);
                        newCliente.setBairro            (bairro_f);
                        newCliente.setCidade            (cidade_f);
                        newCliente.setComplemento       (compl_endereco);
                        newCliente.setCnpj              (cnpj_f);
                        newCliente.setCpf               (cpf);
                        newCliente.setIdentidade        (identidade_f);
                        newCliente.setInscricao         (inscricao_f);
                        newCliente.setLatitude          (latitude);
                        newCliente.setEndereco          (logradouro_f);
                        newCliente.setCep               (cep_f);
                        newCliente.setLongitude         (longitude_f);
                        newCliente.setNumero           (String.valueOf(num_endereco));
                        newCliente.setPessoa            (pessoa_f);
                        // razao travels in the nome field and nome_fantasia in nomeFantasia;
                        // toContentValues uses the same pairing.
                        newCliente.setNome              (razao_f);
                        newCliente.setTelefone          (tel_1);
                        newCliente.setCelular           (tel_2);
                        newCliente.setEmail             (email_f);
                        newCliente.setSegmento          (seg_area);
                        newCliente.setUf                (uf);

                        pedido.add(newCliente);

                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return pedido;
    }

    /**
     * id_cliente is not put here, so insert lets SQLite assign the key and update never changes a
     * row's key.
     */
    private ContentValues toContentValues(Pedido pedido) {
        ContentValues result = new ContentValues();

        result.put ("enviado"            , pedido.getEnviado());
        result.put ("bairro"             , pedido.getBairro());
        result.put ("cidade"             , pedido.getCidade());
        result.put ("compl_endereco"     , pedido.getComplemento());
        result.put ("cnpj"               , pedido.getCnpj());
        result.put ("cpf"                , pedido.getCpf());
        result.put ("identidade"         , pedido.getIdentidade());
        result.put ("inscricao"          , pedido.getInscricao());
        result.put ("latitude"           , pedido.getLatitude());
        result.put ("logradouro"         , pedido.getEndereco());
        result.put ("cep"                , pedido.getCep());
        result.put ("longitude"          , pedido.getLongitude());
        result.put ("nome_fantasia"      , pedido.getNomeFantasia());
        // Integer.valueOf throws NumberFormatException when the number is null or not a plain
        // integer, such as "12A". Insert or update then shows the error and writes nothing.
        result.put ("num_endereco"       , Integer.valueOf(pedido.getNumero()));
        result.put ("pessoa"             , pedido.getPessoa());
        result.put ("razao"              , pedido.getNome());
        result.put ("tel_1"              , pedido.getTelefone());
        result.put ("tel_2"              , pedido.getCelular());
        result.put ("email"              , pedido.getEmail());
        result.put ("seg_area"           , pedido.getSegmento());
        result.put ("uf"                 , pedido.getUf());

        return result;
    }

    /**
     * The id is an int, so concatenating it into the SQL adds only digits. When no row matches,
     * list.get(0) throws, the error dialog appears and a blank Pedido comes back, so a miss does
     * not show up as null.
     */
    public Pedido findById(int id_cliente_f) {
        SQLiteDatabase db = null;

        Pedido pedido = new Pedido();
        List<Pedido> list;

        try {
            // Reads also use the writable getter; each call takes one reference, which the finally
            // block gives back.
            db = dbHelper.getWritableDatabase();

            String selectQuery = "SELECT * FROM cliente_novo WHERE id_cliente = " + id_cliente_f;

            Cursor cursor = db.rawQuery(selectQuery, null);

            list = readCursor(cursor);

            pedido = list.get(0);

        } catch (Exception e) {
            DialogUtil.showError(e, "Erro ao tentar recuperar cliente ID: "+ id_cliente_f, context);
        } finally {
            db.close();
        }

        return pedido;
    }


    public List<Pedido> findAll() {

        // Stays null if the query fails, so callers get null on error but an empty list when the
        // table is simply empty.
        List<Pedido> list = null;

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            String selectAll = "SELECT * FROM cliente_novo";
            Cursor cursor = db.rawQuery(selectAll, null);

            list = readCursor(cursor);
        } catch (Exception e) {
            DialogUtil.showError(e, "Erro ao recuperar todos os clientes", context);
        } finally {
            db.close();
        }

        return list;
    }

    /**
     * Matches the name anywhere in nome_fantasia and binds it as an argument; % and _ in the input
     * act as LIKE wildcards, and a null name searches for the text "null". Returns an empty list
     * on error.
     */
    public List<Pedido> findByName(String nomeFantasia) {

        SQLiteDatabase db = null;
        List<Pedido> pedido = new ArrayList<>();

        try {
            db = dbHelper.getWritableDatabase();

            String selectQuery = "SELECT * FROM cliente_novo WHERE nome_fantasia LIKE ?";
            String[] args = { "%" + nomeFantasia + "%" };

            Cursor cursor = db.rawQuery(selectQuery, args);

            pedido = readCursor(cursor);

        } catch (Exception e) {
            DialogUtil.showError(e, "Erro ao tentar recuperar clientes por nome: " + nomeFantasia, context);
        } finally {
            db.close();
        }

        return pedido;
    }

    public void insert(Pedido pedido) {

        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            // SQLiteDatabase.insert reports failures such as constraint errors by returning -1
            // rather than throwing. That result is not checked, so such failures reach neither the
            // catch nor the caller.
            db.insert("cliente_novo", null, toContentValues(pedido));
        } catch (Exception e) {
            DialogUtil.showError(e, "Erro ao incluir Novo Cliente no banco", context);
        } finally {
            db.close();
        }
    }

    public void deleteById(int id_cliente_f) {

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            String whereClause = "id_cliente = ?";
            String[] args = { String.valueOf(id_cliente_f) };

            // Deleting an id with no row changes nothing and raises no error.
            db.delete("cliente_novo", whereClause, args);
        } catch (Exception e) {
            DialogUtil.showError(e, "Erro ao tentar excluir cliente id = " + id_cliente_f, context);
        } finally {
            db.close();
        }
    }

    /**
     * Overwrites every mapped column of the row whose id_cliente equals getIdCliente(). An id
     * with no row updates nothing.
     */
    public void update(Pedido pedido) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues contentValues = toContentValues(pedido);

            String where = "id_cliente = ?";

            String[] whereArguments = { String.valueOf(pedido.getIdCliente()) };

            // The count of changed rows is not checked, so an id with no row goes unnoticed.
            db.update("cliente_novo", contentValues, where, whereArguments);

        } catch (Exception e) {
            DialogUtil.showError(e, "Erro ao tentar alterar cliente. ID: " + pedido.getIdCliente(), context);
        }
    }
}
