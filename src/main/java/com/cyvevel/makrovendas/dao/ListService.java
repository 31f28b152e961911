/*
 * Returns the Setor entries from ClasseDao.findAll unchanged, getting the DAO from the given
 * Context on every call.
 */
package com.cyvevel.makrovendas.dao;

import android.content.Context;

import com.cyvevel.makrovendas.dao2.ClasseDao;
import com.cyvevel.makrovendas.model.Setor;

import java.util.List;

public class ListService {

    public List<Setor> listEntries(Context context) {
        ClasseDao dao = ClasseDao.getInstance(context);
        List<Setor> entries = dao.findAll();
        return entries;
    }

}
