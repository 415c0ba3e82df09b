/*
 * Serializable pairing of an rs string with a list of ClassicsCategory entries.
 */
package com.torrivia.liu.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassicsCategoryModel implements Serializable{
    public String rs;
    public ArrayList<ClassicsCategory> list;//是一个数组

}
