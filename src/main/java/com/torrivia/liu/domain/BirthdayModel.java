/*
 * Pairs an rs string with a list of Birthday records; both start null.
 */
package com.torrivia.liu.domain;

import java.util.ArrayList;

public class BirthdayModel {
    public String rs;
    public ArrayList<Birthday> list;

}
