/*
 * Robolectric tests check that an rb written to a Parcel reads back field for field, and that
 * malformed parcels make reading throw b.a. A last test checks that rd hands an event to a qy.a
 * listener. Values are compared through content(), which reduces them to strings or package names,
 * so fresh copies made from the parcel compare equal. Each test builds its own Parcel with c.a and
 * writeInt calls and reads it back from position 0.
 */
package com.google.android.gms.b;

import static org.junit.Assert.*;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.b;
import com.google.android.gms.common.internal.safeparcel.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdParcelTest {

    /**
     * Each Bundle holds one string under "k", which content() reads back.
     */
    private static Bundle bundle(String v) {
        Bundle bundle = new Bundle();
        bundle.putString("k", v);
        return bundle;
    }

    /** Bundles, ad-library parcelables and package records compared by what they hold. */
    private static Object content(Object v) {
        if (v instanceof Bundle) return ((Bundle) v).getString("k");
        if (v instanceof ApplicationInfo) return ((ApplicationInfo) v).packageName;
        if (v instanceof PackageInfo) return ((PackageInfo) v).packageName;
        // Values outside rb's package, such as strings, numbers and lists, compare as they are.
        // Objects from rb's package unwrap through their public field a, recursively, so a wrapper
        // compares as whatever its a holds.
        if (v == null || v.getClass().getPackage() != rb.class.getPackage()) return v;
        try {
            return content(v.getClass().getField("a").get(v));
        } catch (ReflectiveOperationException e) {
            // A class in that package without a readable field a fails the test instead of
            // comparing by identity.
            throw new AssertionError(e);
        }
    }

    private static rb readBack(Parcel parcel) {
        // Writing leaves the position at the end, so reading without rewinding would start past
        // the data.
        parcel.setDataPosition(0);
        return rb.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void requestWrittenAndReadBackKeepsEveryField() throws Exception {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = "app.pkg";
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "pkg.info";
        // Every argument is non-null and most are distinct, so a field that is dropped or read
        // into the wrong place shows up as a mismatch.
        rb request = new rb(bundle("extras"), new it(bundle("size")), new ix(bundle("slot")), "unit",
                app, pkg, "content", "page", "agent", new vb(bundle("mediation")), bundle("targeting"),
                3, Arrays.asList("k1", "k2"), Arrays.asList("n1"), bundle("publisher"), true, 4, 5,
                1.5f, "session", 6L, "tag", Arrays.asList("c1", "c2", "c3"), "bid",
                new lr(bundle("location")), 7L, new ri(bundle("sizeData")), "domain", 0.25f, false, 8,
                9, true, false, "identity", "hi", true, 10, bundle("network"), "media",
                new ju(bundle("video")), false, bundle("debug"), "format", "publisherUrl", "tracking",
                true);
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        rb read = readBack(parcel);

        assertEquals(22, read.a);
        for (Field field : rb.class.getFields()) {
            // Static members such as CREATOR are not part of the written state.
            if (Modifier.isStatic(field.getModifiers())) continue;
            Object expected = content(field.get(request));
            // An expected value of null could match a dropped field, so every field must be set.
            assertNotNull(field.getName(), expected);
            assertEquals(field.getName(), expected, content(field.get(read)));
        }
        // The reader must have used exactly the bytes that were written, no more and no fewer.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }

    @Test
    public void unknownFieldIdIsSkippedBySize() {
        Parcel parcel = Parcel.obtain();
        // The returned start is handed to the closing c.a(parcel, start) call.
        int start = c.a(parcel);
        c.a(parcel, 5, "unit", false);
        // Ids 99 and 98 are not among the fields the assertions below read, so reading must step
        // past them.
        c.a(parcel, 99, "from a newer writer", false);
        c.a(parcel, 98, 123L);
        c.a(parcel, 13, 4);
        c.a(parcel, start);

        rb read = readBack(parcel);
        assertEquals("unit", read.e);
        assertEquals(4, read.m);
        // Fields that were never written keep their defaults: h stays null and z reads as an empty
        // list.
        assertNull(read.h);
        assertTrue(read.z.isEmpty());
    }

    @Test
    public void parcelClaimingMoreThanItHoldsIsRejected() {
        // A field claims 8 bytes where the object holds 4 (more data follows the object).
        Parcel parcel = Parcel.obtain();
        int start = c.a(parcel);
        // 8 << 16 is 524288, and OR-ing 99 gives 524387, so the upper 16 bits hold the 8 and the
        // lower 16 bits the unknown id 99.
        parcel.writeInt(8 << 16 | 99);
        parcel.writeInt(0);
        c.a(parcel, start);
        // Because data follows the object, the failure cannot come from simply running off the end
        // of the parcel.
        parcel.writeInt(0);
        parcel.writeInt(0);
        try {
            readBack(parcel);
            fail("field overread accepted");
        } catch (b.a expected) {
        }

        // The object claims more bytes than the parcel holds.
        parcel = Parcel.obtain();
        start = c.a(parcel);
        c.a(parcel, 13, 4);
        c.a(parcel, start);
        // Overwrites the int just before start with 1000, far more than the few ints this parcel
        // holds.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(1000);
        try {
            readBack(parcel);
            fail("object overread accepted");
        } catch (b.a expected) {
        }
    }

    @Test
    public void eventReachesHeldListener() {
        // A one-element array lets the anonymous listener store the event, since captured locals
        // must be final.
        final re[] received = new re[1];
        qy.a listener = new qy.a() {
            @Override
            public void a(re event) {
                received[0] = event;
            }
        };
        re event = new re();
        new rd(listener).a(event);
        // Passes only if the listener gets the very same instance, not a copy.
        assertSame(event, received[0]);
    }
}
