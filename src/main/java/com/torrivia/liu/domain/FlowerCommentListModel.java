/*
 * Pairs an rs string with a list of FlowerComment entries; both start null.
 */
package com.torrivia.liu.domain;

import java.util.ArrayList;

public class FlowerCommentListModel {
    public String rs;
    public ArrayList<FlowerComment> list;
}
