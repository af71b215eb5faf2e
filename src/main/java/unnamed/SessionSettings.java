package unnamed;

/**
 * The settings SessionController hands to the native engine for a session.
 */
public class SessionSettings {
    public String hostLabel;
    public int serverFlag;
    public String nativeLibraryDir;
    public int reservedCounter;
    public String coreInfo;
    public int rotationDegrees;
    // 1 when the session runs with the add-on's audio
    public int audioEnabled;
    // 1 when the add-on or a Samsung core captures the screen
    public int addonCapture;
    // 1 when MediaProjection (Lollipop) captures the screen
    public int lollipopCapture;
    public int cryptUse;
    public int httpsPort;
}
