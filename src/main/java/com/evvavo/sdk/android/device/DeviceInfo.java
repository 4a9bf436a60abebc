/*
 * Serializable holder of fixed device facts in a nested Device, compared field by field and
 * copyable through a constructor that makes a fresh Device.
 */
package com.evvavo.sdk.android.device;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

	private static final long serialVersionUID = -8878942660417080450L;

	public Device device;

	public static class Device implements Serializable {
		public String vendor = "";
		public String model = "";
		public String platform = "";
		public String useragent = "";
		public String osVersion = "";
		public int width;
		public int height;
		public String country;
		public String locale;

		@Override
		public boolean equals(Object o) {
			// A non-Device argument, null included, falls to Object.equals, which returns false
			// for it. The five string fields of this must not be null or the call throws
			// NullPointerException; country and locale may be null on either side.
			boolean result = false;
			if (!(o instanceof Device)) {
				result = super.equals(o);
			} else {
				Device another = (Device) o;
				result = vendor.equals(another.vendor)
						&& model.equals(another.model)
						&& platform.equals(another.platform)
						&& useragent.equals(another.useragent)
						&& osVersion.equals(another.osVersion)
						&& width == another.width
						&& height == another.height
						&& (country == null ? another.country == null : country.equals(another.country))
						&& (locale == null ? another.locale == null : locale.equals(another.locale));
			}
			return result;
		}
	}

	public DeviceInfo() {
		device = new Device();
	}

	/**
	 * A null source gives a Device with empty strings and zero size; otherwise the source's device
	 * must be non-null. Strings and ints are copied by reference or value, which leaves the new
	 * Device independent.
	 */
	public DeviceInfo(DeviceInfo deviceInfo) {
		device = new Device();

		if (deviceInfo != null) {
			device.vendor = deviceInfo.device.vendor;
			device.model = deviceInfo.device.model;
			device.platform = deviceInfo.device.platform;
			device.useragent = deviceInfo.device.useragent;
			device.osVersion = deviceInfo.device.osVersion;

			device.width = deviceInfo.device.width;
			device.height = deviceInfo.device.height;

			device.country = deviceInfo.device.country;
			device.locale = deviceInfo.device.locale;
		}
	}

}
