/*
 * Reads and updates a fixed-name JSON config file in the root of external storage. putConfig
 * chains the other methods: it checks that the file exists, reads it as one string, changes a
 * single key and writes the whole object back, so putConfig never creates the file itself.
 */
package com.baidu.game.publish.base.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SD卡文件读取
 *
 */
public class ConfigFileUtils {
	/**
	 * 修改sd卡上的配置文件指定key对应的value
	 */
	public static void putConfig(String key,String value){
		if(configExists()){
			try {
				// An empty or unparsable file throws JSONException here, and the update is
				// dropped.
				JSONObject obj = new JSONObject(readConfig());
				obj.put(key, value);
				writeConfig(obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断sd卡上是否存在配置文件
	 */
	public static boolean configExists() {
		File file = new File(ConfigFileUtils.getStorageDir() + "/config_baidu.json");
		return file.exists();
	}

	/**
	 * 获得sd卡存储路径
	 */
	public static String getStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}


	/**
	 * 读取sd卡上的配置文件
	 */
	public static String readConfig() {
		String readStr = "";
		try {
			File file = new File(ConfigFileUtils.getStorageDir() + "/config_baidu.json");
			if (file.isFile() && file.exists()) {
				InputStreamReader read = new InputStreamReader(new FileInputStream(
						file));
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					// Lines are joined with no separator, so line breaks are lost; JSON still
					// parses because its structure does not depend on them.
					readStr += lineTxt;
				}
				read.close();
			}else {
				System.out.println("文件不存在");
			}
		} catch (Exception e) {
			System.out.println("读取文件内容出错");
			e.printStackTrace();
		}
		// Empty string if the file is missing or any read fails.
		return readStr;
	}

	/**
	 * 写入配置文件
	 */
	public static void writeConfig(String content) {
		// Does nothing when the storage root is absent; otherwise the file is replaced in full
		// with the content's default-charset bytes.
		if (!new File(getStorageDir()).exists()) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(getStorageDir() + "/config_baidu.json")) {
			out.write(content.getBytes());
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
