// Stand-in for the old ad SDK, which no registry serves: no ad network is reached.
package com.google.ads;

/** What an ad listener is told about: a banner or an interstitial. */
public interface Ad {
}
