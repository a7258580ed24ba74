/*
 * Tests the static helpers in util under Robolectric, which supplies the Application context that
 * EditText and SPUtils need; each test calls the helpers directly and checks the exact results.
 * SharedPreferences are the one shared state, so the SPUtils test sets userId back to "" before it
 * finishes.
 */
package com.lanbebex.bazhuazu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.lanbebex.bazhuazu.bean.home.EntityCal;
import com.lanbebex.bazhuazu.bean.home.EntityConNum;
import com.lanbebex.bazhuazu.bean.home.EntityCoupon;
import com.lanbebex.bazhuazu.bean.home.EntityHomeOrder;
import com.lanbebex.bazhuazu.bean.home.EntityResOrder;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules in util that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void arithIsExactForMoney() {
        // A delta of 0 demands exact equality; plain doubles give 0.30000000000000004 and
        // 3.3000000000000003, so these pass only if Arith rounds in decimal.
        assertEquals(0.3, Arith.add(0.1, 0.2), 0);
        assertEquals(3.3, Arith.mul(1.1, 3), 0);
    }

    /** Parsed replies that declare Serializable go whole into an intent, and so does a dish alone. */
    @Test
    public void replyBeansSerializeWithTheirNestedValues() throws Exception {
        String dishes = "{\"value\":{\"orderList\":[{\"dishList\":[{\"dishName\":\"米饭\"}]}],"
                + "\"orderInfo\":{\"dishList\":[{\"dishName\":\"米饭\"}]}}}";
        // The last two entries are single dishes taken from the nested lists, so a dish is checked
        // alone as well as inside its reply.
        Object[] beans = {
                JSON.parseObject("{\"value\":{\"des\":[{\"place\":\"城区\"}]}}", EntityConNum.class),
                JSON.parseObject("{\"value\":{\"yi\":\"出行\"}}", EntityCal.class),
                JSON.parseObject("{\"value\":{\"couponList\":[{\"couponName\":\"满减\"}]}}", EntityCoupon.class),
                JSON.parseObject(dishes, EntityHomeOrder.class).value.orderList.get(0).dishList.get(0),
                JSON.parseObject(dishes, EntityResOrder.class).value.orderInfo.dishList.get(0)};
        for (Object bean : beans) {
            // writeObject throws NotSerializableException if anything reachable from the bean is
            // not Serializable, and that exception fails the test without an assert.
            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(bean);
        }
    }

    @Test
    public void phoneMustBeElevenDigitMobileNumber() {
        assertTrue(PhoneFormatCheckUtils.isPhoneLegal("13800138000"));
        // Rejected for the second digit 2, then for having ten digits, then for containing a
        // letter.
        assertFalse(PhoneFormatCheckUtils.isPhoneLegal("12800138000"));
        assertFalse(PhoneFormatCheckUtils.isPhoneLegal("1380013800"));
        assertFalse(PhoneFormatCheckUtils.isPhoneLegal("1380013800a"));
    }

    @Test
    public void cashierFilterKeepsAmountsWithTwoDecimals() {
        EditText amount = new EditText(RuntimeEnvironment.getApplication());
        amount.setFilters(new InputFilter[]{new CashierInputFilter()});
        // Each key passes through the filter separately; "12.507." ends as "12.50" because the
        // third decimal and the second point are dropped.
        for (String key : new String[]{"1", "2", ".", "5", "0", "7", "."}) {
            amount.append(key);
        }
        assertEquals("12.50", amount.getText().toString());
        amount.setText("");
        // A leading point is completed to "0.", so appending "5" gives "0.5".
        amount.append(".");
        amount.append("5");
        assertEquals("0.5", amount.getText().toString());
        amount.setText("");
        // A digit typed after a lone leading zero is refused, leaving "0".
        amount.append("0");
        amount.append("5");
        assertEquals("0", amount.getText().toString());
    }

    @Test
    public void spUtilsDefaultsAreEmptyNotNull() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored, the token and userId read as "", not null.
        assertEquals("", SPUtils.getToken(context));
        assertEquals("", SPUtils.getUserId(context));
        assertEquals("0", SPUtils.getParam(context, "loginfirst", "0"));
        SPUtils.setParam(context, "userId", "10001");
        assertEquals("10001", SPUtils.getUserId(context));
        SPUtils.setParam(context, "userId", "");
        assertEquals("", SPUtils.getUserId(context));
    }

    @Test
    public void dateUtilsSignsRangesAndWeekdays() {
        // 3.21 is the first day of 白羊座 and 3.20 is still 双鱼座; 摩羯座 wraps the new year, so 12.22 and
        // 1.19 both map to it.
        assertEquals("白羊座", DateUtils.getAstro(3, 21));
        assertEquals("双鱼座", DateUtils.getAstro(3, 20));
        assertEquals("摩羯座", DateUtils.getAstro(1, 19));
        assertEquals("摩羯座", DateUtils.getAstro(12, 22));
        assertEquals("7.23-8.22", DateUtils.getAstroDate("狮子座"));
        assertEquals("12.22-1.19", DateUtils.getAstroDate("摩羯座"));
        // Dates from 2010-1-1 through 2025-12-31 are accepted, with one-digit months and days,
        // while the impossible 2018-2-30 is rejected.
        assertTrue(DateUtils.isRightDate("2010-1-1"));
        assertTrue(DateUtils.isRightDate("2025-12-31"));
        assertFalse(DateUtils.isRightDate("2009-12-31"));
        assertFalse(DateUtils.isRightDate("2026-1-1"));
        assertFalse(DateUtils.isRightDate("2018-2-30"));
        // 2024-01-01 fell on a Monday, which getWeek reports as "一".
        assertEquals("一", DateUtils.getWeek("2024-1-1"));
    }
}
