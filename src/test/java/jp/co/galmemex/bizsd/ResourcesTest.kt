package jp.co.galmemex.bizsd

import android.view.LayoutInflater
import android.view.ContextThemeWrapper
import androidx.drawerlayout.widget.DrawerLayout
import org.robolectric.RuntimeEnvironment
import jp.co.galmemex.bizsd.v1.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun appLayoutInflatesUnderAppThemeWithPinnedIds() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.BIZAppTheme)
        val root = LayoutInflater.from(context).inflate(R.layout.main_activity, null)
        assertTrue(root is DrawerLayout)
        assertNotNull(root.findViewById(R.id.side_menu_fragment_container))
    }
}
