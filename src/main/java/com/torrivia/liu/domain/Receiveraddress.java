/*
 * Serializable record of five Strings: AddrInfo's four fields plus ai.
 */
package com.torrivia.liu.domain;

import java.io.Serializable;

public class Receiveraddress implements Serializable{
    public String ai;
    public String rd;
    public String rq;
    public String rn;
    public String rp;
}
