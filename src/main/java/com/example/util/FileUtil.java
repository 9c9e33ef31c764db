/*
 * Copies a file of the given name from the image cache directory into the download directory and
 * reports the outcome as a status code instead of throwing.
 */
package com.example.util;

import android.os.Environment;

import com.example.mylib.base.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {
	/**
	 * 把图片缓存中的文件复制到下载目录
	 * @return 0失败，1保存成功，2文件已存在，3没有SD卡
	 */
	public static int copyFile(String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 3;
		}
		File target = new File(Constant.DOWNLOAD_DIR, name);
		// An existing download is never overwritten, and status 2 is returned before any stream is
		// opened.
		if (target.exists()) {
			return 2;
		}
		// Creates the download directory if it is absent; the result is not checked, so a failure
		// surfaces when the output stream is opened.
		target.getParentFile().mkdirs();
		try {
			InputStream in = new FileInputStream(new File(Constant.IMAGE_CACHE_DIR, name));
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
