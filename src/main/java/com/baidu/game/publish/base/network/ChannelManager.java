/*
 * Determines the distribution channel id and persists it. init reads the id last written to the
 * private file "bdp_channel", then reads the ChannelId element from META-INF/BDChannelID.xml
 * inside the installed APK. A non-empty value from the APK replaces a different stored one and is
 * written back. When the APK gives none, the id "90001" is used and written. getChannelId lets a
 * value in the "channelid" shared preferences override whatever init chose.
 */
package com.baidu.game.publish.base.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChannelManager {

    /**
     * Set by init and null until init runs; getChannelId covers that case by falling back to
     * "90001".
     */
    private String channelId;

    private static String readChannelFile(Context context) {
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so the first
            // run yields "".
            return readStream(context.openFileInput("bdp_channel"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String readStream(InputStream is) {
        String result = "";
        try {
            // Reads at most 256 bytes in a single read. On an empty stream read returns -1, the
            // String constructor throws, and "" is returned.
            byte[] buffer = new byte[256];
            int len = is.read(buffer);
            result = new String(buffer, 0, len, "utf-8");
            result = result.trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }

        return result;
    }

    /**
     * 从APK内XML字段获取渠道号
     */
    private static String readChannelFromApk(Context context) {
        InputStream is = null;
        ZipFile zipFile = null;
        String channel = null;
        try {
            // The APK path comes from the application's sourceDir, which is opened as a zip
            // archive to reach the META-INF entry.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String sourcePath = pi.applicationInfo.sourceDir;
            zipFile = new ZipFile(new File(sourcePath));
            ZipEntry zipEntry = zipFile.getEntry("META-INF/BDChannelID.xml");
            if (zipEntry != null) {
                is = zipFile.getInputStream(zipEntry);
                channel = parseChannelXml(is);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns null when the entry is absent or the APK cannot be opened, and "" when the XML
        // has no ChannelId element.
        return channel;
    }

    private static boolean writeChannelFile(Context context, String channelId) {
        try (FileOutputStream outStream = context.openFileOutput("bdp_channel", Context.MODE_PRIVATE)) {
            outStream.write(channelId.getBytes("utf-8"));
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static String parseChannelXml(InputStream is) {
        String channel = "";
        XmlPullParser parser = Xml.newPullParser();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            parser.setInput(br);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Stops at the first ChannelId start tag, matched ignoring case, and returns its
                // trimmed text. Parse errors fall through to "".
                if (eventType == XmlPullParser.START_TAG && "ChannelId".equalsIgnoreCase(parser.getName())) {
                    channel = parser.nextText();
                    return channel.trim();
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * 初始化时获取渠道号
     */
    public void init(Context context) {
        channelId = readChannelFile(context);
        String channelFromApk = readChannelFromApk(context);
        // The APK value wins over the stored file, and the file is rewritten only when the two
        // differ.
        if (!TextUtils.isEmpty(channelFromApk)) {
            // 写文件
            if (!channelFromApk.equals(channelId)) {
                channelId = channelFromApk;
                writeChannelFile(context, channelId);
            }
        } else {
            // Without an APK channel, the default replaces any stored id rather than keeping the
            // file's value.
            channelId = "90001";
            writeChannelFile(context, channelId);
        }
    }

    public String getChannelId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("channelid", Context.MODE_PRIVATE);
        // A stored preference takes priority even over the id chosen by init; only a missing key
        // (null) falls back.
        String holderChannelId = sharedPreferences.getString("channelid", null);
        if (holderChannelId == null) {
            return TextUtils.isEmpty(channelId) ? "90001" : channelId;
        }
        return holderChannelId;
    }

}
