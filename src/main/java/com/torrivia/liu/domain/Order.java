/*
 * Serializable record holding a list of OrderFlower lines, a WishCard and a Receiveraddress among
 * its fields.
 */
package com.torrivia.liu.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable {
    public String oi;
    public String st;
    public String sd;
    public String sp;

    public ArrayList<OrderFlower> fl;

    /**
     * Non-static inner class: each OrderFlower needs an enclosing Order instance.
     */
    public class OrderFlower implements Serializable {
        public String fd;
        public int ac;
        public String pr;
        public String nm;
        public String li;
        public String op;
        public String co;
    }

    public WishCard hk;
    public String rm;
    public String on;
    /**
     * Primitive doubles, defaulting to 0.0.
     */
    public double sm;
    public double am;

    public String od;
    public String url;
    public Receiveraddress ad;
    public int ct;
}
