package com.lanbebex.bazhuazu.util;

import android.os.Bundle;

import java.io.Serializable;

/**
 * 可以链式调用的 Bundle，用来给打开的页面传参数：new DBundle().putString(..).putInt(..).get()。
 */
public class DBundle {

    private final Bundle bundle = new Bundle();

    public DBundle() {
    }

    public DBundle putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public DBundle putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public DBundle putDouble(String key, double value) {
        bundle.putDouble(key, value);
        return this;
    }

    public DBundle putSerializable(String key, Serializable value) {
        bundle.putSerializable(key, value);
        return this;
    }

    /** 放好参数的 Bundle */
    public Bundle get() {
        return bundle;
    }
}
