/*
 * Manages one stage's scene. initScene gives the stage a new scene whose root is an empty Group
 * placeholder, and initRootPaneByFxmlName then replaces that root with a loaded pane and records
 * the pane's controller. initMainScene also stores this manager in a static field, so
 * findMainPaneManager returns whichever manager called it last.
 */
package info.brilezo.javafx.manager;

import info.brilezo.javafx.core.BrilezoController;

import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * 一个窗口的场景管理器：场景、根界面及其控制器
 */
public class BrilezoSceneManager {

	public static final String MAIN_SCENE = "main_scene";

	private static BrilezoSceneManager mainPaneManager;

	private final Stage stage;

	private Scene currentScene;

	private BrilezoController rootController;

	public BrilezoSceneManager(Stage stage) {
		this.stage = stage;
	}

	/**
	 * 主窗口的场景管理器
	 */
	public static BrilezoSceneManager findMainPaneManager() {
		return mainPaneManager;
	}

	/**
	 * 创建主场景，本管理器成为主界面管理器
	 */
	public BrilezoSceneManager initMainScene() {
		mainPaneManager = this;
		return initScene(MAIN_SCENE);
	}

	public BrilezoSceneManager initScene(String sceneName) {
		// Each call replaces the stage's scene with a fresh one. initRootPaneByFxmlName needs this
		// to have run first.
		currentScene = new Scene(new Group());
		stage.setScene(currentScene);
		return this;
	}

	/**
	 * 把名称对应的界面设为场景的根界面并显示（onStart/onStartRepeat）
	 */
	public BrilezoSceneManager initRootPaneByFxmlName(String paneName) {
		Parent pane = createPaneByFxmlName(paneName);
		// If the loaded pane is already the root, setRoot is skipped and the call only re-runs
		// onShow.
		if (currentScene.getRoot() != pane) {
			currentScene.setRoot(pane);
		}
		Object controller = pane.getUserData();
		// A pane whose user data is not a BrilezoController clears the recorded controller, so
		// getRootController never returns one left over from an earlier pane.
		rootController = controller instanceof BrilezoController ? (BrilezoController) controller : null;
		if (rootController != null) {
			rootController.onShow();
		}
		return this;
	}

	/**
	 * 名称对应的界面（缓存），userData为其控制器
	 */
	public Parent createPaneByFxmlName(String paneName) {
		return BrilezoController.loadPane(paneName);
	}

	/**
	 * 当前场景的根界面管理器（即本管理器）
	 */
	public BrilezoSceneManager getCurrentRootManager() {
		return this;
	}

	public Scene getCurrentScene() {
		return currentScene;
	}

	public BrilezoController getRootController() {
		return rootController;
	}
}
