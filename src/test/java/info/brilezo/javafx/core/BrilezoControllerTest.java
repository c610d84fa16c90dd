/*
 * Checks the BrilezoController lifecycle through a BrilezoSceneManager built on a new Stage.
 * Loading lifecycle_pane twice must reuse one pane and one controller. The controller must then be
 * found both by its class and by its FXML name.
 */
package info.brilezo.javafx.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import info.brilezo.javafx.FxTestSupport;
import info.brilezo.javafx.manager.BrilezoSceneManager;
import info.brilezo.javafx.manager.BrilezoStateManager;

import java.util.List;

import javafx.scene.Parent;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BrilezoControllerTest {

	private static final String PANE = "framework_test/lifecycle_pane";

	@BeforeAll
	static void startFx() {
		FxTestSupport.startToolkit();
	}

	/** 加载一次：onCreate（控件已注入）、onControl；首次显示 onStart，每次显示 onStartRepeat；界面按名称缓存 */
	@Test
	void lifecycleOrderAndPaneCache() throws Exception {
		LifecycleTestController controller = FxTestSupport.onFxThread(() -> {
			BrilezoSceneManager sceneManager = new BrilezoStateManager().addStage("test_stage", new Stage()).initScene("test_scene");
			sceneManager.initRootPaneByFxmlName(PANE);
			Parent pane = sceneManager.getCurrentScene().getRoot();
			// Second load of the same name: the pane comes from the cache, so onCreate and
			// onControl do not run again, but onStartRepeat does.
			sceneManager.initRootPaneByFxmlName(PANE);
			assertSame(pane, sceneManager.createPaneByFxmlName(PANE));
			assertSame(pane.getUserData(), sceneManager.getRootController());
			return (LifecycleTestController) pane.getUserData();
		});
		// Two loads give five entries in this order: the creation callbacks once, onStart on the
		// first showing only, and onStartRepeat on both showings.
		assertEquals(List.of("onCreate:true", "onControl", "onStart", "onStartRepeat", "onStartRepeat"), controller.calls);
		assertSame(controller, BrilezoController.getController(LifecycleTestController.class));
		assertSame(controller, BrilezoController.getController(PANE));
	}

	/** 未加载的控制器查不到；界面文件不存在时报错 */
	@Test
	void unknownControllerAndPane() {
		// A controller class whose FXML was never loaded is not registered, so the lookup gives
		// null rather than throwing.
		assertNull(BrilezoController.getController(UnloadedController.class));
		assertNull(BrilezoController.getController("framework_test/not_loaded"));
		// loadPane reports a missing FXML file as a RuntimeException.
		assertThrows(RuntimeException.class, () -> BrilezoController.loadPane("framework_test/no_such_pane"));
	}

	static class UnloadedController extends BrilezoController {
	}
}
