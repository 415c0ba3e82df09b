/*
 * Holds rs, the same six String fields Category has, plus a list of Wish entries.
 */
package com.torrivia.liu.domain;

import java.util.List;

public class CategoryWishModel {
    public String rs;
    public String ci;
    public String ds;
    public String cn;
    public String bg;
    public String pt;
    public String sg;

    public List<Wish> list;
}
