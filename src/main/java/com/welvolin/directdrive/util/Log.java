/*
 * Mirrors log messages to logcat and appends them to a text file on external storage, but only
 * while a marker file in the same folder exists. Every public method is synchronized on the class
 * and checks the marker on each call, so creating or deleting it switches logging at runtime. Each
 * then passes a "tag : message" line to writeToLogFile, which opens the file in append mode,
 * writes the line and closes the writers again.
 */
package com.welvolin.directdrive.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Customized logging: writes to logcat and to a file on external storage
 * while the enable-logging marker file exists.
 */
public class Log {

    
    /**
     * Path built once in the static block; only the file's existence is ever checked.
     */
    private static File enableLoggingFile = null;

    /**
     * Both writers are normally null between calls, because writeToLogFile closes and clears them
     * in its finally block after each line.
     */
    private static BufferedWriter bufferedWriter = null;
    private static FileWriter fileWriter = null;

    public static final String EXTERNAL_FOLDER = "directdriveLogs";

    private static final String FILE_DFSERVICE_LOGS = "DFServiceLogs.txt";
    /**
     * Reused while the file still exists; otherwise rebuilt from the same path.
     */
    private static File logFile = null;
    
    static {
        enableLoggingFile = new File(Environment.getExternalStorageDirectory() + File.separator + EXTERNAL_FOLDER
                + File.separator + "enableLogging.df");
    }

    //==============================================================================
    // Methods

    public synchronized static void d(String tag, String string) {
        // An absent marker skips logcat as well as the file.
        if (enableLoggingFile.exists()) {
            android.util.Log.d(tag, string);
            writeToLogFile(tag + " : " + string);
        }
    }

    public synchronized static void v(String tag, String string) {
        if (enableLoggingFile.exists()) {
            android.util.Log.v(tag, string);
            writeToLogFile(tag + " : " + string);
        }
    }

    public synchronized static void i(String tag, String string) {
        if (enableLoggingFile.exists()) {
            android.util.Log.i(tag, string);
            writeToLogFile(tag + " : " + string);
        }
    }

    public synchronized static void e(String tag, String string) {
        if (enableLoggingFile.exists()) {
            android.util.Log.e(tag, string);
            writeToLogFile(tag + " : " + string);
        }
    }

    public synchronized static void w(String tag, String string) {
        if (enableLoggingFile.exists()) {
            android.util.Log.w(tag, string);
            writeToLogFile(tag + " : " + string);
        }
    }

    public synchronized static void e(String tag, Throwable e) {
        if (enableLoggingFile.exists()) {
            android.util.Log.e(tag, android.util.Log.getStackTraceString(e));
            writeToLogFile(tag + " : " + android.util.Log.getStackTraceString(e));
        }
    }

    public synchronized static void e(String tag, Exception e) {
        if (enableLoggingFile.exists()) {
            android.util.Log.e(tag, android.util.Log.getStackTraceString(e));
            writeToLogFile(tag + " : " + android.util.Log.getStackTraceString(e));
        }
    }

    public synchronized static void e(String tag, String message, Exception e) {
        if (enableLoggingFile.exists()) {
            // Logcat gets the exception object itself, while the file line joins the message and
            // the stack trace text with a space.
            android.util.Log.e(tag, message, e);
            writeToLogFile(tag + " : " + message + " " + android.util.Log.getStackTraceString(e));
        }
    }

    private synchronized static void writeToLogFile(String aLogLine) {
        if (fileWriter == null) {
            File root = Environment.getExternalStorageDirectory();
            // If external storage is not writable, no writer is created and the line is silently
            // dropped.
            if (root.canWrite()) {
                String fileWithPath = root + File.separator + EXTERNAL_FOLDER + File.separator + FILE_DFSERVICE_LOGS;
                if (logFile == null || !logFile.exists()) 
                    logFile = new File(fileWithPath);
                try {
                    // Append mode keeps earlier lines; an open failure is swallowed and drops only
                    // this line.
                    fileWriter = new FileWriter(logFile, true);

                } catch (IOException e) {
                    // Do nothing
                }
            }
        }

        if (bufferedWriter == null && fileWriter != null)
            bufferedWriter = new BufferedWriter(fileWriter);
        if (bufferedWriter != null && fileWriter != null) {
            try {
                bufferedWriter.write(aLogLine + "\n");
            } catch (Exception e1) {
                // Do nothing
            } finally {
                if (bufferedWriter != null) {
                    try {
                        // Closing the buffered writer flushes the line and also closes the
                        // FileWriter it wraps.
                        bufferedWriter.close();
                        bufferedWriter = null;
                    } catch (Exception ex) {
                    }
                }
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                        fileWriter = null;
                    } catch (Exception ex) {
                    }
                }
            } 
        } 
    }
}
