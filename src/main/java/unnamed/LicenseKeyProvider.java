package unnamed;

/**
 * The licence keys for the Samsung licence activation. The keys are not part of these sources, so
 * none is held here: each key is empty and decode hands back what it is given. The activation
 * then reaches the licence manager without a key, and it refuses.
 */
public class LicenseKeyProvider {

    public String getElmKey() {
        return "";
    }

    public String getKlmKey() {
        return "";
    }

    public String getBackwardsCompatibleKey() {
        return "";
    }

    public byte[] decode(String value) {
        return value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
