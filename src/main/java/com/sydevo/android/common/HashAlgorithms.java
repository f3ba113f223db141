/*
 * Computes MD5 digests of files. The range overload opens the file with RandomAccessFile, seeks to
 * the start offset, and feeds 4096-byte chunks into an MD5Buffer until exactly length bytes are
 * hashed. The path overload hands the absolute path to the native method oO0oOo0O0O0OoO and
 * returns its result. Both rely on the "netcore-jni" library loaded in the static block. The range
 * overload returns a digest only when the full requested length was hashed, and null otherwise.
 */
package com.sydevo.android.common;

import android.util.Log;

import com.facebook.soloader.DoNotOptimize;
import com.facebook.soloader.SoLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class HashAlgorithms {
    private static final String TAG = HashAlgorithms.class.getSimpleName();

    static
    {
        // Runs once at class initialisation, before any native method of this class can be called.
        SoLoader.loadLibrary("netcore-jni");
    }

    /**
     * Returns null when the path is not an existing regular file, when an IOException occurs, or
     * when fewer than length bytes remain after the start position.
     */
    @DoNotOptimize
    public static String getFileMD5(final File file, final long offset, final long length)
    {
        String result = null;

        if (file.isFile() && file.exists())
        {
            RandomAccessFile raf = null;
            // The native context is released in the finally block below.
            MD5Buffer md5Buffer = new MD5Buffer();
            md5Buffer.init();

            try
            {
                raf = new RandomAccessFile(file, "r");
                long seekOffset = offset;

                // a negative offset counts back from the end of the file
                if (seekOffset >= 0)
                {
                    raf.seek(seekOffset);
                }
                else
                {
                    // A negative offset is measured from the end, e.g. a 10000-byte file with
                    // offset -4096 seeks to 5904, covering the last 4096 bytes; if the result is
                    // negative, seek throws IOException and null is returned.
                    seekOffset = raf.length() - Math.abs(seekOffset);
                    raf.seek(seekOffset);
                }
                byte[] buffer = new byte[4096];
                long hashed = 0;
                int readlen;

                while ((readlen = raf.read(buffer)) > 0)
                {
                    // Trims the last chunk so no byte past length is hashed, e.g. with length 5000
                    // the second 4096-byte read is cut to 904, leaving hashed at 5000.
                    if (readlen + hashed > length)
                    {
                        readlen = (int)( length - hashed );
                        hashed += readlen;
                        md5Buffer.update(buffer, readlen);
                        break;
                    }
                    else
                    {
                        hashed += readlen;
                        md5Buffer.update(buffer, readlen);

                        if (hashed >= length)
                            break;
                    }
                }

                // The digest is finalised before the length check and is thrown away below if the
                // file ran out first.
                result = md5Buffer.final_();

                // Falls short when the end of file comes first, e.g. starting 100 bytes before the
                // end with length 4096 leaves hashed at 100.
                if (hashed != length)
                {
                    result = null;
                    Log.e(TAG, "#* EE: calculate file part message digest failed!");
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                result = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                result = null;
            }
            finally
            {
                // Runs on success and on failure, so the file is closed and the MD5Buffer address
                // is released; md5Buffer must not be reused after this.
                IoUtils.closeQuietly(raf);
                md5Buffer.resetNative();
            }
        }
        return result;
    }

    @DoNotOptimize
    public static String getFileMD5(String filename)
    {
        // The path is made absolute before it is passed to native code.
        return oO0oOo0O0O0OoO((new File(filename)).getAbsolutePath());
    }


    private static native String oO0oOo0O0O0OoO(String filename);
}
