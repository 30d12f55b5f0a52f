// Stand-in for the old ad SDK, which no registry serves: no ad network is reached.
package com.google.ads;

import java.util.Map;

public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	private Map<String, Object> extras;

	public void setExtras(Map<String, Object> extras) {
		this.extras = extras;
	}
}
