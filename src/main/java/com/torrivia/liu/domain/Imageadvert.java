/*
 * Plain record of seven public String fields, all null until assigned.
 */
package com.torrivia.liu.domain;

public class Imageadvert {
    public String ai;
    public String pn;
    public String im;
    public String pv;
    public String ct;
    public String ot;
    public String ou;
}
