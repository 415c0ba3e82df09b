/*
 * Serializable pairing of an rs string with a list of Imageadvert entries.
 */
package com.torrivia.liu.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageadvertModel implements Serializable{
    public String rs;
    public ArrayList<Imageadvert> list;
}
