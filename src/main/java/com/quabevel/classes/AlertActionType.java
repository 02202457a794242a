package com.quabevel.classes;

/**
 * Nothing in the app reads or builds an alert action type. AlertEvent only takes the class loader
 * of this class when it reads its AlertDefinition from a Parcel, and any class of the app gives
 * the same loader.
 */
public class AlertActionType {
}
