/*
 * Stores payment images as Base64 text in the local SQLite table imagem_base64 and reads them back
 * as Payment objects. Columns map as follows: id to code, origem to type, codigo to sequence,
 * base64 to the image, and enviado to the confirmation status. Every read passes its cursor
 * through toList, and insert and update build their column values with toContentValues.
 * findNaoEnviados and setEnviado track which images still have to be sent. One shared instance
 * holds the DatabaseHelper and the Context used for error dialogs.
 */
package com.cyvevel.makrovendas.dao2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyvevel.makrovendas.model.Payment;
import com.cyvevel.makrovendas.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ImagemBase64Dao extends DbContract.ClienteContract {
    private DatabaseHelper dbHelper;
    private static ImagemBase64Dao instance = null;
    private Context context  = null;


    private ImagemBase64Dao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);

        this.context = context;
    }

    /**
     * The instance is built with the context of the first call; later calls return that same
     * object and ignore the context they pass.
     */
    public static ImagemBase64Dao getInstance(Context context) {
        if (instance == null)
            instance = new ImagemBase64Dao(context);
        return instance;
    }

    /**
     * Returns null, not an empty list, when the cursor is null or has no rows. The cursor is
     * closed in the finally block even if mapping throws.
     */
    private List<Payment> toList(Cursor c) {
        List<Payment> lista = null;
        if (c != null) {

            try {
                if (c.moveToFirst()) {
                    lista = new ArrayList();
                    do {
                        int code = c.getInt(c.getColumnIndex("id"));
                        String type = c.getString(c.getColumnIndex("origem"));
                        long sequence = c.getInt(c.getColumnIndex("codigo"));
                        String imageBase64 = c.getString(c.getColumnIndex("base64"));
                        String confirmation = c.getString(c.getColumnIndex("enviado"));

                        Payment payment = new Payment();

                        payment.setCode(code);
                        // valueOf needs the stored text to match an enum constant name exactly;
                        // otherwise it throws IllegalArgumentException, which escapes after the
                        // cursor is closed.
                        payment.setType(Payment.PaymentType.valueOf(type));
                        payment.setSequence(sequence);
                        payment.setImageBase64(imageBase64);
                        payment.setConfirmation(Payment.Response.valueOf(confirmation));

                        lista.add(payment);

                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }
        return lista;
    }

    /**
     * The id column is left out, so insert lets SQLite assign it and update never changes it.
     */
    private ContentValues toContentValues(Payment payment) {

        ContentValues values = new ContentValues();

        values.put("origem", payment.getType().toString());
        values.put("codigo", payment.getSequence());
        values.put("base64", payment.getImageBase64());
        values.put("enviado", payment.getConfirmation().toString());

        return values;
    }

    /**
     * Returns the first matching row. When nothing matches, toList gives null and get(0) throws;
     * the catch turns that into a null result, so null means either no row or a failure.
     */
    public Payment findByOrigemCodigo(Payment.PaymentType origem, long codigo) {
        Payment exem;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            exem = toList(db.rawQuery(" SELECT * FROM imagem_base64 WHERE " +
                    "origem = '"+origem.toString()+"' AND " +
                    "codigo = "+codigo, null)).get(0);

        } catch (Exception e){
            exem = null;
            Log.e("recuperarOrigemCodigo", "Erro buscando imagemBase64: " + e.getMessage());
        } finally {
            db.close();
        }
        return exem;
    }

    /**
     * Rows whose enviado is ERRO or NAO are the ones still to be sent. The method returns null
     * both when there are none and on error.
     */
    public List<Payment> findNaoEnviados() {
        List<Payment> exem = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            exem = toList(db.rawQuery(" SELECT * FROM imagem_base64 WHERE " +
                    "enviado = '"+Payment.Response.ERRO.toString()+"' OR " +
                    "enviado = '"+Payment.Response.NAO.toString()+"'", null));

        } catch (Exception e){
            exem = null;
            Log.e("recuperarNaoEnviados", "Erro buscando imagemBase64: " + e.getMessage());
        } finally {
            db.close();
        }
        return exem;
    }

    public void insert(Payment payment) {

        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();

            db.insert("imagem_base64", null, toContentValues(payment));

        } catch (Exception e) {
            DialogUtil.showError(e,"Erro ao tentar incluir imagemBase64 ID: " + payment.getCode(), context);
        }
    }

    /**
     * Returns true once the statement runs, even when no row has that id, and false only when an
     * exception is caught.
     */
    public boolean setEnviado(int id, Payment.Response enviado) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL(" UPDATE imagem_base64" +
                    " SET enviado = '"+enviado.toString()+"'"+
                    " WHERE id = "+id);
            return true;
        }catch (Exception e){
            Log.e("setFlagImagemEnviada", "Erro setando flag enviado: " + e.getMessage());
            return false;
        } finally {
            db.close();
        }
    }

    /**
     * Values are passed as bound arguments, so the enum text and the number are matched as plain
     * strings.
     */
    public void deleteByOrigemCodigo(Payment.PaymentType origem, long codigo) {

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.delete("imagem_base64", "origem = ? AND codigo = ?",
                    new String[]{origem.toString(), String.valueOf(codigo)});

        } catch (Exception e) {
            Log.e("excluir", e.getMessage());
        }
    }

    /**
     * The row is matched by the payment's code, which holds the id read back by toList.
     */
    public void update(Payment payment) {

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.update("imagem_base64", toContentValues(payment), "id = ?",
                    new String[]{String.valueOf(payment.getCode())});

        } catch (Exception e) {
            DialogUtil.showError(e,"Erro ao tentar alterar imagemBase64 ID: " + payment.getCode(), context);

        }
    }

}
