/*
 * Provides one shared Derby database for tests, created on the first open. That first call sets up
 * the thread pools and socket main, points the database path property into a new temporary folder,
 * builds the manager, installs it into CateAppManager and creates its tables. Every open
 * reinstalls it by reflection, because another test may have put a different manager there.
 */
package info.brilezo.cate;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.socket.BrilezoSocketMain;

import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The program's database for tests: a new Derby database in a temporary folder, created once per
 * test JVM and held by CateAppManager as CateAppManager.initialize would hold it (again, if a test
 * put another database there), with the thread pools that MainApplication creates at start.
 */
public final class CateTestDatabase {

	private static CateDatabaseManager db;

	private CateTestDatabase() {
	}

	/**
	 * synchronized so that concurrent first calls cannot create two databases.
	 */
	public static synchronized CateDatabaseManager open() throws Exception {
		if (db == null) {
			BrilezoThreadManager.getInstance().createNewCachedPool();
			BrilezoThreadManager.getInstance().createNewSinglePool();
			BrilezoThreadManager.getInstance().createNewSinglePool("syncToClient");
			BrilezoThreadManager.getInstance().createNewSinglePool("syncToServer");
			BrilezoSocketMain.initialize();
			System.setProperty("brilezo.db.path", Files.createTempDirectory("cate-test").resolve("db").toString());
			db = new CateDatabaseManager(CateAppManager.DATABASE_VERSION);
			hold();
			db.createTables();
		}
		hold();
		return db;
	}

	private static void hold() throws Exception {
		Field field = CateAppManager.class.getDeclaredField("cateTableManager");
		field.setAccessible(true);
		field.set(CateAppManager.getInstance(), db);
	}
}
