/*
 * Empty marker interface; Question implements it and gains no members from it.
 */
package edu.evbetra.student.module.task.entity;


public interface IMemberShip {

}
