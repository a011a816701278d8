/* Stand-in for DocuShare's DSSession (Xerox DocuShare API): a signed-in user's calls on the store of DSStore. */
package com.xerox.docushare;

import com.xerox.docushare.db.DatabaseException;
import com.xerox.docushare.object.DSCollection;
import com.xerox.docushare.object.DSDocument;
import com.xerox.docushare.object.DSUser;
import com.xerox.docushare.property.DSClass;
import com.xerox.docushare.property.DSProperties;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Every select argument is ignored in this stub: DocuShare's DSSelectSet chooses which properties
 * a call reads, but here each call reads them all, so the objects that getObject, instances,
 * rootObjects and getDestinationsLinkPairs give always carry every property they have.
 */
public class DSSession {
	String user;
	private boolean closed = false;

	DSSession(String user) {
		this.user = user;
	}

	public DSLoginPrincipal getLoginPrincipal() throws DSException {
		return (DSUser) getObject(new DSHandle(user));
	}

	public DSObject getObject(DSHandle handle) throws DSException {
		Hashtable object = DSStore.get(handle);
		if (object == null)
			throw new DatabaseException("Object " + handle + " does not exist");
		return wrap(object);
	}

	public DSObject getObject(DSHandle handle, DSSelectSet select) throws DSException {
		return getObject(handle);
	}

	DSObject wrap(Hashtable object) {
		String className = (String) object.get("class");
		if (className.equals("Collection"))
			return new DSCollection(this, object);
		if (className.equals("Document"))
			return new DSDocument(this, object);
		if (className.equals("User"))
			return new DSUser(this, object);
		return new DSObject(this, object);
	}

	public DSClass getDSClass(String name) {
		return new DSClass(name);
	}

	public DSHandle createDocument(DSProperties document, DSProperties version, DSProperties rendition, DSContentElement[] contents, String contentType, String role, DSCollection parent, Object link, Object select) throws DSException {
		Hashtable doc = DSStore.create(document, new DSHandle(user), parent.getHandle());
		Hashtable ver = DSStore.create(version, new DSHandle(user), null);
		ver.put("document", DSStore.handle(doc));
		DSStore.keep(ver, contents[0], contentType);
		doc.put("version", DSStore.handle(ver));
		DSStore.write();
		return new DSHandle(DSStore.handle(doc));
	}

	public DSHandle createObject(DSProperties properties, String role, DSCollection parent, Object link, Object select) throws DSException {
		Hashtable object = DSStore.create(properties, new DSHandle(user), parent.getHandle());
		DSStore.write();
		return new DSHandle(DSStore.handle(object));
	}

	public void deleteObject(DSHandle handle, Object select, boolean recursive) throws DSException {
		DSStore.remove(getObject(handle).getHandle().toExternalForm());
		DSStore.write();
	}

	public DSObjectIterator instances(String className, DSSelectSet select) {
		return new DSObjectIterator(objects(className, false));
	}

	public DSObjectIterator rootObjects(DSSelectSet select) {
		return new DSObjectIterator(objects("Collection", true));
	}

	// the objects of a class, or only those of them without a parent collection
	private Vector objects(String className, boolean roots) {
		Vector list = DSStore.list();
		Vector objects = new Vector();
		for (int i = 0; i < list.size(); i++) {
			Hashtable object = (Hashtable) list.elementAt(i);
			if (object.get("class").equals(className) && !(roots && object.get("parent") != null))
				objects.addElement(wrap(object));
		}
		return objects;
	}

	// the children of the given collections that are of the given classes
	public DSLinkIterator getDestinationsLinkPairs(DSHandle[] handles, String[] roles, int depth, String[] classes, DSSelectSet select) {
		Vector list = DSStore.list();
		Vector items = new Vector();
		for (int i = 0; i < list.size(); i++) {
			Hashtable object = (Hashtable) list.elementAt(i);
			for (int h = 0; h < handles.length; h++) {
				for (int c = 0; c < classes.length; c++) {
					if (handles[h] != null && handles[h].toExternalForm().equals(object.get("parent")) && classes[c].equals(object.get("class")))
						items.addElement(new DSLinkItem(wrap(object)));
				}
			}
		}
		return new DSLinkIterator(items);
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() throws DSException {
		closed = true;
	}
}
