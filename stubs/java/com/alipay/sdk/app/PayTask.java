package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask (not served on Maven Central). A billing stand-in: no payment is
 * made, so pay answers UNPAID (the user cancelled) unless a test has set another answer with
 * setAnswerForTest.
 */
public class PayTask {

    public static final String UNPAID = "resultStatus={6001};result={};memo={用户取消}";

    private static volatile String answer = UNPAID;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer pay gives from now on; null restores UNPAID. */
    public static void setAnswerForTest(String result) {
        answer = result == null ? UNPAID : result;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return answer;
    }
}
