/*
 * Checks how BlickComponentBuilder.create splits a string of the form component/function#arg#arg
 * into a BlickComponent, and in which cases it returns null instead.
 */
package ch.blick.shared.model.builder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.blick.shared.enums.ComponentType;
import ch.blick.shared.model.BlickComponent;

@RunWith(RobolectricTestRunner.class)
public class BlickComponentBuilderTest {

    @Test
    public void createGivesTypeFunctionArgumentsAndJavascriptUrl() {
        // Worked case: "gallery/openImage#3# big" gives component gallery, function openImage and
        // the args "3" and " big" with the leading space kept. The jsUrl, however, drops that
        // space: javascript:openImage(3,big);.
        BlickComponent component = BlickComponentBuilder.create("gallery/openImage#3# big");
        assertEquals(ComponentType.OTHER, component.type);
        assertEquals("gallery", component.componentId);
        assertEquals("openImage", component.functionId);
        assertArrayEquals(new String[] {"3", " big"}, component.args);
        assertEquals("javascript:openImage(3,big);", component.jsUrl);
        // A function with no args gets empty parentheses in its jsUrl.
        assertEquals("javascript:close();", BlickComponentBuilder.create("gallery/close").jsUrl);
    }

    @Test
    public void drawerHasNoUrlAndAnEmptyIdOrMissingFunctionGivesNull() {
        // The component id "Drawer" gives the DRAWER type, which gets no jsUrl.
        BlickComponent drawer = BlickComponentBuilder.create("Drawer/open");
        assertEquals(ComponentType.DRAWER, drawer.type);
        assertEquals("open", drawer.functionId);
        assertNull(drawer.jsUrl);
        // An empty id before the slash gives null, and so does a string with no slash at all.
        assertNull(BlickComponentBuilder.create("/open#1"));
        assertNull(BlickComponentBuilder.create("gallery"));
    }
}
