/*
 * Marker class with no members.
 */
package com.quabevel.linx;

public class DataBindingTriggerClass {
}
