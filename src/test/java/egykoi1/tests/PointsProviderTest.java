/*
 * Checks the points provider through the app's ContentResolver. A fresh database reads "0"; an
 * update with an encoded number is decoded and stored within 0 to 9999; a value that is not a
 * number throws and leaves the row unchanged. encode undoes VelsavexPointsCrypto.decode with key
 * "EgyKoi1", so these tests pass only if the provider decodes with that key.
 */
package egykoi1.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import jp.co.velsavex.VelsavexPoints.VelsavexPointsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Other apps of the maker read and write the points row through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class PointsProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** What a sending app does: XOR with the app's name, then Base64. */
    private static String encode(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        byte[] key = "EgyKoi1".getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= key[i % key.length];
        }
        // NO_WRAP keeps the Base64 on one line; decode with DEFAULT reads it either way.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private String points() {
        try (Cursor c = resolver.query(VelsavexPointsProvider.CONTENT_URI, null, null, null, null)) {
            // Only the first row is read, since the table holds a single row keyed goodiapoints.
            c.moveToFirst();
            assertEquals("goodiapoints", c.getString(c.getColumnIndexOrThrow("key")));
            return c.getString(c.getColumnIndexOrThrow("value"));
        }
    }

    private int write(String encoded) {
        ContentValues values = new ContentValues();
        values.put("value", encoded);
        // With no selection, the update targets the whole table, which has one row, so 1 is
        // expected back.
        return resolver.update(VelsavexPointsProvider.CONTENT_URI, values, null, null);
    }

    @Test
    public void pointsAreDecodedAndClamped() {
        assertEquals("0", points());
        assertEquals(1, write(encode("120")));
        assertEquals("120", points());
        write(encode("12000"));
        // 12000 is clamped to the upper bound 9999, and -5 is clamped to 0.
        assertEquals("9999", points());
        write(encode("-5"));
        assertEquals("0", points());
    }

    @Test
    public void valueThatIsNoNumberIsRefused() {
        write(encode("120"));
        // The NumberFormatException reaches the caller of update, and the earlier 120 is kept.
        assertThrows(NumberFormatException.class, () -> write(encode("lots")));
        assertEquals("120", points());
    }
}
