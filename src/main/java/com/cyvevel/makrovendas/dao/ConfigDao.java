/*
 * Reads and writes a Refund record by delegating to the context's VendedorDao instance: loading
 * uses buscarVendedorSQLite and saving uses alterar.
 */
package com.cyvevel.makrovendas.dao;

import android.content.Context;

import com.cyvevel.makrovendas.dao2.VendedorDao;
import com.cyvevel.makrovendas.model.Refund;

public class ConfigDao {

    public Refund loadConfig(Context context) {
        VendedorDao dao = VendedorDao.getInstance(context);
        return dao.buscarVendedorSQLite();
    }

    public void saveConfig(Refund refund, Context context) {
        VendedorDao dao = VendedorDao.getInstance(context);
        dao.alterar(refund);
    }
}
