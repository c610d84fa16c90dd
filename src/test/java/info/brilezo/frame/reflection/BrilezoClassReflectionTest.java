/*
 * Checks the reflection layer that ties row classes to table columns: the ordered column names
 * kept on OrderInfoData's shared reflection object, ProductData.setValue turning loose column
 * values into typed fields, and BrilezoClassParser.convertBean2Bean copying one row object into
 * another. Each test builds fresh objects, so no test depends on state left by another.
 */
package info.brilezo.frame.reflection;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.ProductData;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules that tie row classes to table columns: which fields are columns, and how column values
 * are turned back into field values.
 */
class BrilezoClassReflectionTest {

    @Test
    void columnsAreTheInstanceFieldsOfTheClassAndItsSuperclassesNotMarkedNotReflection() {
        List<String> names = Arrays.asList(OrderInfoData.reflection.getFieldNameArr());

        // The list must start with these five columns in exactly this order; the other names are
        // only checked for membership, so their position is free.
        assertEquals(Arrays.asList("id", "createTime", "updateTime", "isUpload", "isDelete"), names.subList(0, 5));
        assertTrue(names.contains("tradeId"));
        // The detail list, the static reflection holder and a field named ID must never appear as
        // columns.
        assertFalse(names.contains("orderDetailDatas"));
        assertFalse(names.contains("reflection"));
        assertFalse(names.contains("ID"));
        // getFieldNameString is the same names in the same order, joined by commas with no spaces,
        // e.g. "id,createTime,...".
        assertEquals(String.join(",", names), OrderInfoData.reflection.getFieldNameString());

        OrderInfoData order = new OrderInfoData();
        order.setTradeId(5);
        // getFieldValueList is indexed in step with the name array; tradeId set from the int 5
        // comes back boxed as the Long 5L.
        assertEquals(5L, order.getFieldValueList().get(names.indexOf("tradeId")));
    }

    @Test
    void columnValuesAreConvertedToTheFieldTypes() {
        ProductData product = new ProductData();
        // setValue returns the product, so the calls chain; column keys are matched ignoring case,
        // as BASEPRICE reaching getBasePrice shows.
        product.setValue("categoryId", 3)
                .setValue("BASEPRICE", "12.50")
                .setValue("createTime", "2024-01-02 03:04:05")
                .setValue("groupList", "[{\"id\":7,\"title\":\"主食\"}]")
                .setValue("isPackage", null)
                .setValue("moduleList", null);

        assertEquals(3L, product.getCategoryId());
        assertEquals(new BigDecimal("12.50"), product.getBasePrice());
        assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), product.getCreateTime());
        // The JSON text for groupList is parsed into a list of objects whose fields can be read
        // back.
        assertEquals("主食", product.getGroupList().get(0).getTitle());
        // A null column value leaves 0 in the numeric isPackage and an empty list, not null, in
        // moduleList.
        assertEquals(0, product.getIsPackage());
        assertTrue(product.getModuleList().isEmpty());
    }

    @Test
    void beanToBeanCopiesTheColumnsAndKeepsTheClientFields() {
        OrderInfoData downloaded = new OrderInfoData();
        downloaded.setRemark("加急");
        downloaded.setTableId(9);
        downloaded.getOrderDetailDatas().add(new OrderDetailData());
        OrderInfoData local = new OrderInfoData();
        CopyOnWriteArrayList<OrderDetailData> localDetails = local.getOrderDetailDatas();

        BrilezoClassParser.convertBean2Bean(downloaded, local);

        assertEquals("加急", local.getRemark());
        assertEquals(9, local.getTableId());
        // local keeps its own detail list instance, and that list stays empty, so the downloaded
        // order's details are not carried over.
        assertSame(localDetails, local.getOrderDetailDatas());
        assertTrue(localDetails.isEmpty());
    }
}
