/*
 * Mirrors each log message to Android logcat and appends it, with a timestamp, to
 * DFServiceLogs.txt under the directdriveLogs folder on external storage. This happens only while
 * the marker file enableLogging.df exists in that folder. Every public method checks the marker on
 * each call, so creating or deleting it switches logging on or off without a restart.
 * writeToLogFile opens an append-mode writer, writes one line and closes it again, using static
 * fields shared by all callers. All methods are synchronized on the class, so only one thread
 * touches those writer fields at a time.
 */
package com.welvolin.directdrive.tripservice.util;

import android.os.Environment;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log  {

	/**
	 * Path of the log file; rebuilt whenever it is null or the file no longer exists on disk.
	 */
	private static File logFile = null;

	/**
	 * Set once at class load; its existence on disk is the on/off switch checked by every logging
	 * call.
	 */
	private static File enableLoggingFile = null;

	/**
	 * Non-null only during a writeToLogFile call; the finally block resets it so the next call
	 * reopens the file.
	 */
	private static BufferedWriter bufferedWriter = null;

	private static FileWriter fileWriter = null;

	private static boolean canWriteToLogFile = false;

	private static final String FILE_DFSERVICE_LOGS = "DFServiceLogs.txt";

	static {
		enableLoggingFile = new File(Environment
				.getExternalStorageDirectory()
				+ File.separator
				+ "directdriveLogs"
				+ File.separator
				+ "enableLogging.df");
		if (enableLoggingFile.exists()) {
			if (fileWriter == null) {
				try {
					File directdriveLogDir = Environment.getExternalStorageDirectory();
					if (directdriveLogDir.canWrite()) {
						String logfileName = directdriveLogDir.toString() + File.separator + "directdriveLogs" + File.separator +
								FILE_DFSERVICE_LOGS;
						// At class load, creates the log file if logging is enabled; createNewFile
						// returns false when the file already exists, leaving canWriteToLogFile
						// false.
						if(logFile == null || !logFile.exists()) {
							logFile = new File(logfileName);
							if(logFile.createNewFile()) {
								canWriteToLogFile = true;
							}
						}
					} else {
						android.util.Log.w("DirectDriveApp:","Can't write to storage") ;
					}
				} catch (Exception e) {
					android.util.Log.w("DirectDriveApp:","Can't write to a log file") ;
				}
			}
		}
	}

	public static synchronized void d(String tag, String string) {
		if(enableLoggingFile.exists()) {
			android.util.Log.d(tag, string);	
			writeToLogFile(tag + " : " + string);
		}
	}

	public static synchronized void v(String tag, String string) {
		if(enableLoggingFile.exists()) {
			android.util.Log.v(tag, string);
			writeToLogFile(tag + " : " + string);
		}
	}

	public static synchronized void i(String tag, String string) {
		if(enableLoggingFile.exists()) {
			android.util.Log.i(tag, string);
			writeToLogFile(tag + " : " + string);
		}
	}

	public static synchronized void e(String tag, String string) {
		if(enableLoggingFile.exists()) {
			android.util.Log.e(tag, string);
			writeToLogFile(tag + " : " + string);
		}
	}

	public static synchronized void w(String tag, String string) {
		if(enableLoggingFile.exists()) {
			android.util.Log.w(tag, string);
			writeToLogFile(tag + " : " + string);
		}
	}

	/**
	 * A Throwable argument logs only its stack trace, to logcat and to the file.
	 */
	public static synchronized void e(String tag, Throwable t) {
		if(enableLoggingFile.exists()) {
			android.util.Log.e(tag, android.util.Log.getStackTraceString(t));
			writeToLogFile(tag + " : " + android.util.Log.getStackTraceString(t));
		}
	}

	/**
	 * An Exception argument binds to this overload rather than the Throwable one, because Java
	 * picks the most specific parameter type.
	 */
	public static synchronized void e(String tag, Exception e) {
		if(enableLoggingFile.exists()) {
			android.util.Log.e(tag, android.util.Log.getStackTraceString(e));
			writeToLogFile(tag + " : " + android.util.Log.getStackTraceString(e));
		}
	}

	/**
	 * The message goes only to the file; logcat receives just the stack trace.
	 */
	public static synchronized void e(String tag, String message, Exception e) {
		if(enableLoggingFile.exists()) {
			android.util.Log.e(tag, android.util.Log.getStackTraceString(e));
			writeToLogFile(tag + " : " + message + " " + android.util.Log.getStackTraceString(e));
		}
	}

	private static synchronized void writeToLogFile(String aLogLine) {
		// Opens lazily. If storage is not writable, or FileWriter fails (for example because the
		// directdriveLogs folder is missing), fileWriter stays null.
		if (fileWriter == null) {
			File directdriveLogDir = Environment
					.getExternalStorageDirectory();
			if (directdriveLogDir.canWrite()) {
				String logfileName = directdriveLogDir.toString()
						+ File.separator + "directdriveLogs"
						+ File.separator + FILE_DFSERVICE_LOGS;
				if(logFile == null || !logFile.exists()) {
					logFile = new File(logfileName);
				} 
				try {
					fileWriter = new FileWriter(logFile, true);
				} catch (IOException e) {			
				}
			}
		}
		if ((bufferedWriter == null) && (fileWriter != null)) {
			bufferedWriter = new BufferedWriter(fileWriter);
		}
		// With no writer the line is dropped silently, and it is not passed to Crashlytics either.
		if ((bufferedWriter == null) || (fileWriter == null)) {
			return;
		}
		try {
			// Date plus a 24-hour clock, so entries from different hours and days can be ordered.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateString = format.format(new Date());
			// Only lines that reach this point are also recorded in the Crashlytics log.
			Crashlytics.log(aLogLine);
			bufferedWriter.write(dateString + " : " + aLogLine + "\n");

		} catch (Exception e) {
		} finally {
			// Closing the buffered writer flushes the line to disk. Nulling both fields makes the
			// next call reopen in append mode, so earlier lines are kept.
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
					bufferedWriter = null;
				} catch (Exception e) {
				}
			}
			if (fileWriter != null) {
				try {
					fileWriter.close();
					fileWriter = null;
				} catch (Exception e) {
				}
			}
		}
	}

}
