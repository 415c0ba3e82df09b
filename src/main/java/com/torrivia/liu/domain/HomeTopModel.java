/*
 * Holds private rs and list fields reachable only through accessors, with a nested ListEntity type
 * built the same way.
 */
package com.torrivia.liu.domain;

import java.util.List;

public class HomeTopModel {

    private String rs;
    /**
     * Starts null; getList returns this same reference, so callers that modify the returned list
     * change this model's contents.
     */
    private List<ListEntity> list;

    public void setRs(String rs) {
        this.rs = rs;
    }

    /**
     * Stores the caller's list without copying, so later changes to it show through getList.
     */
    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /**
     * Returns null until setRs runs.
     */
    public String getRs() {
        return rs;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Non-static inner class: each ListEntity needs an enclosing HomeTopModel instance to be
     * constructed.
     */
    public class ListEntity {
        private String pt;
        private String sg;

        private String bg;
        private String ty;
        private String ci;
        private String cn;
        private String url;
        /**
         * Primitive int, so getOn returns 0 until setOn is called.
         */
        private int on;

        public void setPt(String pt) {
            this.pt = pt;
        }

        public void setSg(String sg) {
            this.sg = sg;
        }


        public void setBg(String bg) {
            this.bg = bg;
        }

        public void setTy(String ty) {
            this.ty = ty;
        }

        public void setCi(String ci) {
            this.ci = ci;
        }

        public void setCn(String cn) {
            this.cn = cn;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setOn(int on) {
            this.on = on;
        }

        public String getPt() {
            return pt;
        }

        public String getSg() {
            return sg;
        }


        public String getBg() {
            return bg;
        }

        public String getTy() {
            return ty;
        }

        public String getCi() {
            return ci;
        }

        public String getCn() {
            return cn;
        }

        public String getUrl() {
            return url;
        }

        public int getOn() {
            return on;
        }

    }
}
