// Stand-in for the xUtils library's database exception used by the app; written from the app's callers.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
