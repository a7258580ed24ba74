/*
 * Converts between card command bytes and hex text in both directions, with no separators.
 */
package com.lanbebex.bazhuazu.nfc;

/**
 * 卡片指令与十六进制文本之间的转换。
 */
public class Util {

    /**
     * 十六进制文本转字节，大小写均可，如 "00a4" 得 {0x00, (byte) 0xA4}。
     */
    public static byte[] hexStrToByteArray(String hex) {
        // Two characters make one byte. With an odd length the last character is dropped, and a
        // non-hex pair throws NumberFormatException.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    /**
     * 字节转大写十六进制文本，不带分隔符：从 offset 起取 len 个字节。
     */
    public static String toHexString(byte[] b, int offset, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = offset; i < offset + len; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending, so (byte) 0xA4 formats
            // as A4, not FFFFFFA4.
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }
}
