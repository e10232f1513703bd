/*
 * Declares an empty class with no members or behaviour.
 */
package com.evrinix.familydoctor;

public class BaseFlushFragment {
}
