/*
 * Names the publish channel identifiers as string constants and declares the single method that
 * reports which channel a build uses. Callers compare the returned string against these constants.
 */
package com.obsatix.publish;

public interface IPublishChannel {
    // 配置发布渠道的关键字
    // Google Play
    public static final String PUBLISH_GP = "lost2_gp";
    public static final String PUBLISH_GP_Test = "lost2_gp_main";

    public static final String PUBLISH_CN = "lost2_cn";


    public static final String PUBLISH_JP = "lost2_jp";
    public static final String PUBLISH_Android_CN = "lost2_android_cn";

    public static final String PUBLISH_TT = "lost2_cn_tt";





    // Amazon
    public static final String PUBLISH_AMAZON = "lost2_amazon";

    // UC
    public static final String PUBLISH_UC = "lost2_cn_uc";

    //OPPO发布
    public static final String PUBLISH_OPPO = "lost2_cn_oppo";

    //VIVO发布
    public static final String PUBLISH_VIVO = "lost2_cn_vivo";

    //华为国内渠道
    public static final String PUBLISH_HUAWEI = "lost2_cn_huawei";
    //华为多语言渠道
    public static final String PUBLISH_GlOBAL_HUAWEI = "lost2_gp_huawei";
    //百度
    public static final String PUBLISH_BAIDU = "lost2_cn_baidu";
    //三星
    public static final String   PUBLISH_SAMSUNG="lost2_samsung";

    //小米
    public static final  String  PUBLISH_XiaoMi="lost2_mi";
    /**
     * Shares its value with PUBLISH_XiaoMi, so comparing by value cannot tell these two channels
     * apart.
     */
    public static final String PUBLISH_GP_XiaoMi="lost2_mi";
    //腾讯
    public static final  String  PUBLISH_TENCENT="lost2_cn_tencent";

    //bilibili
    public static final String PUBLISH_BILIBILI = "lost2_cn_bili";

    public static final String PUBLISH_DeveloperTest = "lost2_test";

    public static final String PUBLISH_GP_LEIDIAN = "lost2_ld";

    public static final String PUBLISH_GP_BETA = "lost2_beta";

    /**
     * Returns the identifier of the active channel, one of the constants above in the shown
     * implementation.
     */
    public String getPublishChannel();
}
