/*
 * Plain holder for one entry of the app white list that comes with a student's login.
 */
package edu.evbetra.main.model;

public class AppWhite {

    public int id;
    public String name;
    public String content;
    public String avatar_url;
    public String version;
}
