/*
 * Plain data holder for one main-menu entry; msgCount starts at zero.
 */
package com.dravotra.sq360.model;

public class MainMenu {

    public String title;
    public String iconUrl;
    public String link;
    public int msgCount = 0;
}
