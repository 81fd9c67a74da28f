/*
 * Declares an adapter class that has no fields or methods yet.
 */
package com.aldelin.mobile.adapters;

public class BookingListViewAdapter {
}
