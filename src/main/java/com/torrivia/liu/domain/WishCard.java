/*
 * Serializable pair of Strings, wn and wc, held by Order.
 */
package com.torrivia.liu.domain;

import java.io.Serializable;

public class WishCard implements Serializable{
    public String wn;
    public String wc;
}
