/*
 * Checks the home screen under Robolectric. With storage access, startup copies every file in the
 * music and theme asset folders into the app folder on external storage, and the three buttons
 * start the album list, draft and creation screens. The second test starts without that access. A
 * button press then raises the runtime permission request with code 102. A denial shows a dialog
 * and opens nothing, and a later grant opens the screen the pressed button chose.
 */
package national.communication.marriagephotovideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import national.communication.marriagephotovideomaker.activity.AlbumListActivity;
import national.communication.marriagephotovideomaker.activity.CreationActivity;
import national.communication.marriagephotovideomaker.activity.DraftActivity;
import national.communication.marriagephotovideomaker.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeCopiesAssetsAndButtonsOpenTheirScreens() throws Exception {
        // The second test leaves this call out and then sees a permission request, so the storage
        // access this test relies on comes from this setup.
        TestMedia.host();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        File folder = new File(Environment.getExternalStorageDirectory(), home.getString(R.string.app_folder_name));
        for (String dir : new String[] {"music", "theme"}) {
            // Each asset is checked against its copy by name; a non-zero length straight after
            // setup(), with no looper idling, shows the copy is done by the time the screen is
            // resumed.
            for (String name : home.getAssets().list(dir)) {
                assertTrue(dir + "/" + name, new File(folder, dir + "/" + name).length() > 0);
            }
        }

        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.llStart).performClick();
        Intent next = shadow.getNextStartedActivity();
        assertEquals(AlbumListActivity.class.getName(), next.getComponent().getClassName());
        // The start button passes instaidx 0, which the album list later hands on to the photo
        // grid.
        assertEquals(0, next.getIntExtra("instaidx", -1));
        home.findViewById(R.id.llDraft).performClick();
        assertEquals(DraftActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.llCreation).performClick();
        assertEquals(CreationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutStoragePermissionAButtonAsksAndGoesNowhere() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.llStart).performClick();

        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertArrayEquals(MainActivity.permissionList, request.requestedPermissions);
        // Robolectric records the permission prompt as a started activity with this action, so it
        // must be taken off the queue before checking that no screen opened.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        // the user denies: a dialog explains, still nothing opens
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The result callback is called directly with one entry per permission in permissionList,
        // both denied here.
        home.onRequestPermissionsResult(102, MainActivity.permissionList, denied);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadow.getNextStartedActivity());

        // the user grants at the prompt: the chosen screen opens
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // No second click is made, so the button's choice made before the prompt was kept and is
        // acted on when the grant arrives.
        home.onRequestPermissionsResult(102, MainActivity.permissionList, granted);
        assertEquals(AlbumListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
