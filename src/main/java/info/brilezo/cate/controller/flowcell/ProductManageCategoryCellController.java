/*
 * Fills one category entry in the product management menu. The category name goes on a label,
 * which keeps the category as its user data. When a category has children and is expanded, one
 * child label per child id is built, sorted by the categories' sort values. Every click is passed
 * to ProductManageNewController, which records the selected category and then either receives a
 * category id to list or is asked to handle a parent category.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.setting.ProductManageNewController;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.ProductCategoryData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.util.Collections;
import java.util.Comparator;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

/**
 * 产品管理中的分类菜单Cell
 * 
 */
public class ProductManageCategoryCellController extends BrilezoController
		implements BrilezoFlowCellController<ProductCategoryData> {

	public final static String PANE_NAME = "flowcell/product_manage_category_flow_cell";

	@FXML
	private Label labelCategoryName;
	@FXML
	private ImageView imageViewParent;
	@FXML
	private VBox vboxCategoryChild;

	@Override
	public void initView(int index, final ProductCategoryData item,
			Object... objects) {
		labelCategoryName.setText(item.getName());
		// The label's user data holds the category, and the click handler reads it back from
		// there.
		labelCategoryName.setUserData(item);
		// 设置选择菜单样式
		if (item.isSelected()) {
			labelCategoryName.getStyleClass().add("label-selected");
		} else {
			labelCategoryName.getStyleClass().removeAll("label-selected");
		}

		labelCategoryName.getStyleClass().remove("label-icon");
		labelCategoryName.setGraphic(null);// 设置Label控件的图片为空
		// A non-null children list marks the category as a parent: it gets the product icon
		// graphic and loses the icon style class, while a leaf gets the style class and no
		// graphic.
		if (item.getChildren() != null) {
			labelCategoryName.setGraphic(new ImageView(BrilezoResourcesManager
					.getInstance().getDataImage("product_icon.png")));
			labelCategoryName.getStyleClass().removeAll("label-icon");
		} else {
			labelCategoryName.getStyleClass().add("label-icon");
		}

		if (item.isClick()) {
			if (item.getChildren() != null) {

				// The child box is cleared first so that running initView again rebuilds the
				// children instead of adding duplicates.
				vboxCategoryChild.getChildren().clear();
				Comparator<Long> comparator = new Comparator<Long>() {
					@Override
					public int compare(Long o1, Long o2) {
						// Orders children by ascending sort value, so children with sorts 3 and 1
						// are shown as 1 then 3; each id must resolve to a stored category.
						return CateSerializableManager.getInstance()
								.findProductCategoryData(o1).getSort()
								- CateSerializableManager.getInstance()
										.findProductCategoryData(o2).getSort();
					}
				};

				// Sorts the item's own children list in place, so the new order remains in the
				// category data.
				Collections.sort(item.getChildren(), comparator);

				for (final Long childId : item.getChildren()) {
					final Label label = new Label(CateSerializableManager
							.getInstance().findProductCategoryData(childId)
							.getName());
					label.setUserData(CateSerializableManager.getInstance()
							.findProductCategoryData(childId));
					label.getStyleClass().add("label-child");

					if (((ProductCategoryData) label.getUserData())
							.isSelected()) {
						label.getStyleClass().add("label-selected");
					} else {
						label.getStyleClass().remove("label-selected");
					}

					vboxCategoryChild.getChildren().add(label);

					label.setOnMouseClicked(new EventHandler<Event>() {

						@Override
						public void handle(Event event) {
							// Clicking a child clears the parent's own selected flag before the
							// child becomes the selected category.
							if (item.isSelected()) {
								item.setSelected(false);
							}

							BrilezoController
									.getController(
											ProductManageNewController.class)
									.setSelectedData(
											(ProductCategoryData) label
													.getUserData());

							showDatas(((ProductCategoryData) label
									.getUserData()).getId());
						}
					});
				}

			}
		} else {
			// A category that is not expanded shows no child labels.
			vboxCategoryChild.getChildren().clear();
		}

		labelCategoryName.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				BrilezoController
						.getController(ProductManageNewController.class)
						.setSelectedData(
								(ProductCategoryData) labelCategoryName
										.getUserData());

				// A leaf category lists its products by id, while a parent is handed to
				// getProductCategoryData.
				if (item.getChildren() == null) {
					showDatas(((ProductCategoryData) labelCategoryName
							.getUserData()).getId());
				} else {
					BrilezoController
							.getController(ProductManageNewController.class)
							.getProductCategoryData(
									(ProductCategoryData) labelCategoryName
											.getUserData());
				}

			}
		});
	}

	private void showDatas(long selectId) {
		BrilezoController.getController(ProductManageNewController.class)
				.getSelectId(selectId);
	}

	/**
	 * Selects the given category and lists its products in that order, the same as clicking a leaf
	 * label.
	 */
	public void findData(ProductCategoryData categoryData) {

		BrilezoController.getController(ProductManageNewController.class)
				.setSelectedData(categoryData);
		showDatas(categoryData.getId());

	}
}
