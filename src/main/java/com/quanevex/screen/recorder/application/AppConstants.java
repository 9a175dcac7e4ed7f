/*
 * Holds fixed contact and privacy-policy values as public static constants, with no state or
 * behavior.
 */
package com.quanevex.screen.recorder.application;

public class AppConstants {

    /**
     * 反馈邮箱
     */
    public static final String FEEDBACK_EMAIL = "feedback@mail.example";
    /**
     * 隐私政策链接
     */
    public static final String POLICY_URL =
            "https://policy.example/privacy";

}
