/*
 * Fills a dialog grid with a ranked summary for one duty period, in one of three kinds chosen by
 * an int: product sales, category sales, or product returns. initData records the kind and the
 * period, clears earlier rows, fetches a list from the restaurant worker, sorts it by count from
 * highest to lowest, then writes the header texts and one labelled row per item. onPrint later
 * reuses the stored kind, period and list to send that same list to the printer manager. onCancel
 * closes the dialog handed in through setBrilezoDialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.ProductCategoryData;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class MultiShiftProductSumarryController extends BrilezoDialogController {
	
	// Fxml
	public static String PANE_NAME = "dialog/multi_shift_product_sumarry";
	
	// Dialog
	private BrilezoDialog dialog;
	
	// Title collum
	private String[] titleCollum1 = {"排名","商品名称", "商品销量", "销售金额"};
	private String[] titleCollum2 = {"排名","商品分类", "销量数量", "销售金额"};
	private String[] titleCollum3 = {"排名","商品名称", "退货销量", "累计金额"};
	
	// FXML View
	@FXML
	private GridPane gdInfo;
	
	@FXML 
	private Label labelTitle,lbOne,lbTwo,lbThree,lbFour;
	
	/**
	 * Chooses both the branch initData fills and the list onPrint prints, so the two stay in step
	 * only while initData sets it.
	 */
	private int sumarryType = 1;
	/**
	 * Each list keeps the last result fetched for its kind and is read again by onPrint.
	 */
	private ArrayList<OrderDetailData> dataList;
	private ArrayList<ProductCategoryData> dataList2;
	private ArrayList<OrderDetailData> dataList3;
	/**
	 * The period handed to every fetch; its id is sent as a string when printing.
	 */
	private WorkDutyTimeData curWorkDutyTimeData;
	
	@Override
	protected void onCreate() {
		
	}

	@Override
	public void onStartRepeat() {
		
	}
	
	// sumarryType:1代表商品销售，2代表分类销售，3代表商品退货 workDutyTime:时间咯...
	public void initData(int sumarryType, WorkDutyTimeData workDutyTimeData) {
		this.sumarryType = sumarryType;	
		this.curWorkDutyTimeData = workDutyTimeData;
		// 清空gdInfo除了前4项的内容
		if(gdInfo.getChildren().size() > 0 ) {
			// Keeps the first four children, which this code treats as the header row, and drops
			// rows from any earlier call so repeated calls do not stack rows.
			gdInfo.getChildren().remove(4, gdInfo.getChildren().size());
		}
		switch (sumarryType) {
		case 1:
			labelTitle.setText("商品销量统计");
			dataList = CateAppManager.getInstance().getRestaurantWorker().multiShiftOffDutyGetPro(workDutyTimeData);
			// Collections.sort is stable, so items with equal counts stay in the order the worker
			// returned them.
			Collections.sort(dataList, new Comparator<OrderDetailData>() {

				@Override
				public int compare(OrderDetailData o1, OrderDetailData o2) {
					if(o1 == o2) {
						return 0;
					}else if(o1.getCount() == o2.getCount()) {
						return 0;
					}else {
						// Counts 5 and 3 give a difference of 2, so the result is -1 and the item
						// with 5 comes first; higher counts rank higher.
						return (o1.getCount() - o2.getCount()) > 0 ? -1:1;
					}
				}
				
			});
			lbOne.setText(titleCollum1[0]);
			lbTwo.setText(titleCollum1[1]);
			lbThree.setText(titleCollum1[2]);
			lbFour.setText(titleCollum1[3]);
			// With no items, one placeholder label spans all four columns on row 1, just under the
			// header.
			if(dataList.size() == 0) {
				Label lbEmpty = new Label("暂无数据");
				lbEmpty.getStyleClass().add("gd-label-set");
				gdInfo.add(lbEmpty, 0, 1, 4, 1);
			}else {
				// i is both the shown rank and the grid row, because row 0 holds the header; the
				// first item gets rank 1 on row 1.
				int i = 0;
				for(OrderDetailData orderDetailData : dataList) {
					i++;
					Label lb0 = new Label(String.valueOf(i));
					lb0.getStyleClass().add("gd-label-set");
					Label lb1 = new Label(orderDetailData.getProductName());
					lb1.getStyleClass().add("gd-label-set");
					Label lb2 = new Label(String.valueOf(orderDetailData.getCount()));
					lb2.getStyleClass().add("gd-label-set");
					Label lb3 = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTotalAmount()));
					lb3.getStyleClass().add("gd-label-set");
					gdInfo.add(lb0, 0, i);
					gdInfo.add(lb1, 1, i);
					gdInfo.add(lb2, 2, i);
					gdInfo.add(lb3, 3, i);
				}
			}
			break;
		case 2:
			labelTitle.setText("商品分类统计");
			// Same layout as the product case, but rows come from category data keyed on sale
			// count and sale amount.
			dataList2 = CateAppManager.getInstance().getRestaurantWorker().MSOffDutyJustGetProCate(workDutyTimeData);
			
			Collections.sort(dataList2, new Comparator<ProductCategoryData>() {

				@Override
				public int compare(ProductCategoryData o1, ProductCategoryData o2) {
					if(o1 == o2) {
						return 0;
					}else if(o1.getSaleCount() == o2.getSaleCount()) {
						return 0;
					}else {
						// A positive difference means o1 sold more, so -1 puts it first.
						int sort = o1.getSaleCount() - o2.getSaleCount();
						return sort > 0 ? -1:1;
					}
				}
				
			});
			
			lbOne.setText(titleCollum2[0]);
			lbTwo.setText(titleCollum2[1]);
			lbThree.setText(titleCollum2[2]);
			lbFour.setText(titleCollum2[3]);
			if(dataList2.size() == 0) {
				Label lbEmpty = new Label("暂无数据");
				lbEmpty.getStyleClass().add("gd-label-set");
				gdInfo.add(lbEmpty, 0, 1, 4, 1);
			}else {
				int i = 0;
				for(ProductCategoryData productCategoryData : dataList2) {
					i++;
					Label lb0 = new Label(String.valueOf(i));
					lb0.getStyleClass().add("gd-label-set");
					Label lb1 = new Label(productCategoryData.getName());
					lb1.getStyleClass().add("gd-label-set");
					Label lb2 = new Label(String.valueOf(productCategoryData.getSaleCount()));
					lb2.getStyleClass().add("gd-label-set");
					Label lb3 = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(productCategoryData.getSaleAmount()));
					lb3.getStyleClass().add("gd-label-set");
					gdInfo.add(lb0, 0, i);
					gdInfo.add(lb1, 1, i);
					gdInfo.add(lb2, 2, i);
					gdInfo.add(lb3, 3, i);
				}
			}
			
			// 代表本次班次的商品分类排行
			break;
		case 3:
			labelTitle.setText("商品退货的统计");
			// Returned products are ranked by cancel count, while the amount column still reads
			// getTotalAmount.
			dataList3 = CateAppManager.getInstance().getRestaurantWorker().multiShiftOffDutyGetCancelPro(workDutyTimeData);
			
			Collections.sort(dataList3, new Comparator<OrderDetailData>() {

				@Override
				public int compare(OrderDetailData o1, OrderDetailData o2) {
					if(o1 == o2) {
						return 0;
					}else if(o1.getCancelCount() == o2.getCancelCount()) {
						return 0;
					}else {
						// A larger cancel count sorts earlier, as in the other two kinds.
						int sort = o1.getCancelCount() - o2.getCancelCount();
						return sort > 0 ? -1:1;
					}
				}
				
			});
			
			lbOne.setText(titleCollum3[0]);
			lbTwo.setText(titleCollum3[1]);
			lbThree.setText(titleCollum3[2]);
			lbFour.setText(titleCollum3[3]);
			if(dataList3.size() == 0) {
				Label lbEmpty = new Label("暂无数据");
				lbEmpty.getStyleClass().add("gd-label-set");
				gdInfo.add(lbEmpty, 0, 1, 4, 1);
			}else {
				int i = 0;
				for(OrderDetailData orderDetailData : dataList3) {
					i++;
					Label lb0 = new Label(String.valueOf(i));
					lb0.getStyleClass().add("gd-label-set");
					Label lb1 = new Label(orderDetailData.getProductName());
					lb1.getStyleClass().add("gd-label-set");
					Label lb2 = new Label(String.valueOf(orderDetailData.getCancelCount()));
					lb2.getStyleClass().add("gd-label-set");
					Label lb3 = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTotalAmount()));
					lb3.getStyleClass().add("gd-label-set");
					gdInfo.add(lb0, 0, i);
					gdInfo.add(lb1, 1, i);
					gdInfo.add(lb2, 2, i);
					gdInfo.add(lb3, 3, i);
				}
			}
			
			// 代表本次班次的退款商品排行
			break;
		// An unknown kind still clears the old rows but leaves the title, the headers and the
		// lists unchanged.
		default:
			break;
		
		}
		
	}
	
	@Override
	public BrilezoDialog getBrilezoDialog() {
		return this.dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}
	
	@FXML
	public void onPrint() {
		// Prints only what initData last loaded for the current kind; before any initData call the
		// lists are null and nothing is printed.
		switch (sumarryType) {
		case 1:
			// Skips printing when the period is missing or the list is null or empty, so an empty
			// summary never reaches the printer.
			if(curWorkDutyTimeData != null && dataList != null && dataList.size() > 0) {
				CateAppManager.getInstance().getCatePrinterManager().printMSProductRankingList(dataList, String.valueOf(curWorkDutyTimeData.getId()));
			}
			break;
		case 2:
			if(curWorkDutyTimeData != null && dataList2 != null && dataList2.size() > 0) {
				CateAppManager.getInstance().getCatePrinterManager().printMSCateRankingList(dataList2, String.valueOf(curWorkDutyTimeData.getId()));
			}
			// 代表本次班次的商品分类排行
			break;
		case 3:
			if(curWorkDutyTimeData != null && dataList3 != null && dataList3.size() > 0) {
				CateAppManager.getInstance().getCatePrinterManager().printMSCancelRankingList(dataList3, String.valueOf(curWorkDutyTimeData.getId()));
			}
			break;
		default:
			break;
		}
	}

	@FXML
	public void onCancel() {
		// The dialog stays null until setBrilezoDialog has been called.
		if(this.dialog != null) {
			this.dialog.close();
		}
	}
}
