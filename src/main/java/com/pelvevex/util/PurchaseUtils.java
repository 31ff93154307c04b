/*
 * Declares a public class with no fields, methods or declared constructors.
 */
package com.pelvevex.util;

public class PurchaseUtils {
}
