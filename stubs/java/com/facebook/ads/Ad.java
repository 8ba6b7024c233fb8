// Stand-in for the Facebook Audience Network SDK, which no registry here serves: only what
// RecentSongsActivity calls. Ads never fill.
package com.facebook.ads;

public interface Ad {
}
