package info.brilezo.cate;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Runs before every test class (junit-platform.properties, META-INF/services): the working folder's
 * settings, caches, printed tickets and Derby log (data/config, data/cache, voice, derby.log) as the
 * first test class found them are put back when the tests end, so the program starts as it did before.
 */
public class CateTestFolder implements BeforeAllCallback {

	@Override
	public void beforeAll(ExtensionContext context) {
		context.getRoot().getStore(ExtensionContext.Namespace.GLOBAL).getOrComputeIfAbsent(Found.class);
	}

	/** each file's bytes (a folder's null); closed with the tests' root context */
	static class Found implements AutoCloseable {
		private final Map<Path, byte[]> found = new HashMap<>();

		Found() throws IOException {
			for (Path path : paths())
				found.put(path, Files.isDirectory(path) ? null : Files.readAllBytes(path));
		}

		@Override
		public void close() throws IOException {
			for (Path path : paths())
				if (!found.containsKey(path))
					Files.delete(path);
			for (Map.Entry<Path, byte[]> entry : found.entrySet()) {
				if (entry.getValue() == null) {
					Files.createDirectories(entry.getKey());
				} else {
					Files.createDirectories(entry.getKey().toAbsolutePath().getParent());
					Files.write(entry.getKey(), entry.getValue());
				}
			}
		}

		/** files before the folders holding them */
		private static List<Path> paths() throws IOException {
			List<Path> paths = new ArrayList<>();
			for (String folder : new String[] {"data/config", "data/cache", "voice", "derby.log"})
				if (Files.exists(Paths.get(folder)))
					try (Stream<Path> walk = Files.walk(Paths.get(folder))) {
						walk.forEach(paths::add);
					}
			paths.sort(Comparator.reverseOrder());
			return paths;
		}
	}
}
