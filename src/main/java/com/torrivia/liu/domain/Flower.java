/*
 * Serializable record of public fields with nested lists of color entries and FlowerComment
 * entries.
 */
package com.torrivia.liu.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class Flower implements Serializable {

    public String nm;
    public String ns;
    public String hd;
    public String li;
    public String sc;
    public String fc;
    public String it;
    public String ie;
    public String iw;
    public String ih;
    public String ip;
    public String st;
    public String si;
    public String fd;
    public String pr;
    /**
     * Primitive int, so pt reads 0 until assigned.
     */
    public int pt;

    public String op;


    public String wt;
    public ArrayList<ColorType> co;
    public String ar;
    public String mt;
    public String ass;
    /**
     * sm is a double defaulting to 0.0.
     */
    public double sm;

    public int pc;
    public ArrayList<FlowerComment> cm;
    public String dt;
    /**
     * Non-static inner class: each ColorType needs an enclosing Flower instance to be created.
     */
    public class ColorType implements Serializable{
        public String price;
        public String stock;
        public String img;
        public String name;

    }


}
