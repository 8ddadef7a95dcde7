/*
 * Contract for an object that handles a product purchase request; PayFactory returns both
 * implementations.
 */
package edu.evbetra.student.module.main;

import edu.evbetra.student.module.me.api.input.StudentBuyProductInput;

public interface BuyProductListener {
    void purchase(StudentBuyProductInput buyProductInput);
}
