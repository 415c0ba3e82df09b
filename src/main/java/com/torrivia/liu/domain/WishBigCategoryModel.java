/*
 * Pairs rs with a list of BigCategory entries, each holding its own nested list of Category
 * records.
 */
package com.torrivia.liu.domain;

import java.util.ArrayList;

public class WishBigCategoryModel {
    public String rs;
    public ArrayList<BigCategory> list;
    public class BigCategory{
        public String sg;
        public String ci;
        public String cn;
        public String bg;
        public String on;

        public ArrayList<Category> cl;

    }
}
