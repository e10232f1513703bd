/*
 * Empty class with no fields or methods.
 */
package com.evrinix.familydoctor.customview;

public class ScrollverView {

}
