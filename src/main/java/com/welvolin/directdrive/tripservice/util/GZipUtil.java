/*
 * Gzips a string's UTF-8 bytes into a caller-supplied stream and reports success as a boolean
 * instead of throwing.
 */
package com.welvolin.directdrive.tripservice.util;

import com.welvolin.directdrive.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {
	
	public static boolean convertStringToGZippedStream(final OutputStream outputStream, final String stringToConvert) {
		boolean ifGotException = false;
		GZIPOutputStream gzipOutputStream = null;
        try {
            gzipOutputStream = new GZIPOutputStream(outputStream);
            gzipOutputStream.write(stringToConvert.getBytes("UTF-8"));
        } catch (IOException e) {
    		Log.e(GZipUtil.class.getSimpleName(), "IOException: " + e.getMessage());
    		ifGotException = true;
		} finally {
        	if (gzipOutputStream != null) {
        		try {
        			// Closing writes the gzip trailer and also closes the caller's outputStream,
        			// so that stream cannot be written afterward.
        			gzipOutputStream.close();
        		} catch (IOException e) {
            		Log.e(GZipUtil.class.getSimpleName(), "IOException: " + e.getMessage());
            		ifGotException = true;
        		}
        	}
        }
        // True only when neither the write nor the close raised an IOException.
        return !ifGotException;
   }

}
