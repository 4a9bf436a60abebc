/*
 * Holds location, connection type, screen orientation and mobile operator, with Unknown network
 * and Portrait orientation as defaults until DeviceInfoBuilder.buildDynamic fills it.
 */
package com.evvavo.sdk.android.device;

import com.evvavo.sdk.android.utils.DeviceUtils;
import com.evvavo.sdk.android.utils.MobileNetworkOperatorParams;
import com.evvavo.sdk.android.utils.VisitorDetectedLocation;

public class DynamicDeviceInfo {

	public VisitorDetectedLocation visitorDetectedLocation;
	public DeviceUtils.InternetAccessType internetAccessType = DeviceUtils.InternetAccessType.Unknown;
	public DeviceUtils.ScreenOrientation screenOrientation = DeviceUtils.ScreenOrientation.Portrait;
    /**
     * Package-private, so only code in this package, such as DeviceInfoBuilder and
     * DeviceInfoSerializer, reads or sets it directly.
     */
    MobileNetworkOperatorParams mobileNetworkOperatorParams;

	public DynamicDeviceInfo() {}

	/**
	 * A null source keeps the defaults; otherwise location and operator are rebuilt through their
	 * own constructors, while the enum values are shared.
	 */
	public DynamicDeviceInfo(DynamicDeviceInfo deviceDynamicInfo) {
		if (deviceDynamicInfo != null) {
			this.visitorDetectedLocation = new VisitorDetectedLocation(deviceDynamicInfo.visitorDetectedLocation);
			this.internetAccessType = deviceDynamicInfo.internetAccessType;
			this.screenOrientation = deviceDynamicInfo.screenOrientation;
            this.mobileNetworkOperatorParams = new MobileNetworkOperatorParams(deviceDynamicInfo.mobileNetworkOperatorParams);
        }
	}

}
