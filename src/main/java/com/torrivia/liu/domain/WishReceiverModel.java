/*
 * Serializable pairing of an rs string with a list of WishReceiver entries.
 */
package com.torrivia.liu.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class WishReceiverModel implements Serializable{
    public String rs;
    public ArrayList<WishReceiver> list;

}
