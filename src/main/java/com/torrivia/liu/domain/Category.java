/*
 * Plain record of six public String fields, held in lists by several model classes.
 */
package com.torrivia.liu.domain;

public class Category {
    public String sg;
    public String ci;
    public String cn;
    public String bg;
    public String ds;
    public String pt;
}
