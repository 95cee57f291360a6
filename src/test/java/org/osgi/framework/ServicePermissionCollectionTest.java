/*
 * Checks that ServicePermission's collection is the one compiled from this project and that it
 * combines actions across entries. It also tests name wildcards such as x.* and * and rejects
 * other permission types and adds after setReadOnly.
 */
package org.osgi.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.security.PermissionCollection;
import java.util.Collections;
import java.util.PropertyPermission;

import org.junit.Test;

/** The collection that ServicePermission hands out is this project's. */
public class ServicePermissionCollectionTest {

	static PermissionCollection collection(String... nameActions) {
		// The a/get permission is only used to get an empty collection and is not added.
		PermissionCollection c = new ServicePermission("a", "get").newPermissionCollection();
		for (int i = 0; i < nameActions.length; i += 2)
			c.add(new ServicePermission(nameActions[i], nameActions[i + 1]));
		return c;
	}

	static boolean implies(PermissionCollection c, String name, String actions) {
		return c.implies(new ServicePermission(name, actions));
	}

	@Test
	public void impliesByNameWildcardsAndStarWithMasksCombined() {
		PermissionCollection c = collection("a.b.c", "get", "a.b.c", "register", "x.*", "get", "x.y.z", "register");
		// The collection's class must come from the build's classes directory, not from a library
		// jar.
		assertTrue(c.getClass().getProtectionDomain().getCodeSource().getLocation().getPath().endsWith("/classes/"));
		// Four permissions are added but there are three elements, so the two a.b.c entries are
		// merged into one.
		assertEquals(3, Collections.list(c.elements()).size());
		assertTrue(implies(c, "a.b.c", "get,register"));
		assertTrue(implies(c, "x.y.z", "get,register"));
		assertTrue(implies(c, "x.q", "get"));
		// x.* covers names below x. but not x itself or xy.z.
		assertFalse(implies(c, "x", "get"));
		assertFalse(implies(c, "xy.z", "get"));
		assertFalse(implies(c, "x.q", "register"));
		c.add(new ServicePermission("*", "register"));
		// The new * register entry combines with x.* get to cover both actions.
		assertTrue(implies(c, "x.q", "get,register"));
		assertTrue(implies(c, "any", "register"));
		assertFalse(implies(c, "any", "get"));
	}

	@Test
	public void refusesOtherPermissionsAndReadOnly() {
		PermissionCollection c = collection();
		// Any other permission type is refused on add and never implied.
		assertThrows(IllegalArgumentException.class, () -> c.add(new PropertyPermission("a", "read")));
		assertFalse(c.implies(new PropertyPermission("a", "read")));
		c.setReadOnly();
		// Once read-only, even a matching ServicePermission is refused.
		assertThrows(SecurityException.class, () -> c.add(new ServicePermission("a", "get")));
	}
}
