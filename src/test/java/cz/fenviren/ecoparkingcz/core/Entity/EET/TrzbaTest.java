package cz.fenviren.ecoparkingcz.core.Entity.EET;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/**
 * The sums of a sale go to the EET fields of their VAT rate, rounded to hellers, by either form
 * of the rate (percent or multiplier).
 */
@RunWith(RobolectricTestRunner.class)
public class TrzbaTest {

    @Test
    public void amountsGoToTheFieldsOfTheirRate() {
        Trzba.Body percent = new Trzba.Body();
        percent.addItem(new BigDecimal("21"), 41.321, 8.678, false);
        percent.addItem(new BigDecimal("21.00"), 10.0, 2.1, false);
        percent.addItem(new BigDecimal("15"), 100.0, 15.0, false);
        percent.addItem(new BigDecimal("10"), 50.0, 5.0, false);
        percent.addItem(BigDecimal.ZERO, 7.0, 0.0, false);
        assertEquals(51.32, percent.zaklDan1, 0.001);
        assertEquals(10.78, percent.dan1, 0.001);
        assertEquals(15.0, percent.dan2, 0.001);
        assertEquals(5.0, percent.dan3, 0.001);
        assertEquals(7.0, percent.zaklNepodlDph, 0.001);

        Trzba.Body multiplier = new Trzba.Body();
        multiplier.addItem(1.15, 100.0, 15.0);
        multiplier.addItem(1.1, 50.0, 5.0);
        multiplier.addItem(1.0, 7.0, 0.0);
        multiplier.addItem(1.21, 10.0, 2.1);
        assertEquals(15.0, multiplier.dan2, 0.001);
        assertEquals(5.0, multiplier.dan3, 0.001);
        assertEquals(7.0, multiplier.zaklNepodlDph, 0.001);
        assertEquals(2.1, multiplier.dan1, 0.001);
        assertNull(new Trzba.Body().dan1);
    }
}
