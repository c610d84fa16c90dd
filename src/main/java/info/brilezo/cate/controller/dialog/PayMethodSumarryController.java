/*
 * Fills a dialog's grid with amounts per payment method for one work duty period, and prints a
 * count-and-amount summary of that period. initPayMethod first builds a whole-store total by
 * adding up every worker's eat-in, take-out, self-take and branch-total figures. It then lays out
 * the total block followed by one block per worker in gdTotal, and fills printDataList with the
 * store's count and amount for each payment method. onPrint sorts that list and hands it to the
 * printer manager, so it prints only what the latest initPayMethod call prepared. onCreate must
 * run before initPayMethod, since it creates printDataList and fetches the database manager.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.PaySummaryPrintData;
import info.brilezo.cate.model.data.PayTypeAmount;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.model.table.WorkRecordDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

/**
 * 支付方式统计对话框控制
 *
 */

public class PayMethodSumarryController extends BrilezoDialogController  {

	public static String PANE_NAME = "dialog/pay_method_sumarry";
	
	/**
	 * Returned by getBrilezoDialog and closed by onCancel.
	 */
	private BrilezoDialog dialog;
	/**
	 * Column headings for grid columns 1 to 8 of each worker block; their order must match the
	 * amounts placed by lb1 to lb8 in initPayMethod, and the last column holds the sum of the
	 * extra pay types.
	 */
	private String[] titleCollum = new String[]{"现金","银联","免单","挂账","微信支付","支付宝","会员钱包","其他支付"};
	/**
	 * Row labels for column 0; index i picks the detail record in the switch of initPayMethod, so
	 * index 3 is the branch total.
	 */
	private String[] titleRow = new String[]{"堂食","外卖","自取","合计"};
	/**
	 * Rows for the printout: seven fixed payment methods plus one merged entry per extra pay type,
	 * rebuilt on each initPayMethod call and reordered in place by onPrint.
	 */
	private ArrayList<PaySummaryPrintData> printDataList;
	@FXML
	private GridPane gdMain;
	@FXML
	private GridPane gdTotal;
	private CateDatabaseManager db;
	/**
	 * Period last passed to initPayMethod; onPrint sends its id with the printout and prints
	 * nothing while it is null.
	 */
	private WorkDutyTimeData curWorkDutyTimeData;
	
	@Override
	protected void onCreate() {
		// initPayMethod clears and refills this one list and onPrint sorts it, so both work on the
		// same instance.
		printDataList = new ArrayList<>();
		// Used only to look up display names of extra pay types while the print list is built.
		db = CateAppManager.getInstance().getCateTableManager();
	}

	/**
	 * Nothing is refreshed here; the grid keeps whatever the last initPayMethod call built.
	 */
	@Override
	public void onStartRepeat() {
		
	}

	/**
	 * Rebuilds the grid and the print list from workDutyTimeData, whose record list must not be
	 * null; a second call replaces the earlier result instead of appending to it.
	 */
	public void initPayMethod(WorkDutyTimeData workDutyTimeData){
		curWorkDutyTimeData = workDutyTimeData;
		printDataList.clear();
		// Rows from an earlier call are dropped by removing every child after index 8, but this
		// only happens when the grid holds more than 13 children.
		if(gdTotal.getChildren().size() > 13){//保留前9个表头Label
			gdTotal.getChildren().remove(9, gdTotal.getChildren().size());
		}
		if(workDutyTimeData.getWorkRecordDatas().size() == 0){//判断是否有统计数据
			//无数据提示
			Label lbEmpty = new Label("暂无数据");
			// The placeholder spans all nine columns of row 1, directly under the header labels.
			gdTotal.add(lbEmpty, 0, 1, 9, 1);
		}else{
			//总数据
			WorkRecordData totalWorkRecordData = new WorkRecordData();
			// Record that holds the store-wide sums; it is shown as the first block and also feeds
			// the print list.
			totalWorkRecordData.setUsername("全店合计");
			// For each worker, every amount of the three order channels is added into the total
			// record; the channel parts carry amounts only, while the branch-total part below also
			// adds the per-method counts that the printout needs.
			for(WorkRecordData workRecordData : workDutyTimeData.getWorkRecordDatas()){
				//堂食数据
				totalWorkRecordData.getEatInWorkRecordDetailData().plusCashAmount(workRecordData.getEatInWorkRecordDetailData().getCashAmount());
				totalWorkRecordData.getEatInWorkRecordDetailData().plusUnionAmount(workRecordData.getEatInWorkRecordDetailData().getUnionAmount());
				totalWorkRecordData.getEatInWorkRecordDetailData().plusFreeAmount(workRecordData.getEatInWorkRecordDetailData().getFreeAmount());
				totalWorkRecordData.getEatInWorkRecordDetailData().plusCreditAmount(workRecordData.getEatInWorkRecordDetailData().getCreditAmount());
				totalWorkRecordData.getEatInWorkRecordDetailData().plusWxAmount(workRecordData.getEatInWorkRecordDetailData().getWxPayAmount());
				totalWorkRecordData.getEatInWorkRecordDetailData().plusAlipayAmount(workRecordData.getEatInWorkRecordDetailData().getAlipayAmount());
				totalWorkRecordData.getEatInWorkRecordDetailData().plusMemberAmount(workRecordData.getEatInWorkRecordDetailData().getMemberAmount());
				if(workRecordData.getEatInWorkRecordDetailData().getPayTypeAmounts() != null){
					// The list on the total record may be null at first, so it is created before
					// the first append.
					if(totalWorkRecordData.getEatInWorkRecordDetailData().getPayTypeAmounts() == null){
						totalWorkRecordData.getEatInWorkRecordDetailData().setPayTypeAmounts(new ArrayList<PayTypeAmount>());
					}
					// Entries are appended, not merged, so one pay type can appear once per
					// worker; the grid only sums their amounts and the print step merges them by
					// type.
					totalWorkRecordData.getEatInWorkRecordDetailData().getPayTypeAmounts().addAll(workRecordData.getEatInWorkRecordDetailData().getPayTypeAmounts());
				}
				//外卖数据
				totalWorkRecordData.getTakeOutWorkRecordDetailData().plusCashAmount(workRecordData.getTakeOutWorkRecordDetailData().getCashAmount());
				totalWorkRecordData.getTakeOutWorkRecordDetailData().plusUnionAmount(workRecordData.getTakeOutWorkRecordDetailData().getUnionAmount());
				totalWorkRecordData.getTakeOutWorkRecordDetailData().plusFreeAmount(workRecordData.getTakeOutWorkRecordDetailData().getFreeAmount());
				totalWorkRecordData.getTakeOutWorkRecordDetailData().plusCreditAmount(workRecordData.getTakeOutWorkRecordDetailData().getCreditAmount());
				totalWorkRecordData.getTakeOutWorkRecordDetailData().plusWxAmount(workRecordData.getTakeOutWorkRecordDetailData().getWxPayAmount());
				totalWorkRecordData.getTakeOutWorkRecordDetailData().plusAlipayAmount(workRecordData.getTakeOutWorkRecordDetailData().getAlipayAmount());
				totalWorkRecordData.getTakeOutWorkRecordDetailData().plusMemberAmount(workRecordData.getTakeOutWorkRecordDetailData().getMemberAmount());
				if(workRecordData.getTakeOutWorkRecordDetailData().getPayTypeAmounts() != null){
					if(totalWorkRecordData.getTakeOutWorkRecordDetailData().getPayTypeAmounts() == null){
						totalWorkRecordData.getTakeOutWorkRecordDetailData().setPayTypeAmounts(new ArrayList<PayTypeAmount>());
					}
					totalWorkRecordData.getTakeOutWorkRecordDetailData().getPayTypeAmounts().addAll(workRecordData.getTakeOutWorkRecordDetailData().getPayTypeAmounts());
				}
				//自取数据
				totalWorkRecordData.getSelfTakeWorkRecordDetailData().plusCashAmount(workRecordData.getSelfTakeWorkRecordDetailData().getCashAmount());
				totalWorkRecordData.getSelfTakeWorkRecordDetailData().plusUnionAmount(workRecordData.getSelfTakeWorkRecordDetailData().getUnionAmount());
				totalWorkRecordData.getSelfTakeWorkRecordDetailData().plusFreeAmount(workRecordData.getSelfTakeWorkRecordDetailData().getFreeAmount());
				totalWorkRecordData.getSelfTakeWorkRecordDetailData().plusCreditAmount(workRecordData.getSelfTakeWorkRecordDetailData().getCreditAmount());
				totalWorkRecordData.getSelfTakeWorkRecordDetailData().plusWxAmount(workRecordData.getSelfTakeWorkRecordDetailData().getWxPayAmount());
				totalWorkRecordData.getSelfTakeWorkRecordDetailData().plusAlipayAmount(workRecordData.getSelfTakeWorkRecordDetailData().getAlipayAmount());
				totalWorkRecordData.getSelfTakeWorkRecordDetailData().plusMemberAmount(workRecordData.getSelfTakeWorkRecordDetailData().getMemberAmount());
				if(workRecordData.getSelfTakeWorkRecordDetailData().getPayTypeAmounts() != null){
					if(totalWorkRecordData.getSelfTakeWorkRecordDetailData().getPayTypeAmounts() == null){
						totalWorkRecordData.getSelfTakeWorkRecordDetailData().setPayTypeAmounts(new ArrayList<PayTypeAmount>());
					}
					totalWorkRecordData.getSelfTakeWorkRecordDetailData().getPayTypeAmounts().addAll(workRecordData.getSelfTakeWorkRecordDetailData().getPayTypeAmounts());
				}
				//合计数据
				totalWorkRecordData.getSubbranchWorkRecordDetailData().plusCashAmount(workRecordData.getSubbranchWorkRecordDetailData().getCashAmount());
				totalWorkRecordData.getSubbranchWorkRecordDetailData().plusCashCount(workRecordData.getSubbranchWorkRecordDetailData().getCashCount());
				totalWorkRecordData.getSubbranchWorkRecordDetailData().plusUnionAmount(workRecordData.getSubbranchWorkRecordDetailData().getUnionAmount());
				totalWorkRecordData.getSubbranchWorkRecordDetailData().plusUnionCount(workRecordData.getSubbranchWorkRecordDetailData().getUnionCount());
				totalWorkRecordData.getSubbranchWorkRecordDetailData().plusFreeAmount(workRecordData.getSubbranchWorkRecordDetailData().getFreeAmount());
				totalWorkRecordData.getSubbranchWorkRecordDetailData().plusFreeCount(workRecordData.getSubbranchWorkRecordDetailData().getFreeCount());
				totalWorkRecordData.getSubbranchWorkRecordDetailData().plusCreditAmount(workRecordData.getSubbranchWorkRecordDetailData().getCreditAmount());
				totalWorkRecordData.getSubbranchWorkRecordDetailData().plusCreditCount(workRecordData.getSubbranchWorkRecordDetailData().getCreditCount());
				totalWorkRecordData.getSubbranchWorkRecordDetailData().plusWxAmount(workRecordData.getSubbranchWorkRecordDetailData().getWxPayAmount());
				totalWorkRecordData.getSubbranchWorkRecordDetailData().pluswxCount(workRecordData.getSubbranchWorkRecordDetailData().getWxCount());
				totalWorkRecordData.getSubbranchWorkRecordDetailData().plusAlipayAmount(workRecordData.getSubbranchWorkRecordDetailData().getAlipayAmount());
				totalWorkRecordData.getSubbranchWorkRecordDetailData().plusAliCount(workRecordData.getSubbranchWorkRecordDetailData().getAliCount());
				totalWorkRecordData.getSubbranchWorkRecordDetailData().plusMemberAmount(workRecordData.getSubbranchWorkRecordDetailData().getMemberAmount());
				totalWorkRecordData.getSubbranchWorkRecordDetailData().plusWalletCount(workRecordData.getSubbranchWorkRecordDetailData().getWalletCount());
				if(workRecordData.getSubbranchWorkRecordDetailData().getPayTypeAmounts() != null){
					if(totalWorkRecordData.getSubbranchWorkRecordDetailData().getPayTypeAmounts() == null){
						totalWorkRecordData.getSubbranchWorkRecordDetailData().setPayTypeAmounts(new ArrayList<PayTypeAmount>());
					}
					totalWorkRecordData.getSubbranchWorkRecordDetailData().getPayTypeAmounts().addAll(workRecordData.getSubbranchWorkRecordDetailData().getPayTypeAmounts());
				}
			}
			//总数据汇总
			WorkRecordDetailData printWorkRecord = totalWorkRecordData.getSubbranchWorkRecordDetailData();
			// The seven fixed methods are added in this order, which lasts only until onPrint
			// sorts by amount.
			PaySummaryPrintData data1 = new PaySummaryPrintData("现金", printWorkRecord.getCashCount(), printWorkRecord.getCashAmount());
			PaySummaryPrintData data2 = new PaySummaryPrintData("银联", printWorkRecord.getUnionCount(), printWorkRecord.getUnionAmount());
			PaySummaryPrintData data3 = new PaySummaryPrintData("微信", printWorkRecord.getWxCount(), printWorkRecord.getWxPayAmount());
			PaySummaryPrintData data4 = new PaySummaryPrintData("支付宝", printWorkRecord.getAliCount(), printWorkRecord.getAlipayAmount());
			PaySummaryPrintData data5 = new PaySummaryPrintData("免单", printWorkRecord.getFreeCount(), printWorkRecord.getFreeAmount());
			PaySummaryPrintData data6 = new PaySummaryPrintData("挂账", printWorkRecord.getCreditCount(), printWorkRecord.getCreditAmount());
			PaySummaryPrintData data7 = new PaySummaryPrintData("会员钱包",printWorkRecord.getWalletCount(), printWorkRecord.getMemberAmount());
			printDataList.add(data1);
			printDataList.add(data2);
			printDataList.add(data3);
			printDataList.add(data4);
			printDataList.add(data5);
			printDataList.add(data6);
			printDataList.add(data7);
			// Merges the extra pay type entries by type key: a repeated type adds its count and
			// amount to the entry already stored, and a new type gets its display name from the
			// pay model table. For example, two entries of one type with counts 1 and 2 and
			// amounts 10 and 5 become one row with count 3 and amount 15.
			HashMap<String, PaySummaryPrintData> dataMap = new HashMap<String, PaySummaryPrintData>();
			for(PayTypeAmount data : printWorkRecord.getPayTypeAmounts()){
				if(dataMap.containsKey(data.getType())){
					dataMap.get(data.getType()).plusCount(data.getCount());
					dataMap.get(data.getType()).plusAmount(data.getAmount());
				}else{
					PaySummaryPrintData addData = new PaySummaryPrintData(db.getPayModelTable().getPayName(data.getType()), data.getCount(), data.getAmount());
					dataMap.put(data.getType(), addData);
				}
			}
			// HashMap iteration order is not defined, so the extra types follow the seven fixed
			// ones in no set order.
			printDataList.addAll(dataMap.values());
			//显示
			ArrayList<WorkRecordData> dataList = new ArrayList<>();
			dataList.add(totalWorkRecordData);
			dataList.addAll(workDutyTimeData.getWorkRecordDatas());
			// Row 0 is left to the existing header labels, which also head the total block.
			int rowIndex = 1;
			for(WorkRecordData workRecordData : dataList){
				// Every block except the first, the store total, gets its own heading row: the
				// worker's name in column 0 and the eight method titles in columns 1 to 8.
				if(dataList.indexOf(workRecordData) > 0){
					Label lbWorker = new Label(workRecordData.getUsername());
					lbWorker.getStyleClass().add("gd-label-set-orange");
					gdTotal.add(lbWorker, 0, rowIndex);
					for(int i = 0;i < titleCollum.length;i++){
						Label lb = new Label(titleCollum[i]);
						lb.getStyleClass().add("gd-label-set");
						gdTotal.add(lb, i+1, rowIndex);
					}
					rowIndex++;
				}
				WorkRecordDetailData curWorkRecordDetail = null;
				// One grid row per channel, in titleRow order; the switch maps i to eat-in,
				// take-out, self-take and branch total.
				for(int i = 0;i < titleRow.length;i++){
					//获取数据
					switch(i){
					case 0:
						curWorkRecordDetail = workRecordData.getEatInWorkRecordDetailData();
						break;
					case 1:
						curWorkRecordDetail = workRecordData.getTakeOutWorkRecordDetailData();
						break;
					case 2:
						curWorkRecordDetail = workRecordData.getSelfTakeWorkRecordDetailData();
						break;
					case 3:
						curWorkRecordDetail = workRecordData.getSubbranchWorkRecordDetailData();
						break;
					}
					// A null detail skips its row entirely, so that block then has fewer than four
					// rows.
					if(curWorkRecordDetail != null){
						// The last column is the sum of all extra pay type amounts for this
						// channel; for example, entries of 12 and 8.5 give 20.5.
						BigDecimal curOtherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						for(PayTypeAmount payTypeAmount : curWorkRecordDetail.getPayTypeAmounts()){
							curOtherAmount = curOtherAmount.add(payTypeAmount.getAmount());
						}
						Label lb0 = new Label(titleRow[i]);
						Label lb1 = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetail.getCashAmount()));
						Label lb2 = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetail.getUnionAmount()));
						Label lb3 = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetail.getFreeAmount()));
						Label lb4 = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetail.getCreditAmount()));
						Label lb5 = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetail.getWxPayAmount()));
						Label lb6 = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetail.getAlipayAmount()));
						Label lb7 = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(curWorkRecordDetail.getMemberAmount()));
						Label lb8 = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(curOtherAmount));
						lb0.getStyleClass().add("gd-label-set");
						lb1.getStyleClass().add("gd-label-set");
						lb2.getStyleClass().add("gd-label-set");
						lb3.getStyleClass().add("gd-label-set");
						lb4.getStyleClass().add("gd-label-set");
						lb5.getStyleClass().add("gd-label-set");
						lb6.getStyleClass().add("gd-label-set");
						lb7.getStyleClass().add("gd-label-set");
						lb8.getStyleClass().add("gd-label-set");
						// Column indexes 0 to 8 follow lb0 to lb8, so they line up with titleRow
						// in column 0 and titleCollum in columns 1 to 8.
						gdTotal.add(lb0, 0, rowIndex);
						gdTotal.add(lb1, 1, rowIndex);
						gdTotal.add(lb2, 2, rowIndex);
						gdTotal.add(lb3, 3, rowIndex);
						gdTotal.add(lb4, 4, rowIndex);
						gdTotal.add(lb5, 5, rowIndex);
						gdTotal.add(lb6, 6, rowIndex);
						gdTotal.add(lb7, 7, rowIndex);
						gdTotal.add(lb8, 8, rowIndex);
						rowIndex++;
					}
				}
				// A blank row spanning all nine columns separates blocks, but none is added after
				// the last block. With two workers, the total takes rows 1 to 4 and the blank row
				// 5; the first worker's heading is row 6 with data in rows 7 to 10 and a blank row
				// 11; the second worker's heading is row 12 with data in rows 13 to 16.
				if(dataList.indexOf(workRecordData) != dataList.size()-1){
					Label lbSpace = new Label("");
					lbSpace.getStyleClass().add("gd-label-set");
					gdTotal.add(lbSpace, 0, rowIndex, 9, 1);
					rowIndex++;
				}	
			}			
		}
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Sorts the print rows by amount, largest first, and sends them with the period id to the
	 * printer manager. Nothing is printed if the list is empty or no period has been set by
	 * initPayMethod.
	 */
	@FXML
	public void onPrint(){
		Collections.sort(printDataList, new Comparator<PaySummaryPrintData>() {
			@Override
			public int compare(PaySummaryPrintData o1, PaySummaryPrintData o2) {
				if(o1 == o2){
					return 0;
				}
				//按照金额从大到小排序
				BigDecimal sort = o1.getAmount().subtract(o2.getAmount());//两者差额
				// BigDecimal.compareTo returns 1 only for a positive difference, so o1 is placed
				// first in that case; in every other case, equal amounts included, o1 is placed
				// after o2.
				return sort.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ? -1 : 1;
			}
		});
		if(printDataList.size() > 0){
			if(curWorkDutyTimeData != null){
				CateAppManager.getInstance().getCatePrinterManager().printMSPaySumarry(printDataList, String.valueOf(curWorkDutyTimeData.getId()));
			}
		}
	}
	
	/**
	 * Closes the dialog without printing.
	 */
	@FXML
	public void onCancel(){
		// dialog is null until setBrilezoDialog has been called.
		if(dialog != null){
			dialog.close();
		}
	}
	
	
}
