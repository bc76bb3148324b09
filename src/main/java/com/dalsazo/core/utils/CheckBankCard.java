/*
 * Checks a bank card number with the Luhn algorithm. checkBankCard accepts 15 to 19 characters,
 * recomputes the check digit from all but the last character, and compares it with the last one.
 * Null input throws, because length() is called on it first.
 */
package com.dalsazo.core.utils;

public class CheckBankCard {
    /**
     * * 银行卡Luhn算法
     *         校验银行卡号代码 *
     *         @param cardNumber
     * *            银行卡卡号 * @return true 合法 false，不合法
     */
    public static boolean checkBankCard(String cardNumber) {
        // 0.验证长度
        if (cardNumber.length() < 15 || cardNumber.length() > 19) {
            return false;
        }
        // 1.先将未带校验位的银行卡号转换为数字数组
        String nonCheckCodeCardId = cardNumber.substring(0, cardNumber.length() - 1);
        char bit = getBankCardCheckCode(nonCheckCodeCardId);
        if (bit == 'N') {
            // 'N' means the part before the check digit is empty or contains a non-digit.
            return false;
        } else {
            return cardNumber.toCharArray()[cardNumber.length() - 1] == bit;
        }
    }

    /**
     * 从不含校验位的银行卡卡号采用 Luhn 校验算法获得校验位
     *
     * @param nonCheckCodeCardId 不含校验位的卡号
     */
    private static char getBankCardCheckCode(String nonCheckCodeCardId) {
        if (nonCheckCodeCardId == null || nonCheckCodeCardId.trim().length() == 0
                || !nonCheckCodeCardId.matches("\\d+")) {
            // 如果传的不是数据返回N
            return 'N';
        }
        char[] chs = nonCheckCodeCardId.trim().toCharArray();
        int luhnSum = 0;
        // j counts from the right of the body, so positions with even j are doubled. For body
        // 7992739871 the sum is 67, giving check digit 3.
        for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if (j % 2 == 0) {
                k *= 2;
                // A doubled digit is at most 18, so adding its tens and units digits works, e.g.
                // 16 becomes 1+6=7.
                k = k / 10 + k % 10;
            }
            luhnSum += k;
        }
        // A sum that is already a multiple of 10 gives '0' and not the character for 10.
        return (luhnSum % 10 == 0) ? '0' : (char) ((10 - luhnSum % 10) + '0');
    }
}
