/*
 * Serializable record of four Strings and one int, fc, which defaults to 0.
 */
package com.torrivia.liu.domain;

import java.io.Serializable;

public class Shop implements Serializable{
    public String sn;
    public String lv;
    public int fc;
    public String im;
    public String it;
}
