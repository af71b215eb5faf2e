package unnamed;

/**
 * What KmsClient reports to SessionController.
 */
public interface ConnectionListener {
    /** The KMS server's answer to the access code: 0 accepted, else an error code. */
    void onServerConnectResult(int result);

    void onMainServerDisconnected();

    /** The accepted KMS connection dropped, other than by our own disconnect. */
    void onConnectionLost();
}
