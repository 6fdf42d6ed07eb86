/*
 * Streams the URL body into a .part file next to the target and renames it to the real name only
 * after the whole body is written, so the final name never holds a partial download. The return
 * value is false on any exception and otherwise is the result of the rename.
 */
package com.obtalor.gamecenter.sdk.offline.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步下载文件到 folder/fileName；失败时不留下文件
 */
public class SynFileDownloader {
	private final String fileName;
	private final String url;
	private final String folder;

	public SynFileDownloader(String fileName, String url, String folder) {
		this.fileName = fileName;
		this.url = url;
		this.folder = folder;
	}

	public boolean download() {
		File file = new File(folder, fileName);
		File part = new File(folder, fileName + ".part");
		file.getParentFile().mkdirs();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(part)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
			}
			return part.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			// Also runs for an HTTP error status, because getInputStream throws for those, so no
			// partial file is kept.
			part.delete();
			return false;
		}
	}
}
