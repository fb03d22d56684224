/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.selbeTix.app.classify.adapter;

public class ClassifyContentAdapter {

}
