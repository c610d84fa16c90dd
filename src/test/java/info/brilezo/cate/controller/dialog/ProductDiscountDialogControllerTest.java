/*
 * Covers three staff-limited price inputs. Each check returns an empty message when the input is
 * accepted and a reason otherwise, and the discount setting converts a percent into a stored
 * fraction.
 */
package info.brilezo.cate.controller.dialog;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class ProductDiscountDialogControllerTest {

    /** 整数百分比，授权员工的最低折扣（小数）为下限，100为上限 */
    @Test
    void discountWithinStaffFloorAndHundred() {
        // The floor is given as a fraction: 0.80 admits 80 to 100 percent, so 79 is refused with
        // the floor shown as 80.
        BigDecimal min = new BigDecimal("0.80");
        assertEquals("", ProductDiscountDialogController.checkDiscount("80", min));
        assertEquals("", ProductDiscountDialogController.checkDiscount("100", min));
        assertEquals("当前员工单品最低折扣为80折", ProductDiscountDialogController.checkDiscount("79", min));
        assertFalse(ProductDiscountDialogController.checkDiscount("101", min).isEmpty());
        assertFalse(ProductDiscountDialogController.checkDiscount("", min).isEmpty());
    }

    /** 商品管理的折扣设置按同一规则，保存为两位小数 */
    @Test
    void settingStoresPercentAsFraction() {
        // The percent is divided by 100 and kept at two decimals: 85 becomes 0.85 and 100 becomes
        // 1.00.
        assertEquals(new BigDecimal("0.85"), DiscountSettingController.toBaseDiscount("85"));
        assertEquals(new BigDecimal("1.00"), DiscountSettingController.toBaseDiscount("100"));
    }

    /** 单品优惠金额不超过授权员工的单品最大优惠 */
    @Test
    void couponCappedByStaffMaximum() {
        // With a maximum of 20, exactly 20.00 passes, 20.01 is refused with the maximum shown as
        // 20.00, and a lone dot is refused as not a number.
        BigDecimal max = new BigDecimal("20");
        assertEquals("", ProductCouponDialogController.checkCoupon("20.00", max));
        assertEquals("当前员工单品最大优惠金额为20.00元", ProductCouponDialogController.checkCoupon("20.01", max));
        assertFalse(ProductCouponDialogController.checkCoupon(".", max).isEmpty());
    }
}
