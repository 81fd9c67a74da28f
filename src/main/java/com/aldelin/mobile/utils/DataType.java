/*
 * Integer codes for four value kinds: string, int, JSON object and JSON array.
 */
package com.aldelin.mobile.utils;

public class DataType {
    public static int STRING = 0;
    public static int INT = 1;
    public static int JSON_OBJECT = 2;
    public static int JSON_ARRAY = 3;
}
