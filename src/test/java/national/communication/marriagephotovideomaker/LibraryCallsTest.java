/*
 * Exercises library-level code under Robolectric. Parcelable values are written to a Parcel, read
 * back through their public CREATOR and compared getter by getter, and a corrupted size word must
 * make reading fail. Three Stub/Proxy interfaces are called through a binder that hides the local
 * interface, so every call is really marshalled and unmarshalled. The audio picker's media query
 * is captured to check its extension filter. The remote, roundTrip and assertFieldsEqual helpers
 * are shared by the tests.
 */
package national.communication.marriagephotovideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.dynamic.IObjectWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import national.communication.marriagephotovideomaker.activity.AudioSelectActivity;
import unnamed.AppVisibilityListener;
import unnamed.CastConnectionController;
import unnamed.MediaNotificationService;
import unnamed.MediaStoreProvider;
import unnamed.sc;
import unnamed.sj;
import unnamed.sp;
import unnamed.sq;
import unnamed.ss;

import static org.robolectric.Shadows.shadowOf;

/** The first commit's parcel creators, binder contracts and the audio picker's file-type filter. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @Before
    public void setUp() {
        TestMedia.host();
    }

    @Test
    public void creatorsReadBackWhatTheyWrite() throws Exception {
        // 1L << 40 does not fit in an int, so a long field written or read as an int would fail
        // the round trip.
        ss s = new ss(new ArrayList<>(Arrays.asList("a", "b")), new int[]{1, 2, 3}, 1L << 40, "five",
                6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32);
        sj j = new sj("two", new ArrayList<>(Arrays.asList("x")), true, new sc("cast"), false, new sp(77), true, 2.5);
        // The all-null, all-false instance checks that null strings, lists and nested values read
        // back as null rather than as empty or default objects.
        sj empty = new sj(null, null, false, null, true, null, false, -1.0);
        for (Parcelable value : new Parcelable[]{s, j, empty, new sq(2, 3, 4)}) {
            assertFieldsEqual(value, roundTrip(value));
        }
    }

    @Test
    public void readingPastTheDeclaredSizeIsRefused() {
        Parcel parcel = Parcel.obtain();
        // In the safe-parcel format the object starts with a header word and then a size word at
        // byte offset 4, which the next write overwrites.
        new sq(2, 3, 4).writeToParcel(parcel, 0);
        parcel.setDataPosition(4);
        parcel.writeInt(6); // the object's size now ends inside its first int field
        // Rewinding to the object header makes the creator read the shrunken size before any
        // field.
        parcel.setDataPosition(0);
        SafeParcelReader.ParseException refused = assertThrows(SafeParcelReader.ParseException.class, () -> sq.CREATOR.createFromParcel(parcel));
        // Checking the message prefix ties the failure to the size bound rather than to any other
        // parse error.
        assertTrue(refused.getMessage(), refused.getMessage().startsWith("Overread allowed size"));
    }

    @Test
    public void appVisibilityListenerCrossesTheBinder() throws Exception {
        final List<String> calls = new ArrayList<>();
        // Within one process a binder written to a parcel reads back as the same object, which the
        // final assertSame on the session relies on.
        final IObjectWrapper session = new IObjectWrapper.Stub() { };
        AppVisibilityListener.Stub stub = new AppVisibilityListener.Stub() {
            public IObjectWrapper getCurrentSession() { return session; }
            public void onAppBackground() { calls.add("background"); }
            public void onAppForeground() { calls.add("foreground"); }
            public int getVisibleCount() { return 3; }
        };
        // Through remote, queryLocalInterface finds nothing, so asInterface has to build a Proxy,
        // as assertNotSame confirms.
        AppVisibilityListener proxy = AppVisibilityListener.Stub.asInterface(remote(stub));
        assertNotSame(stub, proxy);
        proxy.onAppForeground();
        proxy.onAppBackground();
        // The recorded list shows both one-way calls arrived, in the order they were made.
        assertEquals(Arrays.asList("foreground", "background"), calls);
        assertEquals(3, proxy.getVisibleCount());
        assertSame(session, proxy.getCurrentSession());
    }

    @Test
    public void castConnectionControllerCrossesTheBinder() throws Exception {
        final List<String> calls = new ArrayList<>();
        CastConnectionController.Stub stub = new CastConnectionController.Stub() {
            public void onSessionStarted(String id, sc payload) { calls.add(id + " " + (payload == null ? null : payload.a())); }
            public void onSessionRemoved(String id) { calls.add("removed " + id); }
            public void onStateChanged(int state) { calls.add("state " + state); }
            public void setMetadata(String key, String value) { calls.add(key + "=" + value); }
            public int getConnectionState() { return 5; }
        };
        CastConnectionController proxy = CastConnectionController.Stub.asInterface(remote(stub));
        assertNotSame(stub, proxy);
        proxy.setMetadata("title", "Wedding");
        proxy.onSessionStarted("s1", new sc("payload"));
        // A null payload must cross as null, recorded as "s2 null", not as an empty sc.
        proxy.onSessionStarted("s2", null);
        proxy.onSessionRemoved("s1");
        proxy.onStateChanged(7);
        assertEquals(Arrays.asList("title=Wedding", "s1 payload", "s2 null", "removed s1", "state 7"), calls);
        assertEquals(5, proxy.getConnectionState());
    }

    @Test
    public void mediaNotificationServiceCrossesTheBinder() throws Exception {
        final List<String> calls = new ArrayList<>();
        final IBinder bound = new Binder();
        MediaNotificationService.Stub stub = new MediaNotificationService.Stub() {
            public void startNotification() { calls.add("start"); }
            public void stopNotification() { calls.add("stop"); }
            public int onStartCommand(Intent intent, int flags, int startId) {
                calls.add(intent.getAction() + " " + intent.getStringExtra("song") + " " + flags + " " + startId);
                return 42;
            }
            public IBinder onBind(Intent intent) { calls.add("bind " + intent); return bound; }
            public IBinder asBinder() { return this; }
        };
        MediaNotificationService proxy = MediaNotificationService.Stub.asInterface(remote(stub));
        assertNotSame(stub, proxy);
        proxy.startNotification();
        proxy.stopNotification();
        // The intent is parcelled, so its action and "song" extra arrive along with flags and
        // startId as separate values, and the stub's 42 comes back through the reply.
        assertEquals(42, proxy.onStartCommand(new Intent("play").putExtra("song", "song.mp3"), 2, 9));
        // A null intent crosses and is recorded as "bind null"; the returned binder reads back as
        // the same Binder instance.
        assertSame(bound, proxy.onBind(null));
        assertEquals(Arrays.asList("start", "stop", "play song.mp3 2 9", "bind null"), calls);
    }

    @Test
    public void audioPickerFiltersAacM4aMp3Wav() {
        // Registering RecordingProvider under the "media" authority routes the activity's
        // MediaStore queries to it.
        Robolectric.setupContentProvider(RecordingProvider.class, "media");
        // args is static and outlives a test, so it is emptied before the activity queries.
        RecordingProvider.args.clear();
        Robolectric.buildActivity(AudioSelectActivity.class, new Intent().putExtra("mindex", 1)).setup();
        // Idling the main looper runs work the activity posted, so its query has happened before
        // args is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> extensions = new ArrayList<>();
        // Only the first audio query is inspected; selection arguments starting with "%." are the
        // LIKE patterns for file endings, and the rest are dropped.
        for (String arg : RecordingProvider.args.get(0)) {
            if (arg.startsWith("%.")) {
                extensions.add(arg);
            }
        }
        // Sorting removes any dependence on the order in which the picker lists the extensions.
        extensions.sort(null);
        assertEquals(Arrays.asList("%.aac", "%.m4a", "%.mp3", "%.wav"), extensions);
    }

    /** The media provider stand-in, noting the selection arguments of each audio query. */
    public static class RecordingProvider extends MediaStoreProvider {
        /**
         * Static because Robolectric, not the test, creates the provider instance; the test reads
         * the list afterwards.
         */
        static final List<String[]> args = new ArrayList<>();

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only audio URIs are recorded, so queries for other media do not take index 0.
            if (uri.getPath().contains("/audio/")) {
                args.add(selectionArgs);
            }
            // Delegating keeps the rows the parent provider returns, so the activity still loads
            // normally.
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    /** The stub's binder as another process sees it: no local interface, so asInterface gives the Proxy. */
    private static IBinder remote(final Binder stub) {
        // Each transaction is forwarded to the stub's own transact, so the Proxy writes the parcel
        // and the Stub reads it just as across processes.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    private static Object roundTrip(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        try {
            // CREATOR is read by reflection, so any Parcelable with that public static field
            // works; a missing field becomes an AssertionError.
            return ((Parcelable.Creator<?>) value.getClass().getField("CREATOR").get(null)).createFromParcel(parcel);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            // Recycling in finally returns the parcel to the pool even when reading throws.
            parcel.recycle();
        }
    }

    /** Compares every getter (the no-argument methods the class declares), nested sc/sp by theirs. */
    private static void assertFieldsEqual(Object expected, Object actual) throws Exception {
        // Only methods the class itself declares are compared, not inherited ones;
        // describeContents is skipped because it describes the parcel, not the value.
        for (Method getter : expected.getClass().getDeclaredMethods()) {
            if (getter.getParameterCount() == 0 && !getter.getName().equals("describeContents")) {
                Object want = getter.invoke(expected);
                Object got = getter.invoke(actual);
                // sc and sp values are recursed into getter by getter instead of being compared
                // with equals.
                if (want instanceof sc || want instanceof sp) {
                    assertFieldsEqual(want, got);
                } else if (want == null) {
                    assertNull(getter.getName(), got);
                } else {
                    // Wrapping both in one-element arrays lets assertArrayEquals compare arrays
                    // such as int[] by content while other values still use equals.
                    assertArrayEquals(getter.getName(), new Object[]{want}, new Object[]{got});
                }
            }
        }
    }
}
