/*
 * Copies the app's SQLite database file, and writes text files, into the EXTERNAL_FOLDER directory
 * on external storage, and can create that directory. Both writers build their paths from the
 * external storage root, EXTERNAL_FOLDER and the given name, and do nothing when the storage root
 * is not writable. Neither writer creates the folder, so verifyDirectoryPath has to run first;
 * otherwise opening the output file fails and the exception is only logged. All I/O errors inside
 * the writers are logged rather than thrown.
 */
package com.welvolin.directdrive.tripservice.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Utility class to backup the Database
 * 
 */
public class BackupUtil {
	
	/**
	 * Backs up to the default file name BACKUP_FENNERIA inside EXTERNAL_FOLDER.
	 */
	public static void exportDB() {
		// Delegates with the default name, so the copy lands at <storage
		// root>/directdriveLogs/directdrive.db.
		exportDB(BackupUtil.BACKUP_FENNERIA);
	}

    public static void exportDB(String fileName) {

        try {
            final File sd = Environment.getExternalStorageDirectory();

            // An unwritable storage root skips the whole copy silently, with nothing logged.
            if (sd.canWrite()) {
                // Source database path; if no file exists there, the old backup is still removed
                // below and nothing replaces it.
                final String currentDailyDBPath = "data/data/com.welvolin.directdrive/databases/directdrive.db";
                final String backupDailyDBPath = sd + File.separator
                        + BackupUtil.EXTERNAL_FOLDER + File.separator + fileName;

                final File currentDB = new File(currentDailyDBPath);
                final File backupDB = new File(backupDailyDBPath);

                if (backupDB.exists()) {
                    backupDB.delete();
                }

                if (currentDB.exists()) {
                    final FileInputStream fileInputStream = new FileInputStream(
                            currentDB);
                    try {
                        final FileChannel src = fileInputStream.getChannel();
                        final FileOutputStream fileOutputStream = new FileOutputStream(
                                backupDB);
                        try {
                            final FileChannel dst = fileOutputStream.getChannel();
                            // Copies the whole source, src.size() bytes, into the destination
                            // starting at its position 0 in a single call.
                            dst.transferFrom(src, 0, src.size());

                            fileInputStream.close();
                            fileOutputStream.close();
                            src.close();
                            dst.close();
                        } finally {
                            // These finally blocks close the streams again when the transfer
                            // throws, so neither file handle stays open.
                            fileOutputStream.close();
                        }
                    } finally {
                        fileInputStream.close();
                    }
                }

            }
        } catch (Exception e) {
            // Any failure, including a missing EXTERNAL_FOLDER, ends here and the caller gets no
            // signal.
            Log.e(BackupUtil.class.getSimpleName(), e);
        }

    }

    public static void writeToFile(final String text, final String fileName) {

        // Null arguments throw before any I/O, unlike I/O errors, which are only logged.
        if (fileName == null) {
            throw new NullPointerException("Filename can't be null");
        }

        if (text == null) {
            throw new NullPointerException("String to write can't be null");
        }

        Log.i(BackupUtil.class.getSimpleName(), "writeToFile : " + text);

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;

        try {
            final File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
                // The name gets a .txt suffix, e.g. trip1 becomes <storage
                // root>/directdriveLogs/trip1.txt; FileWriter truncates any existing file rather
                // than appending.
                final String logFile = sd + File.separator
                        + BackupUtil.EXTERNAL_FOLDER + File.separator
                        + fileName + ".txt";

                Log.i(BackupUtil.class.getSimpleName(), logFile);

                final File logs = new File(logFile);
                fileWriter = new FileWriter(logs);
                bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(text);
            } else {
                Log.i(BackupUtil.class.getSimpleName(), "Can't write on sdcard");
            }
        } catch (Exception exception) {
            Log.e(BackupUtil.class.getSimpleName(), exception);
        } finally {

            // Closing the BufferedWriter first flushes its buffer; without that the text could
            // stay unwritten.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    Log.e(BackupUtil.class.getSimpleName(), e);
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    Log.e(BackupUtil.class.getSimpleName(), e);
                }
            }
        }

    }

    /**
     * Verify if the application's default exported databases directory exists.
     * Create it if it does not exist.
     * 
     * @return true if exists or were able to create it, false otherwise.
     */
    public static boolean verifyDirectoryPath() {

        final File sd = Environment.getExternalStorageDirectory();

        final File dir = new File(sd + File.separator
                + BackupUtil.EXTERNAL_FOLDER);
        // Returns false only when the path is not an existing directory and mkdirs fails, e.g.
        // when a plain file already has that name.
        if (!(dir.exists() && dir.isDirectory()) && !dir.mkdirs()) {
            android.util.Log.e(BackupUtil.class.getSimpleName(), "Couldn't create dir: "
                    + dir);
            return false;
        }
        return true;
    }

    public static final String EXTERNAL_FOLDER = "directdriveLogs";

    /**
     * Alternative file names that callers can pass to exportDB(String) to keep separate copies.
     */
    public static final String BACKUP_FENNERIA_AFTERTIMECORRECTION = "directdriveatc.db";
    public static final String BACKUP_FENNERIA_BEFORETIMECORRECTION = "directdrivebtc.db";
    public static final String BACKUP_FENNERIA = "directdrive.db";

}
