package pro.jefferson.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JeffersonTest {

    @Test
    public void readsTheKeyThatTheAppDeclares() {
        assertEquals("test-key", new Jefferson(RuntimeEnvironment.getApplication()).checkedKey);
    }
}
