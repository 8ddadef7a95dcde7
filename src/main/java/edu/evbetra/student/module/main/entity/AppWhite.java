/*
 * Plain data holder with an int id and four strings, accessed directly.
 */
package edu.evbetra.student.module.main.entity;

public class AppWhite {
    public int id;
    public String name;
    public String content;
    public String version;
    public String avatar_url;
}
