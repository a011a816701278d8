/* Stand-in for DocuShare's DSObject (Xerox DocuShare API): an object of the store, read and changed through a session. */
package com.xerox.docushare;

import com.xerox.docushare.object.DSUser;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class DSObject {
	protected DSSession session;
	protected Hashtable properties;

	public DSObject(DSSession session, Hashtable properties) {
		this.session = session;
		this.properties = properties;
	}

	public DSHandle getHandle() {
		return new DSHandle(DSStore.handle(properties));
	}

	public boolean isTypeOf(String className) {
		return className.equals(properties.get("class"));
	}

	public Object get(String name) {
		return properties.get(name);
	}

	public void set(String name, Object value) {
		if (value == null)
			properties.remove(name);
		else
			properties.put(name, value);
	}

	public String getTitle() {
		return (String) get("title");
	}

	public String getSummary() {
		return (String) get("summary");
	}

	public String getKeywords() {
		return (String) get("keywords");
	}

	public Date getCreateDate() {
		return (Date) get("create_date");
	}

	public void setTitle(String title) {
		set("title", title);
	}

	public void setSummary(String summary) {
		set("summary", summary);
	}

	public void setKeywords(String keywords) {
		set("keywords", keywords);
	}

	public void setDescription(String description) {
		set("description", description);
	}

	public void setExpirationDate(Date date) {
		set("expiration_date", date);
	}

	public DSLoginPrincipal getOwner() throws DSException {
		return (DSUser) session.getObject(new DSHandle((String) get("owner")));
	}

	public void setOwner(DSUser owner) {
		set("owner", owner.getHandle().toExternalForm());
	}

	public DSObjectIterator getParents(DSSelectSet select) {
		Vector parents = new Vector();
		Hashtable parent = (get("parent") == null ? null : DSStore.get(new DSHandle((String) get("parent"))));
		if (parent != null)
			parents.addElement(session.wrap(parent));
		return new DSObjectIterator(parents);
	}

	public DSAclEntry[] getAclEntries() {
		Vector acl = (Vector) get("acl");
		DSAclEntry[] entries = new DSAclEntry[acl.size()];
		for (int i = 0; i < entries.length; i++) {
			DSAclEntry entry = (DSAclEntry) acl.elementAt(i);
			entries[i] = new DSAclEntry(entry.principal, entry.permissions);
		}
		return entries;
	}

	/**
	 * The propagate and replace flags are ignored in this stub, so only this object's entries
	 * change and every call replaces the whole list. DocuShare itself applies the entries to
	 * contained objects when propagate is true.
	 */
	public void replaceAclEntries(DSAclEntry[] entries, boolean propagate, boolean replace) throws DSException {
		Vector acl = new Vector();
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] == null)
				throw new DSException("ACL entry " + i + " is empty");
			acl.addElement(new DSAclEntry(entries[i].principal, entries[i].permissions));
		}
		set("acl", acl);
		DSStore.write();
	}

	// holds where the ACL is empty or gives the session's user every permission of the mask
	public boolean checkPermissions(int mask) {
		DSAclEntry[] entries = getAclEntries();
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].principal != null && entries[i].principal.toExternalForm().equals(session.user) && (entries[i].permissions & mask) == mask)
				return true;
		}
		return entries.length == 0;
	}

	public void save() throws DSException {
		DSStore.write();
	}
}
