/*
 * Keeps stages and their scene managers in two maps keyed by stage name, and addStage always fills
 * both together. The main stage is simply the entry stored under MAIN_STAGE.
 */
package info.brilezo.javafx.manager;

import java.util.HashMap;

import javafx.stage.Stage;

/**
 * 窗口管理器：按名称管理程序的窗口及其场景管理器
 */
public class BrilezoStateManager {

	public static final String MAIN_STAGE = "main_state";

	private final HashMap<String, Stage> stageMap = new HashMap<>();

	private final HashMap<String, BrilezoSceneManager> sceneManagerMap = new HashMap<>();

	public BrilezoSceneManager addMainStage(Stage stage) {
		return addStage(MAIN_STAGE, stage);
	}

	public BrilezoSceneManager addStage(String stageName, Stage stage) {
		// Reusing a name replaces both entries with the new stage and a fresh scene manager.
		// Looking up an unknown name returns null.
		BrilezoSceneManager sceneManager = new BrilezoSceneManager(stage);
		stageMap.put(stageName, stage);
		sceneManagerMap.put(stageName, sceneManager);
		return sceneManager;
	}

	public Stage findStage(String stageName) {
		return stageMap.get(stageName);
	}

	public BrilezoSceneManager findSceneManager(String stageName) {
		return sceneManagerMap.get(stageName);
	}

	public Stage getMainStage() {
		return findStage(MAIN_STAGE);
	}

	public BrilezoSceneManager getMainSceneManager() {
		return findSceneManager(MAIN_STAGE);
	}
}
