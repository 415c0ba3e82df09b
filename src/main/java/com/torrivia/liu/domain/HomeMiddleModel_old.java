/*
 * Same shape as HomeBlessingModel: an rs string plus a list of Category records.
 */
package com.torrivia.liu.domain;

import java.util.ArrayList;

public class HomeMiddleModel_old {
    public String rs;
    public ArrayList<Category> list;
}
