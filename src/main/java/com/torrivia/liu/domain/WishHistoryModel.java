/*
 * Pairs an rs string with a list of WishHistory records; both start null.
 */
package com.torrivia.liu.domain;

import java.util.ArrayList;

public class WishHistoryModel {
    public String rs;
    public ArrayList<WishHistory> list;
}
