/*
 * Serializable pairing of an rs string with a list of Wish entries.
 */
package com.torrivia.liu.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeWishModel implements Serializable {
    public String rs;
    public ArrayList<Wish> list;
}
