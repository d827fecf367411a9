/*
 * Checks the network key store: loading keys from JSON, adding and removing a default key for each
 * network type, the byte layout of the exported keys, and rollback. The second test shows that a
 * network with no keys gets an admin key when its type is set, and that attach flags the network's
 * keys as changed.
 */
package app.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.Utils;
import veldenia.ambi.model.Domain;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreTest {
    @Test
    public void keysFromJsonDefaultsPerTypeBytesAndRollback() throws Exception {
        Domain domain = ModelFixture.start().domain;
        Network network = ModelFixture.network(domain, "n1");
        KeyStore store = new KeyStore(network);
        // The bare 7 in the key list is not an object, and only the object entry becomes a key, so
        // the store ends up holding one key.
        store.fromJson(new JSONObject("{\"revision\":3,\"nextKeyID\":4,\"keys\":[{\"id\":4,\"type\":0,\"role\":3,"
                + "\"name\":\"Admin\",\"key\":\"00112233445566778899aabbccddeeff\",\"password\":\"pw\"},7]}"));
        assertEquals(1, store.getKeys().size());
        assertEquals(AccessRole.RoleAdmin, store.findKeyById(4).role);

        store.updateNetworkType(NetworkType.NetworkTypeOpen);
        KeyStore.KeyEntry open = store.findKeyByTypeAndRole(KeyStore.KeyType.KeyTypeOpen, AccessRole.RoleUser);
        // The added open key gets id 5, one past the existing key 4, even though the loaded
        // nextKeyID was 4.
        assertEquals(5, open.id);
        assertEquals(2, store.getKeys().size());
        byte[] bytes = store.toBytes();
        // The layout is one leading byte and then 18 bytes per key. The next checks show the
        // leading 02, then 04 and 03 matching the admin key's id and role.
        assertEquals(1 + 2 * 18, bytes.length);
        assertEquals("020403", Utils.toHex(bytes).substring(0, 6));
        // The second key's entry starts at 1 + 18 = 19, so its 16 key bytes run from 21 up to 37.
        assertArrayEquals(open.key, java.util.Arrays.copyOfRange(bytes, 21, 37));

        store.updateNetworkType(NetworkType.NetworkTypeClosed);
        // Switching to a closed network removes the open user key again.
        assertNull(store.findKeyByTypeAndRole(KeyStore.KeyType.KeyTypeOpen, AccessRole.RoleUser));

        network.keyStoreBackup = store;
        store.rollback();
        assertNull(network.keyStoreBackup);
        // Rollback clears the network's backup reference and leaves the network saved to its file.
        assertTrue(network.getFile().isFile());
    }

    @Test
    public void aNetworkWithoutKeysGetsAnAdminKey() throws Exception {
        Domain domain = ModelFixture.start().domain;
        KeyStore store = new KeyStore(ModelFixture.network(domain, "n1"));
        store.updateNetworkType(NetworkType.NetworkTypePrivate);
        KeyStore.KeyEntry admin = store.getKeys().get(0);
        assertEquals(AccessRole.RoleAdmin, admin.role);
        assertEquals("Admin", admin.name);
        // The generated key is 16 bytes long, the same length as a key read from JSON.
        assertEquals(16, admin.key.length);
        store.attach();
        assertTrue(store.network.keyStoreChanged);
    }
}
