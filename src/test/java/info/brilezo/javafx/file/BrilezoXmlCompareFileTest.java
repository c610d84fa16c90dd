/*
 * Checks BrilezoXmlCompareFile.compareFileAndSaveZip. It compares an old and a new directory tree
 * and zips the files of the new tree that are missing from the old one or differ from it. Entries
 * are named by their path relative to the new root, and the same paths are returned as a list.
 */
package info.brilezo.javafx.file;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BrilezoXmlCompareFileTest {

	/**
	 * Parent folders are created first, so nested paths such as lib/changed.jar can be written.
	 */
	private static void write(Path root, String relative, String content) throws Exception {
		Path file = root.resolve(relative);
		Files.createDirectories(file.getParent());
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
	}

	/** 新目录中新增和内容改变的文件（含子目录）打包，相同的和只在旧目录中的不打包 */
	@Test
	void zipHoldsNewAndChangedFiles(@TempDir Path dir) throws Exception {
		Path oldDir = dir.resolve("cate_old");
		Path newDir = dir.resolve("cate_pro");
		write(oldDir, "same.txt", "1");
		write(oldDir, "lib/changed.jar", "old");
		write(oldDir, "removed.txt", "gone");
		write(newDir, "same.txt", "1");
		write(newDir, "lib/changed.jar", "new");
		write(newDir, "data/image/added.png", "png");
		// The zip's out folder does not exist beforehand, so the method has to create it.
		File zip = dir.resolve("out/update.zip").toFile();

		ArrayList<String> changed = BrilezoXmlCompareFile.compareFileAndSaveZip(oldDir.toString(), newDir.toString(), zip.getPath());

		// Compared as an ordered list. The relative paths use forward slashes on every platform.
		assertEquals(List.of("data/image/added.png", "lib/changed.jar"), changed);
		HashMap<String, String> entries = new HashMap<>();
		try (ZipInputStream inputStream = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
			for (ZipEntry entry; (entry = inputStream.getNextEntry()) != null;) {
				entries.put(entry.getName(), new String(inputStream.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		// Exactly two entries: same.txt is identical in both trees and removed.txt exists only in
		// the old tree, so neither is packed.
		assertEquals(2, entries.size());
		assertEquals("new", entries.get("lib/changed.jar"));
		assertEquals("png", entries.get("data/image/added.png"));
	}
}
