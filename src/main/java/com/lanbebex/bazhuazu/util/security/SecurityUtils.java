package com.lanbebex.bazhuazu.util.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密相关的工具。
 */
public class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * 字符串（UTF-8）的 MD5，32 位小写十六进制。
     */
    public static String get32MD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(32);
            for (byte b : digest) {
                builder.append(Character.forDigit((b >> 4) & 0xf, 16));
                builder.append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // 每个 Java 平台都必须支持 MD5 和 UTF-8
            throw new IllegalStateException(e);
        }
    }
}
