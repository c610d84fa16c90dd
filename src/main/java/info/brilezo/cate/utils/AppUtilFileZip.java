/*
 * Writes one file or a whole directory tree into a single zip archive. zipFile opens the stream,
 * and addEntry walks the tree recursively, each level adding its own name to the path it passes
 * down. Any I/O error aborts the whole archive.
 */
package info.brilezo.cate.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件压缩
 */
public class AppUtilFileZip {

	/**
	 * 把文件或目录（含子目录）压缩到 zipFile，压缩包内路径以 basePath 开头；失败时不留下压缩文件
	 */
	public static void zipFile(File zipFile, String basePath, File source) {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
			addEntry(zip, basePath, source);
		} catch (IOException e) {
			e.printStackTrace();
			// The catch runs after try-with-resources has closed the stream, so the partial file
			// is no longer open when it is deleted.
			zipFile.delete();
		}
	}

	private static void addEntry(ZipOutputStream zip, String basePath, File file) throws IOException {
		// An empty basePath makes the entry start at the source's own name: a directory logs
		// holding a.txt gives logs/a.txt, and with basePath x it gives x/logs/a.txt.
		String name = basePath.isEmpty() ? file.getName() : basePath + "/" + file.getName();
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles returns null on an I/O error, and that case is treated like an empty
			// directory; both still get an entry ending in "/" so the directory survives in the
			// archive.
			if (children == null || children.length == 0) {
				zip.putNextEntry(new ZipEntry(name + "/"));
				zip.closeEntry();
			} else {
				for (File child : children) {
					addEntry(zip, name, child);
				}
			}
		} else {
			zip.putNextEntry(new ZipEntry(name));
			Files.copy(file.toPath(), zip);
			zip.closeEntry();
		}
	}
}
