/*
 * Supplies the two static arrays that the foreground dispatch call takes: one tech-discovered
 * intent filter and one tech list naming IsoDep.
 */
package com.lanbebex.bazhuazu.nfc;

import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;

/**
 * NFC 前台分发的过滤条件：只接收支持 IsoDep（ISO 14443-4）的卡片。
 */
public class CardManager {

    public static final IntentFilter[] FILTERS = {new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};

    /**
     * A tag matches an inner array only if it supports every tech listed in it.
     */
    public static final String[][] TECHLISTS = {{IsoDep.class.getName()}};
}
