/*
 * Nine public String fields, rs among them, with no accessors or behavior.
 */
package com.torrivia.liu.domain;

public class UserInfo {

    public  String rs;
    public  String ui;
    public  String ln;
    public  String un;
    public  String ph;
    public  String sex;
    public  String pw;
    public  String im;
    public  String sp;

}
