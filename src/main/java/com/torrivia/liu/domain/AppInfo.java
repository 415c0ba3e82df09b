/*
 * Empty class with only an explicit no-argument constructor and no state.
 */
package com.torrivia.liu.domain;

public class AppInfo {

    public AppInfo() {
    }

}
