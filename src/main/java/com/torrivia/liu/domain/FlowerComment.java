/*
 * Serializable record of public fields, mostly Strings, listed by Flower and
 * FlowerCommentListModel.
 */
package com.torrivia.liu.domain;

import java.io.Serializable;

public class FlowerComment implements Serializable {

    public String ct;
    public String ad;
    public String lv;
    public String un;
    public String hi;
    public String rt;
    public String ui;
    public String co;
    public String at;
    public String ig;
    public String ac;
    /**
     * rc and pc are primitive ints, so both read 0 until assigned.
     */
    public int rc;
    public int pc;
    public String fd;
    public String im;
}
