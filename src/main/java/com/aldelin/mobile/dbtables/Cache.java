/*
 * Passes the context and the table name "cache" to the DatabaseTable constructor.
 */
package com.aldelin.mobile.dbtables;

import android.content.Context;

import com.aldelin.mobile.db.DatabaseTable;

public class Cache extends DatabaseTable{
	public Cache(Context con) {
		super(con, "cache");
	}
}
