/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.selrabex.imjyinid.imjwidget.hiscroll;

public class MyHScrollListView {}
