/*
 * Stand-in for DocuShare's object store (the DocuShare server's own database and file store): each object is a table of
 * its properties, each version's content a file beside them. It is kept in the folder that the system property
 * docushare.store names (default docushare-store) and written after each change, so that the web app and the batch
 * programs see the same objects. A new store holds one root collection and the accounts of docushare.properties.
 */
package com.xerox.docushare;

import com.xerox.docushare.property.DSProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class DSStore {
	private static Hashtable objects = new Hashtable();
	private static int lastId = 0;
	private static long loaded = -1;

	public static File folder() {
		return new File(System.getProperty("docushare.store", "docushare-store"));
	}

	public static Properties settings() throws Exception {
		Properties settings = new Properties();
		InputStream in = DSStore.class.getResourceAsStream("/docushare.properties");
		settings.load(in);
		in.close();
		return settings;
	}

	// reads the store where it was written since it was last read, or makes a new one
	static synchronized void load() throws DSException {
		File file = new File(folder(), "objects.ser");
		try {
			if (!file.exists()) {
				objects = new Hashtable();
				lastId = 0;
				Properties settings = settings();
				DSProperties root = new DSProperties("Collection");
				root.setPropValue("title", "Root");
				create(root, null, null);
				StringTokenizer st = new StringTokenizer(settings.getProperty("accounts"), ",");
				while (st.hasMoreTokens()) {
					String user = st.nextToken().trim();
					DSProperties account = new DSProperties("User");
					account.setPropValue("username", user);
					account.setPropValue("password", settings.getProperty(user + ".password"));
					account.setPropValue("first_name", settings.getProperty(user + ".first_name"));
					account.setPropValue("last_name", settings.getProperty(user + ".last_name"));
					account.setPropValue("title", account.get("first_name") + " " + account.get("last_name"));
					create(account, null, null);
				}
				write();
			} else if (file.lastModified() != loaded) {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				lastId = in.readInt();
				objects = (Hashtable) in.readObject();
				in.close();
				loaded = file.lastModified();
			}
		} catch (DSException e) {
			throw e;
		} catch (Exception e) {
			throw new DSException("Unable to read the store " + file + ": " + e);
		}
	}

	public static synchronized void write() throws DSException {
		File file = new File(folder(), "objects.ser");
		try {
			folder().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeInt(lastId);
			out.writeObject(objects);
			out.close();
			loaded = file.lastModified();
		} catch (Exception e) {
			throw new DSException("Unable to write the store " + file + ": " + e);
		}
	}

	public static String handle(Hashtable object) {
		return object.get("class") + "-" + object.get("id");
	}

	// a new object with the prototype's properties, owned by owner, whose one ACL entry gives the owner every permission
	public static synchronized Hashtable create(DSProperties prototype, DSHandle owner, DSHandle parent) {
		Hashtable object = new Hashtable(prototype);
		object.put("id", Integer.valueOf(++lastId));
		object.put("create_date", new Date());
		Vector acl = new Vector();
		if (owner != null) {
			object.put("owner", owner.toExternalForm());
			acl.addElement(new DSAclEntry(owner, 127));
		}
		object.put("acl", acl);
		if (parent != null)
			object.put("parent", parent.toExternalForm());
		objects.put(object.get("id"), object);
		return object;
	}

	// keeps a copy of a version's content file in the store's folder
	public static void keep(Hashtable version, DSContentElement content, String contentType) throws DSException {
		FileContentElement element = (FileContentElement) content;
		File file = new File(folder(), handle(version));
		try {
			Files.copy(new File(element.path).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			throw new DSException("Unable to keep " + element.path + ": " + e);
		}
		if (contentType == null)
			contentType = URLConnection.guessContentTypeFromName(element.name);
		version.put("file", file.getName());
		version.put("original_file_name", element.name);
		version.put("content_type", (contentType != null ? contentType : "application/octet-stream"));
		version.put("size", Integer.valueOf((int) file.length()));
	}

	public static synchronized Hashtable get(DSHandle handle) {
		String name = handle.toExternalForm();
		try {
			Hashtable object = (Hashtable) objects.get(Integer.valueOf(name.substring(name.lastIndexOf("-") + 1)));
			if (object != null && handle(object).equals(name))
				return object;
		} catch (Exception e) {
		}
		return null;
	}

	// every object, in the order they were made
	static synchronized Vector list() {
		Vector list = new Vector();
		for (int id = 1; id <= lastId; id++) {
			if (objects.get(Integer.valueOf(id)) != null)
				list.addElement(objects.get(Integer.valueOf(id)));
		}
		return list;
	}

	// removes the object with what it contains: a collection's children, a document's versions
	static synchronized void remove(String handle) {
		Vector list = list();
		objects.remove(Integer.valueOf(handle.substring(handle.lastIndexOf("-") + 1)));
		for (int i = 0; i < list.size(); i++) {
			Hashtable object = (Hashtable) list.elementAt(i);
			if (handle.equals(object.get("parent")) || handle.equals(object.get("document")))
				remove(handle(object));
		}
	}

	static Hashtable account(String user) {
		Vector list = list();
		for (int i = 0; i < list.size(); i++) {
			Hashtable object = (Hashtable) list.elementAt(i);
			if (object.get("class").equals("User") && object.get("username").equals(user))
				return object;
		}
		return null;
	}
}
