// Replacement for purejavahidapi, which no reachable registry serves: only what this service calls.
package purejavahidapi;

public class HidDeviceInfo {

    private final String path;
    private final String productString;
    private final String serialNumberString;

    HidDeviceInfo(String path, String productString, String serialNumberString) {
        this.path = path;
        this.productString = productString;
        this.serialNumberString = serialNumberString;
    }

    public String getPath() {
        return path;
    }

    public String getProductString() {
        return productString;
    }

    public String getSerialNumberString() {
        return serialNumberString;
    }
}
