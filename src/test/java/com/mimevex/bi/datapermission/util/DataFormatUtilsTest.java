/*
 * Checks two helpers in DataFormatUtils. isRange accepts a range suffix whatever its case and
 * gives false for null, while formatRangeField wraps a field in to_char only for a date or time
 * type that has a non-empty format.
 */
package com.mimevex.bi.datapermission.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DataFormatUtilsTest {

    @Test
    void rangeSelectTypesEndInRange() {
        assertTrue(DataFormatUtils.isRange("standardRange"));
        assertTrue(DataFormatUtils.isRange("DATERANGE"));
        assertFalse(DataFormatUtils.isRange("standardSelect"));
        assertFalse(DataFormatUtils.isRange(null));
    }

    @Test
    void theRangeFieldIsWrappedOnlyForADateOrTimeTypeWithAFormat() {
        // The quote in the format YYYY'MM is doubled inside the SQL literal, which gives
        // 'YYYY''MM'.
        assertEquals("to_char(t.d, 'YYYY''MM')", DataFormatUtils.formatRangeField("t.d", "dateRange", "datetime", "YYYY'MM"));
        // An empty format leaves even a timestamp field bare.
        assertEquals("t.d", DataFormatUtils.formatRangeField("t.d", "dateRange", "timestamp", ""));
        // A number type stays bare even though it has a format.
        assertEquals("t.n", DataFormatUtils.formatRangeField("t.n", "standardRange", "number", "0.00"));
    }
}
