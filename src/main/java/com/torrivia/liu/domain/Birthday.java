/*
 * Serializable record of public fields, read and written directly with no accessors.
 */
package com.torrivia.liu.domain;

import java.io.Serializable;

public class Birthday implements Serializable{

    public String bi;
    public String ph;
    public String nm;
    /**
     * Boxed Long, so bd can be null, unlike a primitive long.
     */
    public Long bd;
    public String sex;
    public String ct;
    public String bt;
    public String lt;
    public String rk;
    public String rm;
    public String bn;
    public String ad;
}
