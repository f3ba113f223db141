/*
 * Keeps identifiers for the device and for this installation in static fields, backed by three
 * files in a "files" folder inside a "fusion" folder that sits beside the app's files directory.
 * initialize must run before any getter. On first use it creates each file (a random install id,
 * an encrypted JSON of three encrypted device ids, and a name-based UUID token), then loads the
 * contents into the fields. Text written to the files goes through DeviceInfo.encryptDeviceId, and
 * the stored ids JSON is read back with decryptValue. initialize is synchronized on the class, but
 * the getters read the fields without locking.
 */
package com.galsavan.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galsavan.android.base.crypto.CipherDES;
import com.galsavan.android.common.JsonChecker;
import com.galsavan.android.fusion.network.crypto.CipherKeys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * caution for performance
 * */
public class DeviceIdStore
{
  private static final String TAG = DeviceIdStore.class.getSimpleName();

  /**
   * All five stay null until initialize sets them. uniqueId and installId hold file text exactly
   * as read (encrypted), and each of the three tokens holds one separately encrypted id or "".
   */
  private static String uniqueId;
  private static String androidIdToken;
  private static String deviceIdToken;
  private static String subscriberIdToken;
  private static String installId;

  static
  {
    uniqueId = null;
    androidIdToken = null;
    deviceIdToken = null;
    subscriberIdToken = null;
    installId = null;
  }

  /**
   * Returns a fresh copy of the unique id file text, so initialize must have set the field first.
   */
  static String getUniqueId()
  {
    return new String(uniqueId);
  }

  /**
   * Collects the current ids, sets the three token fields from the map, and then encrypts the
   * whole JSON once more, so each id is encrypted twice inside the result. Returns null when
   * collection fails or yields empty text.
   */
  private static String createEncryptedIds(Context ctx, File file)
  {
    String idsToken = null;
    try
    {
      Map<String, String> tokens = new HashMap<String, String>();
      String raw = collectIdsJson(ctx, tokens);
      androidIdToken = tokens.get("ai");
      deviceIdToken = tokens.get("di");
      subscriberIdToken = tokens.get("si");

      if (!TextUtils.isEmpty(raw))
      {
        idsToken = DeviceInfo.encryptDeviceId(raw);
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    return idsToken;
  }

  /**
   * Builds a JSON object with the keys "ai", "di" and "si", each holding one encrypted id, and
   * puts the same values into container. A missing id is stored as "" in both, so after a normal
   * run all three keys exist; for example, with no SIM the result has "si": "". If an exception
   * occurs the method returns null and container may be only partly filled.
   */
  private static String collectIdsJson(Context ctx, Map<String, String> container)
  {
    String idsJson = null;
    try
    {
      JSONObject ids = new JSONObject();

      final String androidId = DeviceInfo.getAndroidId(ctx);
      if (!TextUtils.isEmpty(androidId))
      {
        String token = DeviceInfo.encryptDeviceId(androidId);
        ids.put("ai", token);
        container.put("ai", token);
      }
      else
      {
        ids.put("ai", "");
        container.put("ai", "");
      }

      final String deviceId = DeviceInfo.getImei(ctx);
      if (!TextUtils.isEmpty(deviceId))
      {
        String token = DeviceInfo.encryptDeviceId(deviceId);
        ids.put("di", token);
        container.put("di", token);
      }
      else
      {
        ids.put("di", "");
        container.put("di", "");
      }

      final String simId = DeviceInfo.getImsi(ctx);
      if (!TextUtils.isEmpty(simId))
      {
        String token = DeviceInfo.encryptDeviceId(simId);
        ids.put("si", token);
        container.put("si", token);
      }
      else
      {
        ids.put("si", "");
        container.put("si", "");
      }

      idsJson = ids.toString();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return idsJson;
  }

  /**
   * Reads the whole file into one buffer sized from its length, then decodes it with the platform
   * default charset.
   */
  private static String readFileText(File file) throws IOException
  {
    RandomAccessFile f = new RandomAccessFile(file, "r");
    byte[] buf = new byte[(int) f.length()];
    f.readFully(buf);
    f.close();
    return new String(buf);
  }

  /**
   * Reverses encryptDeviceId, using the same CipherKeys key and IV.
   */
  private static String decryptValue(String decryptValue)
  {
    return CipherDES.decrypt(decryptValue, CipherKeys.KEY, CipherKeys.IV);
  }

  /**
   * The steps run in a fixed order: install id, ids file, unique id. Any failure is rethrown as a
   * RuntimeException, which stops the later steps.
   */
  static synchronized void initialize(Context ctx)
  {
    // The install id is loaded once per process, while the other two blocks run again on every
    // call.
    if (installId == null)
    {
      File f;

      f = new File(getTokenDir(ctx), "token_ids_install_unique_");
      try
      {
        // The file is written only when absent, so the same random id is reused on later launches.
        if (!f.exists())
        {
          writeFileText(f, createInstallId());
        }
        installId = readFileText(f);
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    }

    {
      File f;

      f = new File(getTokenDir(ctx), "token_ids_os_");
      try
      {
        // An existing non-empty file is merged with the current ids. Otherwise the file is written
        // fresh, which also sets the three token fields.
        if (f.exists() && f.isFile() && (f.length() > 0))
        {
          mergeStoredIds(ctx, f, readFileText(f));
        }
        else
        {
          writeFileText(f, createEncryptedIds(ctx, f));
        }
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    }

    {
      File f;

      f = new File(getTokenDir(ctx), "token_ids_unique_");
      try
      {
        // Written once. Its content is derived from the Android id when one is available.
        if (!f.exists())
        {
          writeFileText(f, createUniqueIdToken(ctx));
        }
        uniqueId = readFileText(f);
      } catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * First loads the token fields from the stored JSON, then compares them with freshly collected
   * tokens and decides whether to rewrite the file. Exceptions are printed and leave the fields as
   * set so far.
   */
  private static void mergeStoredIds(Context ctx, File file, String storedData)
  {
    try
    {
      Map<String, String> tokens = new HashMap<String, String>();
      String rawIds = collectIdsJson(ctx, tokens);
      String decrypted = decryptValue(storedData);
      if (!JsonChecker.isJsonString(decrypted))
      {
        // Stored text that cannot be decrypted or parsed is replaced by the current ids, which
        // also sets the three token fields.
        writeFileText(file, createEncryptedIds(ctx, file));
        return;
      }
      JSONObject ids = new JSONObject(decrypted);

      // optString with a "" default turns missing keys into "" rather than null.
      String a = ids.optString("ai", "");
      String d = ids.optString("di", "");
      String s = ids.optString("si", "");

      androidIdToken = a;
      deviceIdToken = d;
      subscriberIdToken = s;

      // set when any current id agrees with the stored one
      boolean updated = false;
      // Null or empty raw JSON means current collection failed, so the stored tokens are kept and
      // nothing is written.
      if (!TextUtils.isEmpty(rawIds))
      {
        a = tokens.get("ai");
        d = tokens.get("di");
        s = tokens.get("si");

        // The Android id token keeps its stored value when the current one is empty or differs.
        // When they are equal ignoring case, the current token is adopted and the flag is set; for
        // example, stored "AB" and current "ab" sets the flag.
        if (androidIdToken != null && (TextUtils.isEmpty(a) || !a.equalsIgnoreCase(androidIdToken)))
        {
          updated = false;
        }
        else
        {
          androidIdToken = a;
          updated = true;
        }

        // The device and subscriber tokens take the current value only on a case-insensitive
        // match. A mismatch keeps the stored token and leaves the flag as it was.
        if (deviceIdToken == null || (!TextUtils.isEmpty(d) && d.equalsIgnoreCase(deviceIdToken)))
        {
          deviceIdToken = d;
          updated = true;
        }

        if (subscriberIdToken == null || (!TextUtils.isEmpty(s) && s.equalsIgnoreCase(subscriberIdToken)))
        {
          subscriberIdToken = s;
          updated = true;
        }
      }
      else
      {
        updated = false;
      }

      // The rewrite stores all three current tokens, while fields for ids that did not match keep
      // their stored tokens.
      if (updated)
      {
        writeFileText(file, DeviceInfo.encryptDeviceId(rawIds));
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Truncates and overwrites the file with default-charset bytes. The stream is closed even if the
   * write throws.
   */
  private static void writeFileText(File file, String text) throws IOException
  {
    FileOutputStream out = new FileOutputStream(file);
    try
    {
      out.write(text.getBytes());
    }
    finally
    {
      out.close();
    }
  }

  static String getAndroidIdToken()
  {
    return new String(androidIdToken);
  }

  /**
   * Returns "" instead of the path when the directory cannot be made to exist.
   */
  private static String getTokenDir(Context ctx)
  {
    String path = getFusionDir(ctx) + File.separator + "files";
    if (!ensureDirectory(new File(path)))
    {
      path = "";
    }
    return path;
  }

  /**
   * A regular file occupying the directory's name is deleted first. The method returns true only
   * if a directory exists afterwards.
   */
  private static boolean ensureDirectory(File dir)
  {
    if (!dir.exists() || (dir.exists() && !dir.isDirectory()))
    {
      if (dir.exists())
      {
        dir.delete();
      }
      try
      {
        makeDirectory(dir);
      }
      catch (IOException e)
      {
        return false;
      }
    }
    return dir.exists() && dir.isDirectory();
  }

  static String getDeviceIdToken()
  {
    return new String(deviceIdToken);
  }

  private static String getFusionDir(Context ctx)
  {
    return ctx.getFilesDir().getParent() + File.separator + "fusion";
  }

  /**
   * A false result from mkdirs is accepted when the directory exists anyway, for example when it
   * was made in the meantime.
   */
  private static void makeDirectory(File dir) throws IOException
  {
    if ((!dir.mkdirs()) && (!dir.isDirectory()))
    {
      throw new IOException("cannot mkdir: " + dir);
    }
  }

  static String getSubscriberIdToken()
  {
    return new String(subscriberIdToken);
  }

  /**
   * Returns the encrypted UUID text, or null when no UUID could be computed.
   */
  private static String createUniqueIdToken(Context ctx)
  {
    String uid = getDeviceUuidString(ctx);
    if (!TextUtils.isEmpty(uid))
    {
      uid = DeviceInfo.encryptDeviceId(uid);
    }
    else
    {
      uid = null;
    }
    return uid;
  }

  static String getInstallId()
  {
    return new String(installId);
  }

  private static String getDeviceUuidString(Context ctx)
  {
    String uuid = null;
    try
    {
      uuid = computeUuid(ctx).toString();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    return uuid;
  }

  private static String createInstallId()
  {
    String iid = UUID.randomUUID().toString();
    if (!TextUtils.isEmpty(iid))
    {
      iid = DeviceInfo.encryptDeviceId(iid);
    }
    else
    {
      iid = null;
    }
    return iid;
  }

  /**
   * Prefers a name-based UUID from the Android id, unless that id is empty or equals the one
   * excluded value. Otherwise it hashes the result of getImei, and falls back to a random UUID
   * only when that result is null.
   */
  private static UUID computeUuid(Context ctx)
  {
    UUID uid = null;
    boolean useFactoryNull = false;
    if (useFactoryNull)
    {
      uid = UUID.fromString(null);
    }
    else
    {
      final String androidId = DeviceInfo.getAndroidId(ctx);
      try
      {
        if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId))
        {
          uid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
        }
        else
        {
          final String deviceId = DeviceInfo.getImei(ctx);
          uid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
        }
      } catch (UnsupportedEncodingException e)
      {
        throw new RuntimeException(e);
      }
    }
    return uid;
  }

}
