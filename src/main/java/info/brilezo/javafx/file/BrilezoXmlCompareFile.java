/*
 * Walks the new directory and keeps each regular file that is missing from the old directory or
 * differs from it byte for byte. It writes those files into a zip under their relative paths and
 * returns the same list of paths. Files that exist only in the old directory are not reported, and
 * any I/O error is rethrown as a RuntimeException.
 */
package info.brilezo.javafx.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 比较两个程序目录，把新目录中新增或内容改变的文件打包成zip（保留相对路径）
 */
public class BrilezoXmlCompareFile {

	/**
	 * @return 打包的文件（相对新目录的路径）
	 */
	public static ArrayList<String> compareFileAndSaveZip(String oldPath, String newPath, String zipPath) {
		Path oldDir = new File(oldPath).toPath();
		Path newDir = new File(newPath).toPath();
		ArrayList<String> changedFiles = new ArrayList<>();
		try (Stream<Path> paths = Files.walk(newDir)) {
			// Sorting fixes the order of both the returned list and the zip entries. Separators
			// become '/' as the zip format expects, so sub\a.txt on Windows becomes sub/a.txt.
			paths.filter(Files::isRegularFile).sorted().forEach(path -> {
				String relative = newDir.relativize(path).toString().replace(File.separatorChar, '/');
				Path oldFile = oldDir.resolve(relative);
				if (!Files.isRegularFile(oldFile) || isChanged(oldFile, path)) {
					changedFiles.add(relative);
				}
			});
			// The zip is written even when nothing changed, giving an archive with no entries. A
			// bare file name has no parent folder to create.
			File zipFile = new File(zipPath);
			if (zipFile.getParentFile() != null) {
				zipFile.getParentFile().mkdirs();
			}
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
				for (String relative : changedFiles) {
					zip.putNextEntry(new ZipEntry(relative));
					Files.copy(newDir.resolve(relative), zip);
					zip.closeEntry();
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return changedFiles;
	}

	private static boolean isChanged(Path oldFile, Path newFile) {
		try {
			// Files.mismatch returns -1 only for identical contents, so any other position,
			// including one caused by a different length, counts as changed.
			return Files.mismatch(oldFile, newFile) != -1;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
