/*
 * Reads a text asset whole into a String in the given charset. Returns null when the asset cannot
 * be opened or reading fails.
 */
package com.galsavan.android.common;

import android.content.Context;

import com.galsavan.android.common.annotation.KeepIt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@KeepIt
public class AssetHelper {

    /**
     * Opens the asset only to prove it exists and closes it at once; readAssetsFile then opens it
     * a second time to read.
     */
    private static boolean isAssetFileExists(Context context, String fileName){
        try {
            InputStream is = context.getAssets().open(fileName);
            if (is != null){
                is.close();
                return true;
            }
        }
        catch (IOException ex){

        }
        return false;
    }

    @KeepIt
    public static String readAssetsFile(Context context, String fileName, String charsetName){
        String content = null;
        if (isAssetFileExists(context, fileName)) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), charsetName));

                String tempString;
                StringBuilder sb = new StringBuilder();
                while ((tempString = reader.readLine()) != null) {
                    // Every line, the last included, ends in '\r' whatever its original
                    // terminator: "a\nb" becomes "a\rb\r", and an empty asset gives "".
                    sb.append(tempString).append('\r');
                }

                // Set only after the loop completes, so a read error or an unknown charset name
                // discards any partial text and returns null.
                content = sb.toString();
            } catch (Exception ex){

            }
            finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                }catch (Exception ex){

                }
            }
        }

        return content;
    }

    @KeepIt
    public static String readAssetsFileContent(Context context, String fileName){
        return readAssetsFile(context, fileName, "UTF-8");
    }
}
