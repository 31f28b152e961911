/*
 * Queries products through MercadoriaDao.findWhere by passing it SQL fragments: filters on
 * cod_classe, cod_mercadoria or a descricao substring, each followed by ORDER BY text from the
 * caller. Single quotes in search text are doubled before they go into the LIKE literal.
 * String.valueOf turns a null search into the text null.
 */
package com.cyvevel.makrovendas.dao;

import android.content.Context;

import com.cyvevel.makrovendas.dao2.MercadoriaDao;
import com.cyvevel.makrovendas.model.Product;

import java.util.List;

public class ProductService {

    public List<Product> listProductsByClass(int id, String orderBy, Context context) {
        MercadoriaDao dao = MercadoriaDao.getInstance(context);
        List<Product> lista = dao.findWhere("WHERE cod_classe = "+id+" ORDER BY "+orderBy);
        return lista;
    }

    public List<Product> listProductsOrdered(String orderBy, Context context) {
        MercadoriaDao dao = MercadoriaDao.getInstance(context);
        List<Product> lista = dao.findWhere("ORDER BY "+orderBy);
        return lista;
    }

    /**
     * Returns the first matching row, or null when the DAO yields no list. orderBy only sorts rows
     * that share the same cod_mercadoria.
     */
    public Product findProductById(long id, String orderBy, Context context) {
        Product entry = null;
        MercadoriaDao dao = MercadoriaDao.getInstance(context);
        List<Product> lista = dao.findWhere("where cod_mercadoria = "+id+" ORDER BY "+orderBy);
        if (lista != null) {
            entry = lista.get(0);
        }
        return entry;
    }

    public List<Product> searchProducts(String description, String orderBy, Context context) {
        MercadoriaDao dao = MercadoriaDao.getInstance(context);
        // single quotes are doubled so the text stays inside the SQL literal
        List<Product> list = dao.findWhere(" WHERE descricao LIKE '%"+String.valueOf(description).replace("'", "''")+"%' ORDER BY "+orderBy);
        return list;
    }

    /**
     * Both conditions must hold: the product belongs to class id, and its descricao contains the
     * search text.
     */
    public List<Product> searchProductsByClass(int id, String description, String orderBy, Context context) {
        MercadoriaDao dao = MercadoriaDao.getInstance(context);
        List<Product> lista = dao.findWhere(" WHERE cod_classe = "+id+" and descricao LIKE '%"+String.valueOf(description).replace("'", "''")+"%' ORDER BY "+orderBy);
        return lista;
    }

}
