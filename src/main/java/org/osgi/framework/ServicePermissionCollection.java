package org.osgi.framework;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Permission Collection for ServicePermission
 *
 * @see ServicePermission
 * @see java.security.PermissionCollection
 */

final class ServicePermissionCollection extends PermissionCollection {
    /**
     * Collection of permissions.
     *
     */
  private Hashtable/*<String,ServicePermission>*/ permissions;

    /**
     * Boolean saying if "*" is in the collection.
     *
     * @serial
     */
  private boolean all_allowed;

    /**
     * Create an empty ServicePermissionCollection object.
     */
  public ServicePermissionCollection() {
	this.permissions = new Hashtable/*<String,ServicePermission>*/();
	this.all_allowed = false;
    }

    /**
     * Adds a permission to the <code>ServicePermission</code>
     * objects. The key for the hash is the name.
     *
     * @param permission The <code>ServicePermission</code> object to 
     * add.
     *
     * @exception IllegalArgumentException If the permission is
     * not a ServicePermission.
     *
     * @exception SecurityException If this ServicePermissionCollection
     * object has been marked readonly.
     */
  public final void add(Permission permission) {
    if (! (permission instanceof ServicePermission))
	throw new IllegalArgumentException("invalid permission: "+
					   permission);
    if (isReadOnly())
	throw new SecurityException("attempt to add a Permission to a "+
				    "readonly PermissionCollection");

    ServicePermission sp = (ServicePermission) permission;
    String name = sp.getName();
    // Permissions with the same name share one entry; a second add merges action masks rather than
    // replacing, e.g. masks 1 and 2 become 3.
    ServicePermission existing = (ServicePermission) permissions.get(name);
    if (existing != null) {
      int oldMask = existing.getMask();
      int newMask = sp.getMask();
      // Equal masks leave the stored object unchanged; a new combined object is stored only when
      // the union actually grows.
      if (oldMask != newMask) {
	permissions.put(name,
			new ServicePermission(name, oldMask | newMask));
      }
    }
    else {
      permissions.put(name, permission);
    }

    // Once set, the flag is never cleared, so implies() can test the "*" entry with a single
    // lookup.
    if (!all_allowed) {
      if (name.equals("*"))
	all_allowed = true;
    }
  }

    /**
     * Check and see if this ServicePermission object <code>implies</code>
     * the permission specified in <code>permission</code>. The masks of
     * "*", the exact name and every matching "a.b.*" wildcard are combined.
     *
     * @param permission The Permission object to check.
     *
     * @return <code>true</code> if "permission" is an proper subset of
     * a permission in the set, <code>false</code> if not.
     */
  public final boolean implies(Permission permission) {
    if (! (permission instanceof ServicePermission))
	return false;

    ServicePermission sp = (ServicePermission) permission;
    int desired = sp.getMask();
    // Masks from "*", the exact name and every matching wildcard are ORed together, so the request
    // may be satisfied by several entries combined.
    int effective = 0;
    ServicePermission x;
    
    // The flag only guards the lookup; a missing "*" entry still falls through to the name checks.
    if (all_allowed) {
      x = (ServicePermission) permissions.get("*");
      if (x != null) {
	effective |= x.getMask();
        if ((effective & desired) == desired)
	  return true;
      }
    }
    String name = sp.getName();

    // strategy:
    // Check for full match first. Then work our way up the
    // name looking for matches on a.b.*

    x = (ServicePermission) permissions.get(name);

    if (x != null) {
      /* we have a direct hit! */
      effective |= x.getMask();
      if ((effective & desired) == desired)
	return true;
    }

    // Walks dots right to left: for "a.b.c" it tries "a.b.*" then "a.*". A name with no dot gets
    // no wildcard lookups.
    for (int last,offset = name.length()-1; (last = name.lastIndexOf(".", offset)) != -1; offset = last -1) {
      // The key keeps the trailing dot, so "a.b.c" is matched by "a.b.*" but never by "a.bc.*".
      String tmp = name.substring(0, last + 1)+"*";
      x = (ServicePermission) permissions.get(tmp);
      if (x != null) {
	effective |= x.getMask();
        if ((effective & desired) == desired)
	  return true;
      }
    }

    // Reached only when even the combined masks lack some desired bit.
    return false;
  }
  
    /**
     * Returns an enumeration of all <code>ServicePermission</code>
     * objects in the container.
     *
     * @return Enumeration of all <code>ServicePermission</code> objects.
     */
  public final Enumeration/*<Permission>*/ elements() {
    return permissions.elements();
  }
}
