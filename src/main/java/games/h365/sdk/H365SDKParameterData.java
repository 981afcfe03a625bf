/*
 * Immutable holder for the merchant id, service id, environment name, language code and logo flag
 * passed in at construction; it only stores and returns them.
 */
package games.h365.sdk;

public class H365SDKParameterData {
    private final String merchantId;
    private final String serviceId;
    private final String environment;
    private final String languageCode;
    private final boolean hideLogo;

    /**
     * Each argument is stored as given, with no checks, so a null string stays null and the getter
     * returns it unchanged.
     */
    public H365SDKParameterData(String merchantId, String serviceId, String environment, String languageCode, boolean hideLogo) {
        this.merchantId = merchantId;
        this.serviceId = serviceId;
        this.environment = environment;
        this.languageCode = languageCode;
        this.hideLogo = hideLogo;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public boolean getHideLogo() {
        return hideLogo;
    }
}
