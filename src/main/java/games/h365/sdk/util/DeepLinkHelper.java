package games.h365.sdk.util;

import games.h365.sdk.PlatformConfig;

/** Built by H365SDK and not called yet. */
public class DeepLinkHelper {
    public DeepLinkHelper(PlatformConfig config) {
    }
}
