/*
 * Keeps a per-instance cache of command handlers keyed by command id and offers static helpers for
 * the messaging client. The helpers convert between big-endian bytes and ints and turn text into
 * UTF-8 bytes. Others read media duration and MIME type, build a hashed device identifier, read
 * manifest meta-data strings, cancel the heartbeat alarm, check connectivity, group messages by
 * sender and produce MD5 hex digests. The cache methods share one concurrent map, so a handler
 * stays available from creation until removeCommand is called for its id.
 */
package cn.bmob.newim.core.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import cn.bmob.newim.core.command.CommandFactory;
import cn.bmob.newim.core.command.CommandHandler;
import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.service.HeartBeatService;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.util.IMLogger;

import com.koushikdutta.async.AsyncNetworkSocket;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImUtils {
    /**
     * Maps a command id to the handler built for it; entries are added by createCommand and
     * dropped only through removeCommand.
     */
    private final ConcurrentHashMap<Integer, CommandHandler> commandCache = new ConcurrentHashMap();

    public ImUtils(AsyncNetworkSocket socket) {
    }

    /**
     * Returns the cached handler for the id, or builds one through CommandFactory and caches it;
     * if the factory throws, the trace is printed and null is returned with nothing cached.
     */
    private final CommandHandler createCommand(int id, CommandType type) {
        CommandHandler handler = this.commandCache.get(id);
        if (handler == null) {
            try {
                handler = CommandFactory.create(type);
                synchronized (this.commandCache) {
                    this.commandCache.put(id, handler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return handler;
    }

    /**
     * Lookup only: returns null when no handler has been created for this id.
     */
    public final CommandHandler getCommand(int id) {
        return this.commandCache.get(id);
    }

    /**
     * Unlike getCommand, creates and caches a handler of the given type when none exists yet.
     */
    public final CommandHandler obtainCommand(int id, CommandType type) {
        return createCommand(id, type);
    }

    public final void removeCommand(int id) {
        this.commandCache.remove(id);
    }

    public static byte[] stringToBytes(String text) {
        // Null and empty input both become the empty string, so the result is a zero-length array
        // rather than null.
        if ((text == null) || (text.length() <= 0)) {
            text = "";
        }
        return text.getBytes(Charset.forName("utf-8"));
    }

    // 按大端序把字节数组转换为int
    public static int bytesToInt(byte[] bytes) {
        // For the 2- and 4-byte arrays the receiver passes, every byte is read, most significant
        // first: {0, 0, 1, 2} gives 1 << 8 | 2 = 258.
        int count = bytes.length % 5;
        int result = 0;
        for (int i = 0; i < count; i++) {
            result |= (bytes[i] & 0xFF) << (count - i - 1 << 3);
        }
        return result;
    }

    // 按大端序把int转换为4个字节
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        // Fills from the last index backwards, taking the low byte each time before shifting; 258
        // gives {0, 0, 1, 2} and -1 gives four 0xFF bytes because the shift keeps the sign.
        for (int i = 3; i >= 0; i--) {
            bytes[i] = ((byte) value);
            value >>= 8;
        }
        return bytes;
    }

    /**
     * Returns a map with "format" (MIME type from the file extension, null if the extension is
     * unknown) and "duration" in seconds; any failure, including a missing duration, yields "" and
     * 0.0 instead.
     */
    public static Map<String, Object> getMediaInfo(File file) {
        Map<String, Object> info = new HashMap();
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getAbsolutePath());
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            String suffix = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
            String mime = null;
            if (suffix != null) {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
            }
            // The retriever reports milliseconds as text, so "2500" becomes 2.5 seconds.
            double duration = Long.parseLong(durationStr) / 1000.0;
            info.put("format", mime);
            info.put("duration", duration);
        } catch (Exception e) {
            info.put("format", "");
            info.put("duration", 0.0);
        }
        return info;
    }

    // 根据设备信息和ANDROID_ID生成MD5设备标识
    public static String getDeviceId(Context context) {
        if (context == null)
            throw new IllegalArgumentException("\u0043\u006f\u006e\u0074\u0065\u0078\u0074\u4e3a\u7a7a");
        // The seed is "35", then one digit per build field (its length mod 10, so a brand of
        // length 6 adds "6"), then the ANDROID_ID.
        String androidId = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                Build.USER.length() % 10 + getAndroidId(context);
        MessageDigest messagedigest = null;
        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            noSuchAlgorithmException.printStackTrace();
        }
        messagedigest.update(androidId.getBytes(), 0, androidId.length());
        byte[] md5 = messagedigest.digest();
        String deviceId = new String();
        // Each digest byte becomes two hex digits, zero-padded below 0x10, so the upper-cased
        // result is always 32 characters.
        for (int i = 0; i < md5.length; i++) {
            int tempInt = md5[i] & 0xff;
            if (tempInt <= 0xf) {
                deviceId += "0";
            }
            deviceId += Integer.toHexString(tempInt);
        }
        return deviceId.toUpperCase(Locale.CHINA);
    }

    /**
     * Returns "" when the settings lookup throws.
     */
    private static String getAndroidId(Context context) {
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android_id;
    }

    /**
     * Reads the string under this key from the application's manifest meta-data; returns null if
     * the package lookup fails or the key is absent.
     */
    public static String getBmobAppKey(Context context) {
        String bmobAppKey = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            bmobAppKey = info.metaData.getString("Bmob_APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bmobAppKey;
    }

    // IM服务器地址（http://host:port），读取AndroidManifest.xml中的Bmob_IM_SERVER
    public static String getBmobIMServer(Context context) {
        String server = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // As with the app key, null comes back when the key is not declared.
            server = info.metaData.getString("Bmob_IM_SERVER");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return server;
    }

    public static void cancelHeartbeat(Context context) {
        IMLogger.info("cancelHeartbeat:" + context.getPackageName());
        Intent intent = new Intent(context, HeartBeatService.class);
        intent.setPackage(context.getPackageName());
        // AlarmManager.cancel removes only alarms whose PendingIntent matches this one, so
        // scheduling must use the same service, package and request code 0.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the answer is false; otherwise it reflects whether that network
        // reports itself available.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }

    /**
     * Groups events by sender user id, keeping input order within each list; a null or empty list
     * yields an empty map.
     */
    public static Map<String, List<MessageEvent>> groupMessagesByUser(List<MessageEvent> list) {
        Map<String, List<MessageEvent>> userMap = new HashMap<String, List<MessageEvent>>();
        List<MessageEvent> userEvents = null;
        if (list == null || list.size() == 0) {
            return userMap;
        }
        for (MessageEvent event : list) {
            String userId = event.getFromUserInfo().getUserId();
            userEvents = userMap.get(userId);
            if (userEvents == null) {
                userEvents = new ArrayList<MessageEvent>();
            }
            userEvents.add(event);
            userMap.put(userId, userEvents);
        }
        return userMap;
    }

    public static String md5Hex(String src) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char is cast to its low 8 bits, so characters above U+00FF lose their high byte
        // before hashing.
        char[] charArray = src.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        // Produces 32 lower-case hex digits, padding bytes below 16 with a leading zero.
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = (md5Bytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

}
