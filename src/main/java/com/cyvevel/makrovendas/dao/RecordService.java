/*
 * Passes Pedido records straight to NewClientDao for listing all, searching by name, inserting,
 * updating, deleting and finding by int id. Each call gets the DAO from the given Context and adds
 * no checks of its own, so null and missing-row handling is whatever the DAO does.
 */
package com.cyvevel.makrovendas.dao;

import android.content.Context;

import com.cyvevel.makrovendas.dao2.NewClientDao;
import com.cyvevel.makrovendas.model.Pedido;

import java.util.List;

public class RecordService {

    public List<Pedido> listRecords(Context context) {
        NewClientDao dao = NewClientDao.getInstance(context);
        List<Pedido> recordList = dao.findAll();
        return recordList;
    }

    public List<Pedido> searchRecords(String company, Context context) {
        NewClientDao dao = NewClientDao.getInstance(context);
        List<Pedido> recordList = dao.findByName(company);
        return recordList;
    }

    public void saveRecord(Pedido record, Context context) {
        NewClientDao dao = NewClientDao.getInstance(context);
        dao.insert(record);
    }

    public void updateRecord(Pedido record, Context context) {
        NewClientDao dao = NewClientDao.getInstance(context);
        dao.update(record);
    }

    public void deleteRecordById(int id, Context context) {
        NewClientDao dao = NewClientDao.getInstance(context);
        dao.deleteById(id);
    }

    public Pedido findRecordById(int id, Context context) {
        NewClientDao dao = NewClientDao.getInstance(context);
        return dao.findById(id);
    }

}
