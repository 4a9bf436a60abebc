package com.evvavo.sdk.android.datasource.responce;

import com.evvavo.sdk.android.datasource.dataobjects.Banner;
import com.evvavo.sdk.android.datasource.dataobjects.ExternalBannerInfo;
import com.evvavo.sdk.android.datasource.dataobjects.VideoBannerInfo;

/**
 * The checks below are independent, so one response may report both a EvvaVo banner and
 * external banners.
 */
public class BannerResponse extends BaseResponse {
	public String token;
	public Banner banner;
    public VideoBannerInfo videoBannerInfo;
    public ExternalBannerInfo[] externalBannerInfo;

    public boolean isEvvaVoBanner() {
		return banner != null;
	}

	public boolean isExternalBanner() {
		return externalBannerInfo != null;
	}
}
