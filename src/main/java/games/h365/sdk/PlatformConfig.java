/*
 * Immutable platform settings read across the SDK: the platform name names AuthProvider's
 * preference file and the Matomo event category, and the merchant id, service id and channel go
 * into login, payment and event requests.
 */
package games.h365.sdk;

public class PlatformConfig {
    private final String platformName;
    private final String merchantId;
    private final String serviceId;
    private final String channel;

    public PlatformConfig(String platformName, String merchantId, String serviceId, String channel, boolean hideLogo) {
        this.platformName = platformName;
        this.merchantId = merchantId;
        this.serviceId = serviceId;
        this.channel = channel;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getChannel() {
        return channel;
    }
}
