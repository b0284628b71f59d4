/*
 * Implementations give a plain yes or no for the module's response.
 */
package shared.core.encrypt.api;

/**
 * Checks the module's answer to the handshake payload.
 */
public interface EncryptApi {
    boolean verifyResponse(byte[] response);
}
