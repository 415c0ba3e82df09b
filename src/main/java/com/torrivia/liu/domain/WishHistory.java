/*
 * Serializable record of public fields with a list of Receive entries, an inner class.
 */
package com.torrivia.liu.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class WishHistory implements Serializable {
    public String wi;
    public String st;
    /**
     * position and pc are primitive ints, so both read 0 until assigned.
     */
    public int position;
    public String tl;
    public String su;
    public String bi;
    public String im;
    public String bn;
    public String un;
    public String fp;
    public int pc;
    public ArrayList<Receive> cl;

    public String sbn;
    public String sbi;
    public String sci;
    public String sfp;

    public String efp;
    public String ebn;
    public String ebi;


    /**
     * Non-static inner class: each Receive needs an enclosing WishHistory instance to be created.
     */
    public class Receive{
        public String tl;
        public String su;
        public String im;
        public String nm;
        public String ph;
    }
}
