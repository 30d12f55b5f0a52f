// Stand-in for the old ad SDK, which no registry serves: no ad network is reached.
package com.google.ads;

import java.util.Map;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR
	}

	/** Targeting extras: no ad network reads them here. */
	public void setExtras(Map<String, Object> extras) {
	}
}
