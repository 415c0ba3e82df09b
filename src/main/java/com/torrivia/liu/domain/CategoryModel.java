/*
 * Serializable pairing of an rs string with an ArrayList of Category records.
 */
package com.torrivia.liu.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryModel implements Serializable{
    public String rs;
    public ArrayList<Category> list;

}
