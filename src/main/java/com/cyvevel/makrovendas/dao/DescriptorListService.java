/*
 * Lists every Vendedor row that CidadeDao.findAll returns, with no filter or further processing.
 */
package com.cyvevel.makrovendas.dao;

import android.content.Context;

import com.cyvevel.makrovendas.dao2.CidadeDao;
import com.cyvevel.makrovendas.model.Vendedor;

import java.util.List;

public class DescriptorListService {

    public List<Vendedor> listDescriptors(Context context) {
        CidadeDao dao = CidadeDao.getInstance(context);
        List<Vendedor> descriptors = dao.findAll();
        return descriptors;
    }

}
