/*
 * Unit tests of AnySupportProperties under Robolectric. They cover where the server URL comes
 * from, preference round trips with their defaults, and that a URL without a scheme is fetched
 * over TLS. They also cover the add-on chosen by fetchMobileInfo against a local StandInServer,
 * and the static hostname verifier. Each test makes its own AnySupportProperties, but the
 * preferences it writes live in the shared application context.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import net.jallanor.anysupportMobileCustomize.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnySupportPropertiesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serverUrlIsTheTrimmedOverrideElseTheSavedUrlElseTheDefault() {
        // Precedence is checked in order: the resource default when nothing is saved, then the
        // saved URL, then a trimmed override.
        AnySupportProperties properties = new AnySupportProperties();
        assertEquals(context.getString(R.string.default_server_url), properties.getServerUrl(context));

        properties.saveServerUrl(context, "http://127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080", properties.getServerUrl(context));

        properties.serverUrlOverride = "  http://127.0.0.1:9090 ";
        assertEquals("http://127.0.0.1:9090", properties.getServerUrl(context));
        // getServerUrl writes the trimmed value back, so the field itself loses its spaces.
        assertEquals("http://127.0.0.1:9090", properties.serverUrlOverride);
    }

    @Test
    public void preferencesRoundTripWithTheirDefaults() {
        AnySupportProperties properties = new AnySupportProperties();
        assertTrue(properties.getSaveChat(context));
        assertEquals("0.0.0.0", properties.getPrivateIp(context));
        assertEquals(0L, properties.getLongPreference(context, "START_TIME"));

        properties.setSaveChat(context, false);
        properties.setPrivateIp(context, "127.0.0.1");
        properties.setLongPreference(context, "START_TIME", 42L);
        assertFalse(properties.getSaveChat(context));
        assertEquals("127.0.0.1", properties.getPrivateIp(context));
        assertEquals(42L, properties.getLongPreference(context, "START_TIME"));
    }

    @Test
    public void serverUrlWithoutSchemeIsFetchedOverHttps() throws Exception {
        // Uses an ephemeral loopback port with a backlog of 1. The test reads only the first byte
        // of the connection and never answers it.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AnySupportProperties properties = new AnySupportProperties();
            properties.serverUrlOverride = "127.0.0.1:" + server.getLocalPort();
            // fetchMobileInfo blocks on the network, so it runs on its own thread while the test
            // accepts the connection.
            Thread fetch = new Thread(() -> properties.fetchMobileInfo(context));
            fetch.start();
            try (Socket request = server.accept()) {
                // 0x16 opens a TLS handshake; a plain http request would open with "GET".
                assertEquals(0x16, request.getInputStream().read());
            }
            // The fetch never gets a TLS reply, so the join is bounded at ten seconds rather than
            // waiting for the fetch to give up.
            fetch.join(10000);
        }
    }

    @Test
    public void installedDefaultPackageIsNotReplacedByTheUniversalAddon() throws Exception {
        PackageInfo addon = new PackageInfo();
        addon.packageName = "com.example.addon";
        // Registers the package as installed so that the server's default add-on counts as
        // present.
        Shadows.shadowOf(context.getPackageManager()).installPackage(addon);
        // Inserts a defaultPackageName field just ahead of supportedList in the served JSON.
        StandInServer server = new StandInServer(StandInServer.defaultDocument()
                .replace("\"supportedList\"", "\"defaultPackageName\":\"com.example.addon\",\"supportedList\""));
        server.start();
        try {
            AnySupportProperties properties = new AnySupportProperties();
            properties.serverUrlOverride = server.getUrl();
            // The fetch succeeds and keeps the installed default package rather than switching to
            // the universal add-on.
            assertTrue(properties.fetchMobileInfo(context));
            assertEquals("com.example.addon", properties.getAddonPackageName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void listedHostsPassTheVerifierWithTheDefaultDomainsCertificate() {
        // The platform verifier is process-wide, so it is saved here and restored in finally to
        // keep it from leaking into later tests.
        HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();
        String domain = context.getString(R.string.default_server_domain);
        // The platform's check, for a session whose certificate is the default domain's.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> host.equals(domain));
        try {
            // The replacement ignores the null session and accepts only the default domain. The
            // second host can therefore pass only if serverDomainVerifier checks it as the default
            // domain or accepts it itself.
            assertTrue(AnySupportProperties.serverDomainVerifier.verify(domain, null));
            assertTrue(AnySupportProperties.serverDomainVerifier.verify("test.staging.example", null));
        } finally {
            HttpsURLConnection.setDefaultHostnameVerifier(platform);
        }
    }
}
