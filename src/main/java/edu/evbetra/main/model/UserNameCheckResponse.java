/*
 * Reply to a username check, made up of a status retcode, a message and the int exist field.
 */
package edu.evbetra.main.model;

public class UserNameCheckResponse {
    public int retcode;
    public int exist;
    public String msg;
}
