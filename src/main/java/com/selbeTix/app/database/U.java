/*
 * Declares a public class with no fields or methods.
 */
package com.selbeTix.app.database;

public class U {
}
