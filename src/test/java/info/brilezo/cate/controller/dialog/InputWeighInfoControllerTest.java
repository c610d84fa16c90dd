/*
 * Checks that calculateAmount multiplies weight by unit price and rounds to cents. 0.355 × 28.00
 * gives exactly 9.94, and 0.125 × 10.15 = 1.26875 rounds up to 1.27.
 */
package info.brilezo.cate.controller.dialog;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;

import static org.junit.jupiter.api.Assertions.assertEquals;

class InputWeighInfoControllerTest {

    /** 称重商品金额：重量乘单价，四舍五入到分 */
    @Test
    void weighedAmountRoundsHalfUpToCents() {
        assertEquals(new BigDecimal("9.94"), InputWeighInfoController.calculateAmount(new BigDecimal("0.355"), new BigDecimal("28.00")));
        assertEquals(new BigDecimal("1.27"), InputWeighInfoController.calculateAmount(new BigDecimal("0.125"), new BigDecimal("10.15")));
    }
}
