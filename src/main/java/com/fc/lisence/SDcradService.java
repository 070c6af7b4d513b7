/*
 * Reads a whole file as UTF-8 text and writes text to a file as UTF-8, replacing its old content.
 * Both use UTF-8, so saved text reads back unchanged.
 */
package com.fc.lisence;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDcradService {

	/**
	 * @category 读取文件的全部内容
	 */
	public static String readFile(String path) throws IOException {
		try (FileInputStream in = new FileInputStream(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 only at end of file, so an empty file gives an empty string.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		}
	}

	/**
	 * @category 将内容写入到指定的文件中，覆盖原有内容
	 */
	public static void saveToSDCard(String path, String content) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(content.getBytes("UTF-8"));
		}
	}
}
