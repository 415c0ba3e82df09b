/*
 * Plain holder for four public String fields, all null until assigned.
 */
package com.torrivia.liu.domain;

public class AddrInfo {
    public String rd;
    public String rq;
    public String rn;
    public String rp;
}
