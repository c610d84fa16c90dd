/*
 * Checks BrilezoFlowCellManager, which fills a FlowPane with one cell per item, loaded from the
 * FXML named by CELL. Each cell's userData holds its FlowCellTestController. Every step runs on
 * the FX thread through FxTestSupport. The texts helper reads back each label's "index:item",
 * which shows both the order of the cells and whether they were reused.
 */
package info.brilezo.javafx.cell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import info.brilezo.javafx.FxTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BrilezoFlowCellManagerTest {

	private static final String CELL = "framework_test/test_flow_cell";

	@BeforeAll
	static void startFx() {
		FxTestSupport.startToolkit();
	}

	private static List<String> texts(FlowPane pane) {
		// Casts each child's userData to the controller, so every child must be a cell the manager
		// created.
		return pane.getChildren().stream().map(node -> ((FlowCellTestController) node.getUserData()).label.getText()).collect(Collectors.toList());
	}

	/** 每条数据一个单元格；再次设置数据时复用单元格并去掉多余的；分页数据按位置追加；清空后复用 */
	@Test
	void setDatasReusesCellsAndTrims() throws Exception {
		FxTestSupport.onFxThread(() -> {
			FlowPane pane = new FlowPane();
			BrilezoFlowCellManager<String> manager = new BrilezoFlowCellManager<>(pane, CELL);
			manager.setDatas(List.of("a", "b", "c"));
			Node first = pane.getChildren().get(0);
			assertEquals(List.of("0:a", "1:b", "2:c"), texts(pane));

			// The new data is a two-item subList of a four-item list. Only x and y are shown, the
			// old third cell is removed, and cell 0 stays the same Node.
			manager.setDatas(new ArrayList<>(List.of("x", "y", "z", "w")).subList(0, 2));
			assertEquals(List.of("0:x", "1:y"), texts(pane));
			assertSame(first, pane.getChildren().get(0));

			// After the trim there are two cells, so index 2 and then index 3 extend the pane to
			// four cells.
			manager.initData("p", 2);
			manager.initData("q", 3);
			assertEquals(List.of("0:x", "1:y", "2:p", "3:q"), texts(pane));

			manager.clear();
			assertEquals(0, pane.getChildren().size());
			// After clear, addData starts again at index 0 and passes its extra arguments on to
			// initView as args.
			manager.addData("m", "group", 7);
			assertEquals(List.of("0:m"), texts(pane));
			assertArrayEquals(new Object[] { "group", 7 }, ((FlowCellTestController) pane.getChildren().get(0).getUserData()).args);
		});
	}

	/** 点击单元格时回调点击事件，事件源为单元格，其userData为控制器 */
	@Test
	void clickReachesHandlerWithCellAsSource() throws Exception {
		FxTestSupport.onFxThread(() -> {
			FlowPane pane = new FlowPane();
			List<Object> clicked = new ArrayList<>();
			BrilezoFlowCellManager<String> manager = new BrilezoFlowCellManager<>(pane, CELL,
					event -> clicked.add(((Node) event.getSource()).getUserData()));
			manager.setDatas(List.of("a", "b"));
			Node second = pane.getChildren().get(1);
			// Delivers a synthetic primary single click straight to the second cell. The handler
			// must see that cell as the event source.
			Event.fireEvent(second, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
					false, false, false, false, true, false, false, true, false, false, null));
			assertEquals(List.of(second.getUserData()), clicked);
		});
	}
}
