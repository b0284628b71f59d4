/*
 * Checks PermissionManager.hasPermissions against Robolectric's list of permissions granted to the
 * application, granting the two location permissions one at a time so the answer changes only when
 * both are held.
 */
package lib.permission.request

import android.Manifest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Location is started only when every asked permission is granted. */
@RunWith(RobolectricTestRunner::class)
class PermissionManagerTest {

    @Test
    fun hasPermissionsOnlyWhenAllAreGranted() {
        val app = RuntimeEnvironment.getApplication()
        val manager = PermissionManager.getInstance()
        manager.init(app)
        val location = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        assertFalse(manager.hasPermissions(*location))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Coarse location alone is not enough; one missing permission keeps the answer false.
        assertFalse(manager.hasPermissions(*location))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertTrue(manager.hasPermissions(*location))
    }
}
