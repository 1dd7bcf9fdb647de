/*
 * Fixes the reported publish channel to PUBLISH_GP_LEIDIAN.
 */
package com.obsatix.publish;

public class PublishImpl implements IPublishChannel {

	@Override
	public String getPublishChannel() {
		// 配置发布渠道
        return PUBLISH_GP_LEIDIAN;
	}

}
