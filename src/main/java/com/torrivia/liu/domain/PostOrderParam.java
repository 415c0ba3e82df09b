/*
 * Serializable parameter object whose eleven fields are public and also exposed through matching
 * getter and setter pairs.
 */
package com.torrivia.liu.domain;

import java.io.Serializable;

/**
 * Fields are public, so code may bypass the setters; the accessors add no checks, so both paths
 * behave the same.
 */
public class PostOrderParam implements Serializable {
    public String ui;
    public String oi;
    public String fd;
    /**
     * Primitive int, so getCt returns 0 when setCt was never called.
     */
    public int ct;
    public String co;
    public String rm;
    public String sd;
    public String sp;
    /**
     * wc and wn match WishCard's field names, but nothing here converts between the two types.
     */
    public String wc;
    public String wn;
    public String ai;

    /**
     * Explicit no-argument constructor leaves every String field null and ct at 0.
     */
    public PostOrderParam() {
    }

    public String getUi() {
        return ui;
    }

    public void setUi(String ui) {
        this.ui = ui;
    }

    public String getOi() {
        return oi;
    }

    public void setOi(String oi) {
        this.oi = oi;
    }

    public String getFd() {
        return fd;
    }

    public void setFd(String fd) {
        this.fd = fd;
    }

    public int getCt() {
        return ct;
    }

    public void setCt(int ct) {
        this.ct = ct;
    }

    public String getCo() {
        return co;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public String getRm() {
        return rm;
    }

    public void setRm(String rm) {
        this.rm = rm;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public String getSp() {
        return sp;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }

    public String getWc() {
        return wc;
    }

    public void setWc(String wc) {
        this.wc = wc;
    }

    public String getWn() {
        return wn;
    }

    public void setWn(String wn) {
        this.wn = wn;
    }

    public String getAi() {
        return ai;
    }

    public void setAi(String ai) {
        this.ai = ai;
    }
}
