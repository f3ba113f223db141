/*
 * Builds a Uri for a local file. On Android N (API 24) and later it asks a FileProvider class for
 * a content Uri under the authority "<package name>.provider". On older versions it uses a plain
 * file Uri. The provider class is found by reflection, trying a fusion FileProvider first, then
 * the androidx one, then the support-library one, so whichever is on the classpath is used without
 * a compile-time dependency. If none of the three classes loads, the result is null.
 */
package com.sydevo.android.common;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.galsavan.android.common.reflect.Reflect;

import java.io.File;

public class FileUriUtils
{

    /**
     * 获得文件的Uri
     */
    public static Uri getFileUri(Context context,File file)
    {
        Uri fileUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            fileUri = getUriWithPackage(context, file);
        else
            fileUri = Uri.fromFile(file);


        return fileUri;
    }


    private static Uri getUriFromProvider(Context context,String authority, File file) {
        // Stays null when no provider class can be loaded, so callers of getFileUri must handle a
        // null Uri.
        Uri fileUri = null;


        try {

            //fusion
            Class<?> fusionProvider = Class.forName("com.galsavan.android.fusion.FileProvider");

            Object[] fusionParams = new Object[]{context, authority, file};
            fileUri = (Uri) Reflect.invokeStaticDeclaredMethod(fusionProvider,
                    "getUriForFile", new Class[]{Context.class, String.class, File.class}, fusionParams);

        } catch (ClassNotFoundException exp) {
            exp.printStackTrace();
            try {
                //androidx
                Class<?> androidxProvider = Class.forName("androidx.core.content.FileProvider");

                Object[] androidxParams = new Object[]{context, authority, file};
                fileUri = (Uri) Reflect.invokeStaticDeclaredMethod(androidxProvider,
                        "getUriForFile", new Class[]{Context.class, String.class, File.class}, androidxParams);


            } catch (ClassNotFoundException oexp) {
                oexp.printStackTrace();
                try {
                    //android support
                    Class<?> supportProvider = Class.forName("android.support.v4.content.FileProvider");

                    Object[] params = new Object[]{context, authority, file};
                    fileUri = (Uri) Reflect.invokeStaticDeclaredMethod(supportProvider,
                            "getUriForFile", new Class[]{Context.class, String.class, File.class}, params);

                } catch (ClassNotFoundException exp2) {
                    exp2.printStackTrace();
                }

            }
        }

        return fileUri;
    }

    private static Uri getUriWithPackage(Context context, File file){
        // The authority is derived from the package name, e.g. package com.example.app gives
        // com.example.app.provider.
        String authority = context.getPackageName() + ".provider";
        return getUriFromProvider(context,authority,file);

    }
}
