/*
 * Pairs an rs string with a list of Hot entries, an inner class whose only behavior is a boolean
 * flag accessor pair.
 */
package com.torrivia.liu.domain;

import java.util.ArrayList;

public class HomePopularModel_old {
    public String rs;
    public ArrayList<Hot> list;
    /**
     * Non-static inner class, so each Hot instance needs an enclosing HomePopularModel_old to be
     * created.
     */
    public class Hot{
        public String tl;
        public String bi;
        public String sn;
        public String in;
        public String is;
        public String ih;
        public String bn;
        public String wt;
        public String fp;

        public String cc;
        public String fc;
        public String pc;
        public String at;
        public String md;
        public String sc;

        public boolean open;//是否打开

        public boolean isOpen() {
            return open;
        }
        public void setOpen(boolean isOpen) {
            open = isOpen;

        }

    }
}
