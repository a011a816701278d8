/*
 * Tests PicklistManager's admin actions on the telescope and year picklists, reading the results
 * back through DCNManagement's lookups. It covers adding, updating and deleting a telescope,
 * refusing one without a name or description, and adding and deleting a year.
 */
package edu.taldetor.docushare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.startsWith;
import static org.mockito.Mockito.verify;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;

public class PicklistManagerTest
{
	@Before
	public void start() throws Exception
	{
		Fixtures.start();
	}

	@Test
	public void telescopeIsAddedUpdatedAndDeleted()
	{
		// The name is given in lower case and read back under TEL, so the abbreviation is stored
		// upper-cased.
		assertTrue(PicklistManager.addTelescope(Fixtures.request("name", "tel", "description", "Telescope")));
		assertEquals("Telescope", DCNManagement.getTelescopesLookup().get("TEL"));
		assertTrue(PicklistManager.updateTelescope(Fixtures.request("name", "TEL", "description", "Thirty Meter Telescope")));
		assertEquals("Thirty Meter Telescope", DCNManagement.getTelescopesLookup().get("TEL"));
		assertTrue(PicklistManager.deleteTelescope(Fixtures.request("name", "TEL")));
		assertNull(DCNManagement.getTelescopesLookup().get("TEL"));
		// Deleting a telescope that no longer exists returns false.
		assertFalse(PicklistManager.deleteTelescope(Fixtures.request("name", "TEL")));
	}

	@Test
	public void missingNameOrDescriptionIsRefused()
	{
		HttpServletRequest request = Fixtures.request("description", "Telescope");
		assertFalse(PicklistManager.addTelescope(request));
		// The mock keeps no request attributes, so the error message is checked through the
		// setAttribute call it received.
		verify(request).setAttribute(eq("ADMIN_TELESCOPE_ERROR"), startsWith("Missing Abbreviation"));
		// An empty description is refused like a missing one.
		request = Fixtures.request("name", "TEL", "description", "");
		assertFalse(PicklistManager.addTelescope(request));
		verify(request).setAttribute(eq("ADMIN_TELESCOPE_ERROR"), startsWith("Missing Description"));
		// Neither refused request may have left a row behind.
		assertTrue(DCNManagement.getTelescopesLookup().isEmpty());
	}

	@Test
	public void yearIsAddedAndDeleted()
	{
		assertTrue(PicklistManager.addYear(Fixtures.request("year", "2026")));
		// The lookup's string form shows exactly one year.
		assertEquals("[2026]", DCNManagement.getYearsLookup().toString());
		assertTrue(PicklistManager.deleteYear(Fixtures.request("year", "2026")));
		assertTrue(DCNManagement.getYearsLookup().isEmpty());
	}
}
