/*
 * Controller for the lifecycle test pane. Each framework callback appends its name to calls, and
 * onCreate also records whether the FXML label was already injected, so "onCreate:true" shows that
 * injection came first.
 */
package info.brilezo.javafx.core;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Records the lifecycle calls the framework makes on it.
 */
public class LifecycleTestController extends BrilezoController {

	public final List<String> calls = new ArrayList<>();

	@FXML
	Label label;

	@Override
	protected void onCreate() {
		calls.add("onCreate:" + (label != null));
	}

	@Override
	protected void onControl() {
		calls.add("onControl");
	}

	@Override
	protected void onStart() {
		calls.add("onStart");
	}

	@Override
	protected void onStartRepeat() {
		calls.add("onStartRepeat");
	}
}
