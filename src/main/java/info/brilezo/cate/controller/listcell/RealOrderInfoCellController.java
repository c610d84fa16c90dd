/*
 * Renders one order as its number, its creation time and a nested list of its details. Detail rows
 * with a count above zero are listed, each followed directly by its package children.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class RealOrderInfoCellController implements BrilezoListCellController<OrderInfoData>
{
    public static final String PANE_NAME = "listcell/real_order_info_list_cell";
    
    @FXML
    private Label orderNumber;
    
    @FXML
    private Label orderTime;
    
    @FXML
    private ListView<OrderDetailData> listViewOrderDetail;
    
    @Override
    public void initView(int index, OrderInfoData data, boolean empty)
    {
        orderNumber.setText(String.format("订单号：%s", data.getId()));
        orderTime.setText(BrilezoUtilsDateTime.date2String(data.getCreateTime()));
        // The cell factory is set and the items are cleared on every render, because a reused cell
        // may still hold a previous order's rows.
        listViewOrderDetail.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/order_detail_list_cell_eat"));
        listViewOrderDetail.getItems().clear();
        
        for (OrderDetailData orderDetailData : data.getOrderDetailDatas())
        {
            // A detail with count 0 is skipped together with all of its package children.
            if (orderDetailData.getCount() > 0)
            {
                listViewOrderDetail.getItems().add(orderDetailData);
                
                if (orderDetailData.getOrderDetailDatas().size() > 0)
                {
                    for ( OrderDetailData detailData: orderDetailData.getOrderDetailDatas() ) {
                        // Each child is tagged with the first character of its parent package's
                        // product name; a parent named "Lunch Set" gives "L".
                        detailData.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
                    }
                    listViewOrderDetail.getItems().addAll(orderDetailData.getOrderDetailDatas());
                }
            }
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources)
    {
    }
}
