/*
 * Loads JSON objects from raw resources or app-private files and saves them back, turning read and
 * write failures into null or false instead of exceptions. Both loaders pass their stream to
 * parseJson, which buffers the whole stream, optionally decrypts it with AesStringCipher, then
 * parses it. A shared executor from ExecutorProvider lets callers run this work off the calling
 * thread through submit.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.game.publish.base.net.session.crypto.AesStringCipher;
import com.baidu.game.publish.base.network.executor.ExecutorProvider;

/**
 * JSON文件类加载类，提供文件到JSONObject的转换
 *
 */
public class JsonFileLoader {

	private static ExecutorService executor = ExecutorProvider.getExecutorService();

	protected JsonFileLoader() {
	}

	protected static void submit(Runnable runnable) {
		executor.submit(runnable);
	}

	// 这里正在执行JSON读取操作
	private static JSONObject parseJson(Context context, InputStream in, boolean needDecode) {
		JSONObject jsonObject = null;
		String json;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The stream is read in 128-byte chunks, so a 300-byte file takes three reads before
			// -1.
			byte[] buffer = new byte[128];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// Encrypted input is decrypted to text by AesStringCipher; plain input is decoded as
			// UTF-8.
			if (needDecode) {
				json = AesStringCipher.decryptToString(out.toByteArray());
			} else {
				json = new String(out.toByteArray(), "utf-8");
			}
			jsonObject = new JSONObject(json);
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		} catch (JSONException e) {

		} catch (Exception e) {

		}
		return jsonObject;
	}

	// 从Raw中读取JSONObject,解析失败时返回null
	protected static JSONObject loadRawJson(Context context, String jsonName, boolean needDecode) {
		// The resource is looked up by name and opened outside any try, so a lookup or open
		// failure reaches the caller instead of becoming null.
		InputStream in = context.getResources().openRawResource(ResourceUtils.getRawId(context, jsonName));
		return parseJson(context, in, needDecode);
	}

	// 从内部存储中读取JSONObject,失败时返回null
	protected static JSONObject loadFileJson(Context context, String jsonFileName) {
		try {
			InputStream in = context.openFileInput(jsonFileName);
			return parseJson(context, in, false);
		} catch (FileNotFoundException e) {

		} catch (Exception e) {

		}
		return null;
	}

	// 保存json 到内部存储
	protected static boolean saveJson(Context context, JSONObject jsonObject, String jsonName) {
		// MODE_PRIVATE replaces any existing file of that name with the object's UTF-8 text.
		try (FileOutputStream fos = context.openFileOutput(jsonName, Context.MODE_PRIVATE)) {
			fos.write(jsonObject.toString().getBytes("utf-8"));
			fos.close();
			return true;
		} catch (UnsupportedEncodingException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		}
		return false;
	}
}
