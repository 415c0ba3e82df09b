/*
 * Serializable record with all of Birthday's fields plus age, bddesc, py, fir and flag fields.
 */
package com.torrivia.liu.domain;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class WishReceiver implements Serializable {
    public int age;
    public String bddesc;

    public String bi;
    @Id
    public String ph;
    public String nm;
    public Long bd;
    public String sex;
    public String ct;
    public String bt;
    public String lt;
    public String bn;
    public String rm;
    public String rk;
    public String ad;


    public String py;
    public String fir;
    public boolean isTag = false;
    public boolean isClose = false;
    public boolean isSelected = false;

    /**
     * Starts at 1000; age starts at 0.
     */
    public int countdown = 1000;
}
