/*
 * Finds the ad channel the app was packaged with and keeps it in static caches. The channel comes
 * from the first asset whose name starts with fusion-adchannel_, or from the first APK entry under
 * META-INF with that prefix, minus the text up to its first underscore. Both lookups share one
 * flag and one cached value, so whichever runs first fixes the answer for both in this process.
 * getChannelIdFromFile stores the asset answer in token_idsv2 and from then on returns the file's
 * contents.
 */
package com.galsavan.android.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.galsavan.android.proguard.annotations.DoNotStrip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@DoNotStrip
public class ADHelper {

  private static final String TAG = ADHelper.class.getSimpleName();
  private static final String ROOT_DIR = "fusion" + File.separator + "sdk";
  private static final String PRIVATE_FILES_DIR = "files";
  private static final String IDS_V2 = "token_idsv2";

  /**
   * Shared result of whichever channel lookup ran first; null until then.
   */
  private static String mADPackageId = null;
  /**
   * Last value read from token_idsv2; a blank value makes the next call read the file again.
   */
  private static String mADFileId = null;
  private static AtomicBoolean mPackageIdAlreadyRead = new AtomicBoolean(false);

  @DoNotStrip
  public static class FileDeleteException extends IOException {
    @DoNotStrip
    public FileDeleteException(final String detailMessage) {
      super(detailMessage);
    }
  }

  @DoNotStrip
  public static class CreateDirectoryException extends IOException {

    @DoNotStrip
    public CreateDirectoryException(final String detailMessage) {
      super(detailMessage);
    }

    @DoNotStrip
    public CreateDirectoryException(final String detailMessage, final Throwable throwable) {
      super(detailMessage);
      initCause(throwable);
    }
  }

  /**
   * Get channel form asset
   */
  @DoNotStrip
  public static String getChannelFromAsset(final Context context) {
    // getAndSet under the lock lets only the first caller compute the value; every later caller
    // waits for it and gets the cached result.
    synchronized (ADHelper.class) {
      if (!mPackageIdAlreadyRead.getAndSet(true)) {
        mADPackageId = getChannelFromAsset_(context);
      }
      return mADPackageId;
    }
  }

  /**
   * Get channel form asset impl
   */
  private static String getChannelFromAsset_(final Context context) {
    String adChannel = "";
    try {
      try {
        AssetManager am = context.getAssets();
        String[] files = am.list("");
        for (String fn : files) {
          // Only the first matching asset name is used; a listing error leaves the channel empty.
          if (fn.startsWith("fusion-adchannel_")) {
            adChannel = fn;
            break;
          }
        }
      } catch (Exception e) {
      }
      Log.i(TAG, "##F II: adChannel: " + adChannel);
      // Example: fusion-adchannel_abc_1 splits into three parts, the first 16 characters long, so
      // substring(17) keeps abc_1. A name with nothing after the underscore splits into one part
      // and yields empty.
      final String[] splits = adChannel.split("_");
      if (null != splits && splits.length >= 2) {
        adChannel = adChannel.substring(splits[0].length() + 1);
      } else {
        adChannel = "";
      }
    } catch (Exception e) {
    }
    return adChannel;
  }

  /**
   * Get channel form META-INF
   */
  @DoNotStrip
  public static String getChannelFromMETAINF(final Context context) {
    synchronized (ADHelper.class) {
      // This uses the same flag as the asset lookup, so if getChannelFromAsset already ran, it
      // returns the asset result without opening the APK.
      if (!mPackageIdAlreadyRead.getAndSet(true)) {
        mADPackageId = getChannelFromMETAINF_(context);
      }
      return mADPackageId;
    }
  }

  /**
   * Get channel form META-INF impl
   */
  private static String getChannelFromMETAINF_(final Context context) {
    String channel = "";
    String apkPath = context.getApplicationInfo().sourceDir;
    ZipFile zipfile = null;
    try {
      zipfile = new ZipFile(apkPath);
      Enumeration<? extends ZipEntry> entries = zipfile.entries();
      while (entries.hasMoreElements()) {
        String entryName = entries.nextElement().getName();
        if (entryName.startsWith("META-INF/fusion-adchannel_")) {
          channel = entryName;
          break;
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (null != zipfile) {
        try {
          zipfile.close();
        } catch (IOException e2) {
          e2.printStackTrace();
        }
      }
    }
    // Same trimming as the asset lookup: META-INF/fusion-adchannel_xyz becomes xyz. No matching
    // entry, or a read failure, gives empty.
    final String[] splits = channel.split("_");
    if (null != splits && splits.length >= 2) {
      channel = channel.substring(splits[0].length() + 1);
    } else {
      channel = "";
    }
    return channel;
  }

  /**
   * True for null, for an empty string, or for one made only of whitespace, so "  " counts as
   * empty.
   */
  public static boolean isEmpty(final String str) {
    if (null == str) {
      return true;
    }
    final int strLen = str.length();
    if (strLen == 0) {
      return true;
    }
    for (int i = 0; i < strLen; i++) {
      if (false == Character.isWhitespace(str.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  private static boolean isNotEmpty(final String str) {
    return !isEmpty(str);
  }

  /**
   * Get channel from file
   */
  @DoNotStrip
  public static String getChannelIdFromFile(final Context context) {
    // The fast path skips the lock once a non-blank id is cached; while the cache is blank, every
    // call recomputes under the lock.
    if (isNotEmpty(mADFileId)) {
      return mADFileId;
    }
    synchronized (ADHelper.class) {
      mADFileId = getChannelIdFromFile_(context);
      return mADFileId;
    }
  }

  /**
   * Get channel id impl
   */
  private static String getChannelIdFromFile_(final Context context) {
    final String filesDir = getPrivateFilesDir(context);
    final File idsV2File = new File(filesDir, IDS_V2);
    boolean notExists = false;
    try {
      // The asset channel is written only when the file is missing; after that the file contents
      // are returned even if they differ from the assets.
      notExists = !idsV2File.exists();
      if (notExists) {
        final String idsV2 = getChannelFromAsset(context);
        // An empty channel leaves no file behind, so a later call tries again.
        if (TextUtils.isEmpty(idsV2)) {
          return "";
        }
        writeIdsFile(idsV2File, idsV2);
      }
      return readIdsFile(idsV2File);
    } catch(Exception e) {
    }
    return "";
  }

  /**
   * Get private file dir
   */
  private static String getPrivateFilesDir(final Context context) {
    String partnerDir = getPrivateRootDir(context) + File.separator + PRIVATE_FILES_DIR;
    final File file = new File(partnerDir);
    try {
      mkdirs(file);
    } catch (CreateDirectoryException e) {
      partnerDir = "";
      e.printStackTrace();
    }
    return partnerDir;
  }

  /**
   * Get private root dir
   */
  private static String getPrivateRootDir(final Context context) {
    // The parent of getFilesDir is the app's data directory, so the files go under its
    // fusion/sdk/files subfolder.
    String filesPath = context.getFilesDir().getParent();
    return filesPath + File.separator + ROOT_DIR;
  }

  /**
   * Make directories
   */
  private static void mkdirs(final File file) throws CreateDirectoryException {
    boolean unable = false;
    if (file.exists()) {
      if (file.isDirectory()) {
        return;
      }
      // A plain file sitting where the directory belongs is deleted first; if deletion fails, the
      // thrown exception carries a FileDeleteException as its cause.
      unable = !file.delete();
      if (unable) {
        throw new CreateDirectoryException(file.getAbsolutePath(), new FileDeleteException(file.getAbsolutePath()));
      }
    }
    unable = !file.mkdirs();
    if (unable) {
      // mkdirs can return false when the directory has appeared in the meantime, so only a path
      // that still is not a directory counts as an error.
      if (!file.isDirectory()) {
        throw new CreateDirectoryException(file.getAbsolutePath());
      }
    }
  }

  /**
   * Read ids file
   */
  private static String readIdsFile(final File idsFile) throws IOException {
    RandomAccessFile raf = new RandomAccessFile(idsFile, "r");
    // The whole file is read into one buffer sized from its length and decoded with the platform
    // default charset, the same encoding writeIdsFile uses.
    byte[] buf = new byte[(int)raf.length()];
    raf.readFully(buf);
    raf.close();
    return new String(buf);
  }

  /**
   * Write ids file
   */
  private static void writeIdsFile(final File idsFile, final String content) throws IOException {
    FileOutputStream fos = new FileOutputStream(idsFile);
    fos.write(content.getBytes());
    fos.close();
  }
}
