/*
 * Pins the bounds of the online part of a mixed payment. checkAmount returns an empty message for
 * a valid amount and a non-empty one otherwise. With 66.67 unpaid, 0.01 and 66.67 pass, while
 * 66.68, 0 and blank input are refused.
 */
package info.brilezo.cate.controller.dialog;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class InputOnlineCheckoutAmountControllerTest {

    /** 混合支付的线上金额须大于0且不超过待支付金额 */
    @Test
    void amountAboveZeroAndAtMostUnpaid() {
        BigDecimal unpaid = new BigDecimal("66.67");
        assertEquals("", InputOnlineCheckoutAmountController.checkAmount("66.67", unpaid));
        assertEquals("", InputOnlineCheckoutAmountController.checkAmount("0.01", unpaid));
        assertFalse(InputOnlineCheckoutAmountController.checkAmount("66.68", unpaid).isEmpty());
        assertFalse(InputOnlineCheckoutAmountController.checkAmount("0", unpaid).isEmpty());
        assertFalse(InputOnlineCheckoutAmountController.checkAmount("", unpaid).isEmpty());
    }

}
