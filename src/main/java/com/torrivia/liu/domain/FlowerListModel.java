/*
 * Pairs an rs string with a list of Flower records; both start null.
 */
package com.torrivia.liu.domain;

import java.util.ArrayList;

public class FlowerListModel {
    public String rs;
    public ArrayList<Flower> list;
}
