/* Stand-in for DocuShare's server start (part of the DocuShare server): starts its database settings service with the web app. */
package com.xerox.docushare.dsweb;

import com.xerox.docushare.db.jdbc.DatabaseSettingsService;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class DSWebStartup implements ServletContextListener {
	public void contextInitialized(ServletContextEvent event) {
		try {
			DatabaseSettingsService.start();
		} catch (Exception e) {
			throw new RuntimeException("Unable to start the database settings service", e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
	}
}
