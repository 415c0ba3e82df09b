/*
 * Pairs an rs string with a list of Wish entries; both start null.
 */
package com.torrivia.liu.domain;

import java.util.ArrayList;

public class WishModel {
    public String rs;
    public ArrayList<Wish> list;
}
