/*
 * The percentage arrives as a String, and ipNotObtained is an outcome separate from otaFailed.
 */
package shared.core.ble.callback;

/**
 * Progress of a Wi-Fi module's firmware update over its network.
 */
public interface OtaCallbacks {
    void otaStarted();

    void otaProgress(String percent);

    void otaSucceeded();

    void otaFailed();

    void ipNotObtained();
}
