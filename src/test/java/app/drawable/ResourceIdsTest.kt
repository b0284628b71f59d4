/*
 * Checks by reflection that every static field of the two id tables holds the same int as the
 * field of the same name in the matching R class. It also checks that each table has exactly the
 * expected number of static fields.
 */
package app.drawable

import app.qrcode.QrCodeResources
import com.motuofans.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import java.lang.reflect.Modifier

class ResourceIdsTest {
    private fun assertSameIds(table: Class<*>, r: Class<*>, count: Int) {
        val fields = table.declaredFields.filter { Modifier.isStatic(it.modifiers) }
        assertEquals(count, fields.size)
        // f.name becomes the failure message, naming the field on a mismatch. getField throws if R
        // has no field of that name, which also fails the test.
        for (f in fields) assertEquals(f.name, r.getField(f.name).getInt(null), f.getInt(null))
    }

    @Test
    fun idTablesEqualR() {
        assertSameIds(DrawableResources::class.java, R.drawable::class.java, 164)
        assertSameIds(QrCodeResources::class.java, R.mipmap::class.java, 2)
    }
}
