package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.jallanor.anysupportMobileCustomize.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnySupportPropertiesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serverUrlIsTheTrimmedOverrideElseTheSavedUrlElseTheDefault() {
        AnySupportProperties properties = new AnySupportProperties();
        assertEquals(context.getString(R.string.default_server_url), properties.getServerUrl(context));

        properties.saveServerUrl(context, "http://127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080", properties.getServerUrl(context));

        properties.serverUrlOverride = "  http://127.0.0.1:9090 ";
        assertEquals("http://127.0.0.1:9090", properties.getServerUrl(context));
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
}
