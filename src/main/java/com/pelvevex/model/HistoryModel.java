/*
 * Plain holder whose url OpenFileUtils.openHistory opens in the app's web screen.
 */
package com.pelvevex.model;

public class HistoryModel {
    public String url;
    public String icon;
    public String name;
    public String host;
    public String date;
    public String image;
    public long time;
}
