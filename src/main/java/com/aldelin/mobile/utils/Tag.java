/*
 * Static strings shared across classes, including the log tag.
 */
package com.aldelin.mobile.utils;

public class Tag
{
	public static String INFO = "INFO";
	public static String VIA = "MOBILE_SMART";
}
