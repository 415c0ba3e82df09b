/*
 * Pairs an rs string with a list of Category records; unlike CategoryModel, not Serializable.
 */
package com.torrivia.liu.domain;

import java.util.ArrayList;

public class HomeBlessingModel {
    public String rs;
    public ArrayList<Category> list;
}
