/*
 * Groups three String fields with three separate Wish references, each null until set.
 */
package com.torrivia.liu.domain;

public class ClassicsCategory {
    public String sg;
    public String cn;
    public String bg;
    public Wish bi;
    public Wish ebi;
    public Wish sbi;
}
