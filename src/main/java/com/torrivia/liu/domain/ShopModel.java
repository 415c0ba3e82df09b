/*
 * Pairs an rs string with a list of Shop records; both start null.
 */
package com.torrivia.liu.domain;

import java.util.ArrayList;

public class ShopModel {
    public String rs;
    public ArrayList<Shop> list;

}
