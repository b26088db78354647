/*
 * Tests the preference layer. List values written through the preference interfaces must survive
 * initDefaults and be read back by a fresh store, for both Prefs and ProfileStorage. The
 * serializer test pins its parsing: lenient input such as a single-quoted string is accepted, an
 * empty string gives null, and trailing content after a value is rejected with JsonParseException.
 */
package de.talrolia.vault.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.JsonParseException;

import de.alrador.esperandro.Esperandro;
import de.alrador.esperandro.SharedPreferenceActions;
import de.alrador.esperandro.serialization.Serializer;
import de.talrolia.vault.util.profile.ProfileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void listValuesSurviveInitDefaultsAndANewStore() {
        Prefs prefs = Esperandro.getPreferences(Prefs.class, RuntimeEnvironment.getApplication());
        prefs.autoFreezeInWorkProfile(Arrays.asList("com.example.a", "com.example.b"));
        prefs.initDefaults();
        // Read through a newly opened store, so the value must have been written, not only held by
        // the first instance.
        assertEquals(Arrays.asList("com.example.a", "com.example.b"), Prefs.openPreferences().autoFreezeInWorkProfile());

        ProfileStorage storage = ProfileStorage.getInstance();
        storage.hiddenSystemApps$Add("com.example.c");
        ((SharedPreferenceActions) storage).initDefaults();
        assertEquals(Arrays.asList("com.example.c"), ProfileStorage.getInstance().hiddenSystemApps());
    }

    @Test
    public void serializerParsesLenientlyButWholly() {
        Serializer serializer = Esperandro.getSerializer();
        // Asking for the primitive int class yields the boxed Integer 5.
        assertEquals(Integer.valueOf(5), serializer.deserialize("5", int.class));
        assertEquals("a b", serializer.deserialize("'a b'", String.class));
        assertNull(serializer.deserialize("", String.class));
        try {
            // "1 2" has a second value after the first, so parsing must throw; reaching fail means
            // it was accepted.
            serializer.deserialize("1 2", Integer.class);
            fail("trailing content accepted");
        } catch (JsonParseException expected) {
        }
    }
}
