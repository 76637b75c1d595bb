/*
 * Checks how a screen's text is prepared for the AI matcher. TextSanitizer masks phone and card
 * numbers but keeps amounts, LineFilter drops status-bar and navigation noise, and TextLimiter
 * cuts long text, preferring a line break.
 */
package aimatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import text.TextSanitizer;

/** The rules that prepare a screen's text before it is sent to the AI matcher. */
public class MatchTextRulesTest {

    @Test
    public void personalNumbersAreMaskedButAmountsStay() {
        String text = TextSanitizer.sanitize("收款方 张三 13812345678\n卡号 6222 0212 3456 7890\n金额 ¥128.50");
        // A phone number keeps its first three and last four digits, and a card number keeps only
        // its last four, so no middle group may survive.
        assertTrue(text.contains("138****5678"));
        assertTrue(text.contains("****7890"));
        assertFalse(text.contains("0212"));
        assertTrue(text.contains("¥128.50"));
    }

    @Test
    public void noiseLinesAreDroppedAndLongTextIsCutAtALineBreak() {
        assertEquals(Arrays.asList("支付成功", "星巴克"),
                LineFilter.filterLines(Arrays.asList("12:30", "85%", "返回", "支付成功", "···", "星巴克")));

        String text = "aaaa\nbbbb\ncccc";
        // The text has breaks at indexes 9 and 4. With limit 12, the break at 9 is past the 5
        // given, so the cut falls there; in the next case, 9 is below 10.
        assertEquals("aaaa\nbbbb", TextLimiter.truncate(text, 12, 5));
        // No line break late enough: cut at the limit itself.
        assertEquals("aaaa\nbbbb\nc", TextLimiter.truncate(text, 11, 10));
        // Text shorter than the limit comes back whole.
        assertEquals(text, TextLimiter.truncate(text, 100, 0));
    }
}
