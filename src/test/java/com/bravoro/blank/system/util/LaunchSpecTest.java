package com.bravoro.blank.system.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The launch text decides which peers can start a target and how well. */
public class LaunchSpecTest {

    @Test
    public void packageOnlyIsAnActivityWithoutClass() {
        LaunchSpec spec = LaunchSpec.parse("com.foo/");
        assertEquals(LaunchSpec.StartType.ACTIVITY, spec.startType);
        assertEquals("com.foo", spec.component.get());
        assertFalse(spec.hasComponentAndData());
        assertFalse(spec.hasOptionalParts());
        assertEquals("com.foo/", spec.toString());
    }

    @Test
    public void serviceWithActionAndExtrasHasOptionalParts() {
        LaunchSpec spec = LaunchSpec.parse("service:com.foo/com.foo.Svc?action=com.foo.START&mode=1");
        assertEquals(LaunchSpec.StartType.SERVICE, spec.startType);
        assertTrue(spec.hasComponentAndData());
        assertEquals("com.foo.START", spec.action.get());
        assertFalse(spec.uri.isPresent());
        assertTrue(spec.hasExtras);
        assertTrue(spec.hasOptionalParts());
        assertEquals(LaunchSpec.parse("service:com.foo/com.foo.Svc?action=com.foo.START&mode=1"), spec);
    }
}
