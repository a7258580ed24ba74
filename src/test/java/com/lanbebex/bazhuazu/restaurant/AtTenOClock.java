package com.lanbebex.bazhuazu.restaurant;

import com.alipay.sdk.app.PayTask;
import com.lanbebex.bazhuazu.Driver;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Restaurant tests run with the restaurants' clock at 10:00 on Restaurants.DAY, when lunch can still be
 * booked at both restaurants and breakfast no longer; the payment wrapper answers unpaid unless a test
 * says otherwise.
 */
abstract class AtTenOClock {

    @BeforeClass
    public static void backendAtTen() {
        Driver.backend();
        Restaurants.clock("10:00:00");
    }

    @AfterClass
    public static void realClock() {
        Restaurants.clock(null);
    }

    @After
    public void unpaid() {
        PayTask.answerPaidForTests = false;
    }
}
