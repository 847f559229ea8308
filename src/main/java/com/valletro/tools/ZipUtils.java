/*
 * Extracts every entry of a zip archive into a destination folder and refuses entries whose
 * resolved path falls outside it. Success is reported as a boolean instead of an exception.
 */
package com.valletro.tools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
	/**
	 * 解压缩zip文件到指定目录
	 * @param zipPath zip文件路径
	 * @param destDir 目标目录
	 * @return 所有条目都写在目标目录下时为true
	 */
	public static boolean unZip(String zipPath, String destDir) {
		ZipInputStream zis = null;
		try {
			// The trailing separator makes the prefix check exact, so a sibling path such as
			// dest2/x does not pass as being inside dest.
			String destPath = new File(destDir).getCanonicalPath() + File.separator;
			zis = new ZipInputStream(new FileInputStream(zipPath));
			byte[] buffer = new byte[3 * 1024];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(destPath, entry.getName());
				// The canonical form resolves .. parts, so an entry named ../x lands outside and
				// stops extraction with false. Entries written before it stay on disk.
				if (!out.getCanonicalPath().startsWith(destPath)) {
					return false;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// A file entry can arrive without a preceding directory entry, so its parent
				// folders are created here.
				out.getParentFile().mkdirs();
				OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
				int length;
				// read returns -1 at the end of the current entry, not of the whole archive.
				while ((length = zis.read(buffer)) != -1) {
					os.write(buffer, 0, length);
				}
				os.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (zis != null) {
					zis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
