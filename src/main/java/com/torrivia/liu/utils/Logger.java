/*
 * Formats log messages with the current thread and the calling class and method, then sends them
 * to Android logcat at the chosen level. Every level except errors also appends the message to a
 * Log.txt file. Each level method runs buildMessage, then Log, then writeToLogFile while ENABLE is
 * true. File writes share one class-level lock, and the file is started over once it passes the
 * size limit.
 */
package com.torrivia.liu.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/**
 * 日志相关类
 */

@SuppressWarnings("ConstantConditions")
public class Logger {

	public static final boolean ENABLE = true;
	public static final boolean WRITE_ENABLE = true;
    /**
     * Size limit for Log.txt in bytes: 1024 * 1024 * 4 = 4,194,304.
     */
    private static final int MAX_LENGTH = 1024 * 1024 * 4;
	public static String TAG = "LiuYuanApk";

	/**
	 * verbose
	 * 
	 * @param format
	 * @param args
	 */
	public static void v(String format, Object... args) {
		if (ENABLE) {
			String msg = buildMessage(format, args);
			Log.v(TAG, msg);
			writeToLogFile(msg);
		}
	}

	/**
	 * debug
	 * 
	 * @param format
	 * @param args
	 */
	public static void d(String format, Object... args) {
		if (ENABLE) {
			String msg = buildMessage(format, args);
			Log.d(TAG, msg);
			writeToLogFile(msg);
		}
	}

	/**
	 * info
	 * 
	 * @param format
	 * @param args
	 */
	public static void i(String format, Object... args) {
		if (ENABLE) {
			String msg = buildMessage(format, args);
			Log.i(TAG, msg);
			writeToLogFile(msg);
		}
	}

	/**
	 * warn
	 * 
	 * @param format
	 * @param args
	 */
	public static void w(String format, Object... args) {
		if (ENABLE) {
			String msg = buildMessage(format, args);
			Log.w(TAG, msg);
			writeToLogFile(msg);
		}
	}

	/**
	 * error
	 * 
	 * @param format
	 * @param args
	 */
	public static void e(String format, Object... args) {
		if (ENABLE) {
			String msg = buildMessage(format, args);
			// Unlike the other levels, errors go only to logcat and are never appended to the log
			// file.
			Log.e(TAG, msg);// (ThreadName): msg
		}
	}

	private static String buildMessage(String format, Object... args) {
		// With no arguments the format is used as-is, so a literal '%' in the text is not read as
		// a format specifier.
		String msg = (args == null || args.length == 0) ? format : String.format(Locale.CHINA, format, args);
		StackTraceElement[] trace = new Throwable().fillInStackTrace()
				.getStackTrace();

		String caller = "<unknown>";
		// Frame 0 is buildMessage and frame 1 is the public level method, so the search starts at
		// the caller's frame.
		for (int i = 2; i < trace.length; i++) {
			Class<?> clazz = trace[i].getClass();
			if (!clazz.equals(Logger.class)) {
				String callingClass = trace[i].getClassName();
				// Strips the package and then any outer class, e.g. com.x.MainActivity$Inner
				// becomes Inner and com.x.Foo becomes Foo.
				callingClass = callingClass
						.substring(callingClass.lastIndexOf('.') + 1);
				callingClass = callingClass.substring(callingClass
						.lastIndexOf('$') + 1);

				caller = callingClass + "." + trace[i].getMethodName();
				break;
			}
		}
		
		// Gives text such as "[main] Foo.bar: saved 3 items".
		return String.format(Locale.CHINA, "[%s] %s: %s", Thread.currentThread().getName(), caller, msg);// (ThreadName) methodName: msg
	}


    /**
     * Synchronized on the class, so concurrent callers never interleave their checks, deletes and
     * appends on the same file.
     */
    public synchronized static void writeToLogFile(String msg) {
        if (WRITE_ENABLE) {
            BufferedWriter bw = null;
            File file = new File(StorageHelper.sCurDir + "Log.txt");
            try {
                if (!file.exists()) {
                    file.createNewFile();
                    file.setReadable(true);
                    file.setWritable(true);
                } else if (file.length() > MAX_LENGTH) {
                    file.delete();
                    file.createNewFile();
                }
                bw = new BufferedWriter(new FileWriter(file, true));
                // Each entry is preceded by a line break, so the file begins with an empty line.
                bw.newLine();
                bw.append(msg);
                bw.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // The path is logged on failure so the target location built from
                // StorageHelper.sCurDir shows in logcat.
                Log.d(TAG, file.getPath());
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
