/*
 * Looks up a Contact by integer code through RotaDao.findByCode. Any exception, from getting the
 * DAO or from the lookup, is swallowed, and callers get null.
 */
package com.cyvevel.makrovendas.dao;

import android.content.Context;

import com.cyvevel.makrovendas.dao2.RotaDao;
import com.cyvevel.makrovendas.model.Contact;

public class ItemDao {

    public Contact findById(int id, Context context) {
        Contact rota = null;

        try {
            RotaDao dao = RotaDao.getInstance(context);
            rota = dao.findByCode(id);
        } catch (Exception ignored) {
        }

        return rota;
    }

}
