/*
 * Plain data holder for a notification's source package, title, text and time.
 */
package com.zennovel.funearn.test.bean;

public class Notify {
    public String packageName;
    public String title;
    public String text;
    public String datetime;
    public long timestamp;
}
