/*
 * Pairs an rs string with a list of Order records; both start null.
 */
package com.torrivia.liu.domain;

import java.util.ArrayList;

public class OrderListModel {
    public String rs;
    public ArrayList<Order> list;
}
