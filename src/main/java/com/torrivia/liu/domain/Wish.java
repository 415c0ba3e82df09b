/*
 * Serializable record of public fields shared by HomeWishModel, WishModel, CategoryWishModel and
 * ClassicsCategory.
 */
package com.torrivia.liu.domain;

import java.io.Serializable;

public class Wish implements Serializable {

    public String tl;
    public String bi;
    public String sn;
    public String in;
    public String is;
    public String ih;
    public String im;
    public String bn;
    public String wt;
    public String fp;
    /**
     * cc, fc, pc and sc are primitive ints, so each reads 0 until set.
     */
    public int cc;
    public int fc;
    public int pc;
    public int sc;

    public String at;

    public String md;
    public String ci;
    public String cn;

    public String it;
    public String ia;
    public int itl;
}
