/*
 * Contract for any type that supplies a list of Boolean flags.
 */
package edu.evbetra.student.utils;

import java.util.List;

public interface FlagSource {

    List<Boolean> getFlags();
}
