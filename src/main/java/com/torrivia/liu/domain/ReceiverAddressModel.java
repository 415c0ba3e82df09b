/*
 * Pairs an rs string with a list of Receiveraddress entries; both start null.
 */
package com.torrivia.liu.domain;

import java.util.ArrayList;

public class ReceiverAddressModel {
    public String rs;
    public ArrayList<Receiveraddress> list;
}
