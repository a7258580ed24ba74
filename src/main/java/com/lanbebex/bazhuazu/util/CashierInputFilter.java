package com.lanbebex.bazhuazu.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 金额输入框的过滤器：只能输入数字和一个小数点，小数最多两位，开头不能多余的 0（"05"），
 * 开头输入 "." 时变成 "0."。框里的文字因此总能用 Double.parseDouble 解析（空串除外）。
 */
public class CashierInputFilter implements InputFilter {

    /** 输入后的文字必须符合：0 或不以 0 开头的整数，可带最多两位小数 */
    private static final Pattern TYPED = Pattern.compile("(0|[1-9]\\d*)(\\.\\d{0,2})?");

    /** 删除后剩下的文字只要还是可解析的金额就接受（例如 "105" 删掉 "1" 得 "05"） */
    private static final Pattern LEFT = Pattern.compile("\\d+(\\.\\d{0,2})?|\\.\\d{1,2}");

    public CashierInputFilter() {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String input = source.subSequence(start, end).toString();
        String result = dest.subSequence(0, dstart) + input + dest.subSequence(dend, dest.length());
        if (result.length() == 0) {
            return null;
        }
        if (input.length() == 0) {
            // 删除
            if (LEFT.matcher(result).matches()) {
                return null;
            }
            return dest.subSequence(dstart, dend);
        }
        if (TYPED.matcher(result).matches()) {
            return null;
        }
        // 开头输入小数点时补一个 0
        if (dstart == 0 && result.startsWith(".") && TYPED.matcher("0" + result).matches()) {
            return "0" + input;
        }
        // 不合格的输入不改变原来的文字
        return dest.subSequence(dstart, dend);
    }
}
