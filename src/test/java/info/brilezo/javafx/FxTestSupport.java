/*
 * Lets JUnit tests drive JavaFX. Each test class calls startToolkit from its @BeforeAll.
 * onFxThread then runs a block on the FX application thread and blocks the test thread until the
 * block returns or throws.
 */
package info.brilezo.javafx;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once per test JVM and runs code on its thread.
 */
public final class FxTestSupport {

	private FxTestSupport() {
	}

	public static synchronized void startToolkit() {
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException alreadyStarted) {
			// started by an earlier test class
		}
		// Keeps the toolkit alive after a test's last window closes, so later test classes can
		// still use it.
		Platform.setImplicitExit(false);
	}

	public static <T> T onFxThread(Callable<T> callable) throws Exception {
		CompletableFuture<T> future = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				future.complete(callable.call());
			} catch (Throwable e) {
				future.completeExceptionally(e);
			}
		});
		// A block that does not finish within 10 seconds fails with TimeoutException. Errors
		// thrown inside the block arrive wrapped in ExecutionException.
		return future.get(10, TimeUnit.SECONDS);
	}

	public static void onFxThread(Runnable runnable) throws Exception {
		onFxThread(() -> {
			runnable.run();
			return null;
		});
	}
}
