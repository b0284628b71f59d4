/*
 * Holds the server's strings for the user's sex and converts WeChat's numeric field into one of
 * them.
 */
package com.norronor.app.model.enums;

/**
 * The user's sex as the app's server takes it (WechatLoginRequest.sex).
 */
public enum SexTypeEnum {
    Unknown("unknown"),
    Male("male"),
    Female("female");

    public final String type;

    SexTypeEnum(String type) {
        this.type = type;
    }

    /**
     * WeChat's sex field (1 male, 2 female, anything else unknown) in the server's form.
     */
    public static String wechatFormat(int sex) {
        // For example, 1 gives male, 2 gives female, and 0 or any other number gives unknown.
        return sex == 1 ? Male.type : sex == 2 ? Female.type : Unknown.type;
    }
}
