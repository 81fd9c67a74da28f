/*
 * Passes the context and the table name "config" to the DatabaseTable constructor.
 */
package com.aldelin.mobile.dbtables;

import android.content.Context;

import com.aldelin.mobile.db.DatabaseTable;

public class Config extends DatabaseTable{
	public Config(Context con) {
		super(con, "config");
	}
}
