package veldenia.tridonic;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appResourcesComeFromTheAaptApk() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(35, Build.VERSION.SDK_INT);
        assertEquals("Casa", context.getString(R.string.app_name));
    }
}
