/*
 * Handles admin edits to picklist tables: telescopes, group categories, document types, document
 * versions and years. Each method reads its values from request parameters, rejects missing ones,
 * runs one parameterized statement on a connection from DBServices, and then hands the connection
 * back. Failure shows up two ways: the method returns false, and it sets a message on a request
 * attribute whose key belongs to that table. The four name/description tables all work alike: add
 * appends a row at the highest sequence plus one with the name uppercased, update changes the
 * description by name, and delete removes by name.
 */
package edu.taldetor.docushare;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.servlet.http.HttpServletRequest;

import com.waterware.db.DBServices;

/**
 * Manage Picklist data, add, update and delete
 */

public class PicklistManager
{

	// Add a record to the database for a new telescope
	public static synchronized boolean addTelescope(HttpServletRequest request)
	{
		// success starts true and turns false only on a zero update count or an exception. The
		// validation checks return early, before any connection is taken, so those paths have
		// nothing to release.
		boolean success = true;
		Connection conn = null;
		
		// Both parameters are required. Only null and the empty string are rejected, so a value
		// made of spaces passes and is stored.
		String name = request.getParameter("name");
		String description = request.getParameter("description");
		
		if ((name == null) || ("".equals(name)) )
		{
			// ADMIN_TELESCOPE_ERROR is the key every telescope method writes to, so a caller
			// looking for telescope errors checks this one attribute.
			request.setAttribute("ADMIN_TELESCOPE_ERROR", "Missing Abbreviation, please enter a three letter telescope abbreviation." );			
			return false;
		}

		if ((description == null) || ("".equals(description)) )
		{
			request.setAttribute("ADMIN_TELESCOPE_ERROR", "Missing Description, please enter a value for Description.");
			return false;
		}
		
		try
		{ 
			conn = DBServices.getConnection();
			// The new row's sequence is the current maximum plus one; for example, if the max is 7
			// the row gets 8. Reading the max and inserting are separate statements, and because
			// this method is static synchronized, no other synchronized add in this class can run
			// between them.
			int seq = DBServices.getInt("select max(sequence) from tmt_telescopes");
			PreparedStatement pstmt = conn.prepareStatement("INSERT INTO tmt_telescopes (name, description, sequence) VALUES (?,?,?)");
			// The name is stored uppercased, so "keck" is saved as "KECK". The failure message
			// below shows the same uppercased form.
			pstmt.setString(1, name.toUpperCase());
			pstmt.setString(2, description);
			pstmt.setInt(3, seq + 1);
        	// executeUpdate returns the number of rows affected, and anything below one means no
        	// row was written.
        	if (pstmt.executeUpdate() < 1) 
        	{
        		request.setAttribute("ADMIN_TELESCOPE_ERROR", "Failed to insert record for: " + name.toUpperCase());
        		success = false;
        	}
		}
		catch(Exception e)
		{
			// Any exception, whether from getting the connection, reading the max or running the
			// insert, ends up here. Its toString text becomes the error attribute as it is.
			System.out.println("Exception in addTelescope() :" + e);
			success = false;
			request.setAttribute("ADMIN_TELESCOPE_ERROR", e.toString() );
		}
		finally
		{
			// conn is still null if getConnection threw, so this check only releases a connection
			// that was actually obtained. Being in finally, it runs on success, on a zero count
			// and on an exception alike.
			if ( conn != null )
			{
				DBServices.releaseConnection(conn);
			}
		}
		return success;
	}
	
	// Update the Telescope description
	public static boolean updateTelescope(HttpServletRequest request)
	{
		// Unlike the add methods, this one is not synchronized; it reads no maximum and runs a
		// single UPDATE matched on name.
		boolean success = true;
		Connection conn = null;
		
		String name = request.getParameter("name");
		String description = request.getParameter("description");
		
		if ((name == null) || ("".equals(name)) )
		{
			request.setAttribute("ADMIN_TELESCOPE_ERROR", "Missing Telescope Abbreviation." );
			return false;
		}

		if ((description == null) || ("".equals(description)) )
		{
			request.setAttribute("ADMIN_TELESCOPE_ERROR", "Missing Description, please enter a value for Description.");
			return false;
		}
		
		try
		{ 
			conn = DBServices.getConnection();
			// The description fills the first placeholder and the name the second, matching the
			// order of the setString calls below.
			PreparedStatement pstmt = conn.prepareStatement("UPDATE tmt_telescopes SET description=? WHERE name=?");
			pstmt.setString(1, description);
			pstmt.setString(2, name );
        	// The count is 0 when no row has this name, so an unknown name is reported as a
        	// failure and not passed over silently.
        	if (pstmt.executeUpdate() < 1) 
        	{
        		request.setAttribute("ADMIN_TELESCOPE_ERROR", "Failed to update record for: " + name);
        		success = false;
        	}
		}
		catch(Exception e)
		{
			System.out.println("Exception in updateTelescope() :" + e);			
			success = false;
			request.setAttribute("ADMIN_TELESCOPE_ERROR", e.toString());
		}
		finally
		{
			if ( conn != null )
			{
				DBServices.releaseConnection(conn);
			}
		}
		return success;
	}	
		
	// Delete the Telescope
	public static boolean deleteTelescope(HttpServletRequest request)
	{
		// Only the name is needed here, and every row with that name is removed.
		boolean success = true;
		Connection conn	= null;
		
		String name = request.getParameter("name");
		// query is declared outside the try so the catch block can print it together with the
		// name.
		String query = null;
		
		if ((name == null) || ("".equals(name)) )
		{
			request.setAttribute("ADMIN_TELESCOPE_ERROR", "Missing Telescope. Please select a valid Telescope.");
			return false;
		}
		
		try 
		{
			conn = DBServices.getConnection();
			query = "DELETE from tmt_telescopes WHERE name=?";					
			PreparedStatement update = conn.prepareStatement(query); 
			update.setString(1, name);
        	// interested in only the update count				
			if (update.executeUpdate() < 1) 
			{
        		// Deleting a name that is not in the table gives a count of 0 and lands here with
        		// this message.
        		request.setAttribute("ADMIN_TELESCOPE_ERROR", "Failed to delete record for: " + name); 				
				success = false;
			}
		} 
		catch (Exception e) 
		{
			System.out.println("Exception in deleteTelescope() :" + e);
			System.out.println("SQL :" + query + "  Name :" + name);
			success = false;
			request.setAttribute("ADMIN_TELESCOPE_ERROR", e.toString());
		} 
		finally 
		{
			if ( conn != null )
			{
				DBServices.releaseConnection(conn);
			}			
		}
		return success;
	}
	
	
	// Add an entry to the Group categories table
	public static synchronized boolean addGroupCategory(HttpServletRequest request)
	{
		// Follows the same steps as addTelescope, against tmt_group_categories, and reports under
		// ADMIN_GROUP_ERROR.
		boolean success = true;
		Connection conn = null;
		
		String name = request.getParameter("name");
		String description = request.getParameter("description");

		if ((name == null) || ("".equals(name)) )
		{
			request.setAttribute("ADMIN_GROUP_ERROR", "Missing Abbreviation, please enter a three letter abbreviation for this group.");
			return false;
		}

		if ((description == null) || ("".equals(description)) )
		{
			request.setAttribute("ADMIN_GROUP_ERROR", "Missing Description, please enter a value for Description.");
			return false;
		}
		
		try
		{ 
			conn = DBServices.getConnection();
			// If the current max is 3, the new group gets sequence 4. Since this method is static
			// synchronized too, it shares one class lock with the other add methods.
			int seq = DBServices.getInt("select max(sequence) from tmt_group_categories");
			
			PreparedStatement pstmt = conn.prepareStatement("INSERT INTO tmt_group_categories (name, description, sequence) VALUES (?,?,?)");
			// The uppercased name is what is stored and what appears in the failure message.
			pstmt.setString(1, name.toUpperCase());
			pstmt.setString(2, description);		
			pstmt.setInt(3, seq + 1);
        	if (pstmt.executeUpdate() < 1) 
        	{
        		request.setAttribute("ADMIN_GROUP_ERROR", "Failed to insert record for: " + name.toUpperCase() );
        		success = false;
        	}
		}
		catch(Exception e)
		{
			System.out.println("Exception in addGroupCategory() :" + e);
			success = false;
			request.setAttribute("ADMIN_GROUP_ERROR", e.toString());
		}
		finally
		{
			if ( conn != null )
			{
				DBServices.releaseConnection(conn);
			}
		}
		return success;
	}	
	
	// Update the Group Category description
	public static boolean updateGroupCategory(HttpServletRequest request)
	{
		// Changes only the description of the group category whose name matches. The name itself
		// and the sequence are left as they are.
		boolean success = true;
		Connection conn = null;
		
		String name = request.getParameter("name");
		String description = request.getParameter("description");
		
		if ((name == null) || ("".equals(name)) )
		{
			request.setAttribute("ADMIN_GROUP_ERROR", "Missing Group Abbreviation." );
			return false;
		}

		if ((description == null) || ("".equals(description)) )
		{
			request.setAttribute("ADMIN_GROUP_ERROR", "Missing Description, please enter a value for Description.");
			return false;
		}
		
		try
		{ 
			conn = DBServices.getConnection();
			
			PreparedStatement pstmt = conn.prepareStatement("UPDATE tmt_group_categories SET description = ? WHERE name = ?");
			pstmt.setString(1, description);
			pstmt.setString(2, name);
        	// A count of 0 means no category has this name.
        	if (pstmt.executeUpdate() < 1) 
        	{
        		request.setAttribute("ADMIN_GROUP_ERROR", "Failed to update record for: " + name);
        		success = false;
        	}
		}
		catch(Exception e)
		{
			// The exception text goes both to standard output and to ADMIN_GROUP_ERROR, so the
			// caller sees the same text that was logged.
			System.out.println("Exception in updateGroupCategory() :" + e);			
			success = false;
			request.setAttribute("ADMIN_GROUP_ERROR", e.toString());
		}
		finally
		{
			if ( conn != null )
			{
				DBServices.releaseConnection(conn);
			}
		}
		return success;
	}
		
	// Delete a Group category
	public static boolean deleteGroupCategory(HttpServletRequest request)
	{
		// Removes group categories by exact name. Just as the telescope delete does, it prints the
		// SQL and name if an exception occurs.
		boolean success = true;
		Connection conn	= null;
		
		String name = request.getParameter("name");
		String query = null;
		
		if ((name == null) || ("".equals(name)) )
		{
			request.setAttribute("ADMIN_GROUP_ERROR", "Missing Group. Please select a group.");
			return false;
		}
		
		try {
			conn = DBServices.getConnection();			
			query = "DELETE from tmt_group_categories WHERE name=?";									
			PreparedStatement update = conn.prepareStatement(query); 
			update.setString(1, name);
        	// an update count of 0 means no row was deleted
			if (update.executeUpdate() < 1) 
			{
        		request.setAttribute("ADMIN_GROUP_ERROR", "Failed to delete record for: " + name ); 					
				success = false;
			}
		} 
		catch (Exception e) 
		{
			System.out.println("Exception in deleteGroupCategory() :" + e);
			// query is non-null here only if the exception came after the string was assigned; if
			// getConnection threw, it prints as null.
			System.out.println("SQL :" + query + "  Name :" + name);
			success = false;
			request.setAttribute("ADMIN_GROUP_ERROR", e.toString() );
		} 
		finally 
		{
			if ( conn != null )
			{
				DBServices.releaseConnection(conn);
			}			
		}
		return success;
	}

	// Add an entry to the Document Types table
	public static synchronized boolean addDocumentType(HttpServletRequest request)
	{
		// Adds a document type the same way the other adds work, with errors under
		// ADMIN_DOCUMENT_TYPE_ERROR.
		boolean success = true;
		Connection conn = null;
		
		String name = request.getParameter("name");
		String description = request.getParameter("description");

		if ((name == null) || ("".equals(name)) )
		{
			request.setAttribute("ADMIN_DOCUMENT_TYPE_ERROR", "Missing Abbreviation, please enter a three letter abbreviation for this document type.");
			return false;
		}

		if ((description == null) || ("".equals(description)) )
		{
			request.setAttribute("ADMIN_DOCUMENT_TYPE_ERROR", "Missing Description, please enter a value for Description.");
			return false;
		}

		try
		{ 
			conn = DBServices.getConnection();
			// The sequence comes from tmt_document_types' own maximum, so each table keeps its own
			// numbering; for example, types can be at 5 while telescopes are at 12.
			int seq = DBServices.getInt("select max(sequence) from tmt_document_types");
			
			PreparedStatement pstmt = conn.prepareStatement("INSERT INTO tmt_document_types (name, description, sequence) VALUES (?,?,?)");
			pstmt.setString(1, name.toUpperCase());
			pstmt.setString(2, description);		
			pstmt.setInt(3, seq + 1);
        	if (pstmt.executeUpdate() < 1) 
        	{
        		request.setAttribute("ADMIN_DOCUMENT_TYPE_ERROR", "Failed to insert record for: " + name.toUpperCase() );
        		success = false;
        	}
		}
		catch(Exception e)
		{
			System.out.println("Exception in addDocumentType() :" + e);
			success = false;
			request.setAttribute("ADMIN_DOCUMENT_TYPE_ERROR", e.toString());
		}
		finally
		{
			if ( conn != null )
			{
				DBServices.releaseConnection(conn);
			}
		}
		return success;
	}
	
	// Update the Document Type description
	public static boolean updateDocumentType(HttpServletRequest request)
	{
		// Updates a document type's description by name. It needs no lock, because it writes a
		// single row and reads no shared maximum.
		boolean success = true;
		Connection conn = null;
		
		String name = request.getParameter("name");
		String description = request.getParameter("description");
		
		if ((name == null) || ("".equals(name)) )
		{
			request.setAttribute("ADMIN_DOCUMENT_TYPE_ERROR", "Missing document type Abbreviation." );
			return false;
		}

		if ((description == null) || ("".equals(description)) )
		{
			request.setAttribute("ADMIN_DOCUMENT_TYPE_ERROR", "Missing Description, please enter a value for Description.");
			return false;
		}
		
		try
		{ 
			conn = DBServices.getConnection();
			
			// The sequence column is never touched here, so the type keeps its place in the
			// ordering.
			PreparedStatement pstmt = conn.prepareStatement("UPDATE tmt_document_types SET description = ? WHERE name = ?");
			pstmt.setString(1, description);
			pstmt.setString(2, name);
        	if (pstmt.executeUpdate() < 1) 
        	{
        		request.setAttribute("ADMIN_DOCUMENT_TYPE_ERROR", "Failed to update record for: " + name);
        		success = false;
        	}
		}
		catch(Exception e)
		{
			System.out.println("Exception in updateDocumentType() :" + e);			
			success = false;
			request.setAttribute("ADMIN_DOCUMENT_TYPE_ERROR", e.toString());
		}
		finally
		{
			if ( conn != null )
			{
				DBServices.releaseConnection(conn);
			}
		}
		return success;
	}	
	
	// Delete a Document Type
	public static boolean deleteDocumentType(HttpServletRequest request)
	{
		// Deletes a document type by name and reports an unknown name through the zero-count check
		// below.
		boolean success = true;
		Connection conn	= null;
		
		String name = request.getParameter("name");
		String query = null;
		
		if ((name == null) || ("".equals(name)) )
		{
			request.setAttribute("ADMIN_DOCUMENT_TYPE_ERROR", "Missing Document type. Please select a document type to delete.");
			return false;
		}
		
		try 
		{
			conn = DBServices.getConnection();
			query = "DELETE from tmt_document_types WHERE name=?";					
			PreparedStatement update = conn.prepareStatement(query); 
			update.setString(1, name);
        	// an update count of 0 means no row was deleted
			if (update.executeUpdate() < 1) 
			{
        		// The name is echoed back exactly as it was submitted, with no uppercasing.
        		request.setAttribute("ADMIN_DOCUMENT_TYPE_ERROR", "Failed to delete record for: " + name); 				
				success = false;
			}
		} 
		catch (Exception e) 
		{
			System.out.println("Exception in deleteDocumentType() :" + e);
			System.out.println("SQL :" + query + "  Name :" + name);
			success = false;
			request.setAttribute("ADMIN_DOCUMENT_TYPE_ERROR", e.toString());
		} 
		finally 
		{
			if ( conn != null )
			{
				DBServices.releaseConnection(conn);
			}			
		}
		return success;
	}
	
	
	// Add an entry to the Document versions table
	public static synchronized boolean addDocumentVersion(HttpServletRequest request)
	{
		// The last of the synchronized add methods, for tmt_document_versions, reporting under
		// ADMIN_DOCUMENT_VERSION_ERROR.
		boolean success = true;
		Connection conn = null;
		
		String name = request.getParameter("name");
		String description = request.getParameter("description");

		if ((name == null) || ("".equals(name)) )
		{
			request.setAttribute("ADMIN_DOCUMENT_VERSION_ERROR", "Missing Abbreviation, please enter a three letter abbreviation for this Document version.");
			return false;
		}

		if ((description == null) || ("".equals(description)) )
		{
			request.setAttribute("ADMIN_DOCUMENT_VERSION_ERROR", "Missing Description, please enter a value for Description.");
			return false;
		}
		
		try
		{ 
			conn = DBServices.getConnection();
			// If the max is 1, the new version gets sequence 2.
			int seq = DBServices.getInt("select max(sequence) from tmt_document_versions");
			
			PreparedStatement pstmt = conn.prepareStatement("INSERT INTO tmt_document_versions (name, description, sequence) VALUES (?,?,?)");
			pstmt.setString(1, name.toUpperCase());
			pstmt.setString(2, description);		
			pstmt.setInt(3, seq + 1);
        	if (pstmt.executeUpdate() < 1) 
        	{
				// This sets the same attribute the catch block would, so whichever failure
				// happens, the caller reads one key.
				request.setAttribute("ADMIN_DOCUMENT_VERSION_ERROR", "Failed to insert record for: " + name.toUpperCase());
        		success = false;
        	}
		}
		catch(Exception e)
		{
			System.out.println("Exception in addDocumentVersion() :" + e);
			success = false;
			request.setAttribute("ADMIN_DOCUMENT_VERSION_ERROR", e.toString());
		}
		finally
		{
			if ( conn != null )
			{
				DBServices.releaseConnection(conn);
			}
		}
		return success;
	}	
		
	// Update the Document Version description
	public static boolean updateDocumentVersion(HttpServletRequest request)
	{
		// Changes a document version's description by name, with the same validation and error key
		// as the add.
		boolean success = true;
		Connection conn = null;
		
		String name = request.getParameter("name");
		String description = request.getParameter("description");
		
		if ((name == null) || ("".equals(name)) )
		{
			request.setAttribute("ADMIN_DOCUMENT_VERSION_ERROR", "Missing Abbreviation." );
			return false;
		}

		if ((description == null) || ("".equals(description)) )
		{
			request.setAttribute("ADMIN_DOCUMENT_VERSION_ERROR", "Missing Description, please enter a value for Description.");
			return false;
		}
		
		try
		{ 
			conn = DBServices.getConnection();
			
			PreparedStatement pstmt = conn.prepareStatement("UPDATE tmt_document_versions SET description = ? WHERE name = ?");
			pstmt.setString(1, description);
			pstmt.setString(2, name);
        	// A name with no row gives a count of 0 and the failure message below.
        	if (pstmt.executeUpdate() < 1) 
        	{
        		request.setAttribute("ADMIN_DOCUMENT_VERSION_ERROR", "Failed to update record for: " + name);
        		success = false;
        	}
		}
		catch(Exception e)
		{
			System.out.println("Exception in updateDocumentVersion() :" + e);				
			success = false;
			request.setAttribute("ADMIN_DOCUMENT_VERSION_ERROR", e.toString());
		}
		finally
		{
			if ( conn != null )
			{
				DBServices.releaseConnection(conn);
			}
		}
		return success;
	}	
	
	// Delete a Document Version
	public static boolean deleteDocumentVersion(HttpServletRequest request)
	{
		// Removes a document version by name. Only the name parameter is checked.
		boolean success = true;
		Connection conn	= null;
		
		String name = request.getParameter("name");
		String query = null;
		
		if ((name == null) || ("".equals(name)) )
		{
			request.setAttribute("ADMIN_DOCUMENT_VERSION_ERROR", "Missing document version.");
			return false;
		}
		
		try 
		{
			conn = DBServices.getConnection();
			query = "DELETE from tmt_document_versions WHERE name=?";						
			PreparedStatement update = conn.prepareStatement(query); 
			update.setString(1, name);
        	// an update count of 0 means no row was deleted
			if (update.executeUpdate() < 1) 
			{
        		request.setAttribute("ADMIN_DOCUMENT_VERSION_ERROR", "Failed to delete record for: " + name); 				
				success = false;
			}
		} 
		catch (Exception e) 
		{
			System.out.println("Exception in deleteDocumentVersion() :" + e);
			// The SQL and name are printed on a separate line after the exception text.
			System.out.println("SQL :" + query + "  Name :" + name);
			success = false;
			request.setAttribute("ADMIN_DOCUMENT_VERSION_ERROR", e.toString());
		} 
		finally 
		{
			if ( conn != null )
			{
				DBServices.releaseConnection(conn);
			}			
		}
		return success;
	}

	// Add a year
	public static boolean addYear(HttpServletRequest request)
	{
		// Works with the year table, which has one integer column and no description or sequence.
		// So there is no max read, and the method is not synchronized.
		boolean success = true;
		Connection conn = null;
		
		String year = request.getParameter("year");

		// This catches only a missing or empty value; whether the text is a number is found out at
		// parseInt below.
		if ((year == null) || ("".equals(year)) )
		{
			request.setAttribute("ADMIN_YEAR_ERROR", "Missing Year.");
			return false;
		}
		
		try
		{ 
			conn = DBServices.getConnection();
			
			PreparedStatement pstmt = conn.prepareStatement("INSERT INTO tmt_year (year) VALUES (?)");
			// Non-numeric text such as "20x4" makes parseInt throw NumberFormatException. The
			// catch below turns that into the error attribute, and nothing is inserted.
			pstmt.setInt(1, Integer.parseInt(year));
        	if (pstmt.executeUpdate() < 1) 
        	{
				request.setAttribute("ADMIN_YEAR_ERROR", "Failed to insert record for: " + year);
        		success = false;
        	}
		}
		catch(Exception e)
		{
			// This also covers the parse failure above, so a bad year and a database error both
			// show up as exception text under ADMIN_YEAR_ERROR.
			System.out.println("Exception in addYear() :" + e);
			success = false;
			request.setAttribute("ADMIN_YEAR_ERROR", e.toString());
		}
		finally
		{
			if ( conn != null )
			{
				DBServices.releaseConnection(conn);
			}
		}
		return success;
	}
	
	// Delete a picklist year
	public static boolean deleteYear(HttpServletRequest request)
	{
		// Deletes a year by its numeric value, parsing the parameter the same way addYear does.
		boolean success = true;
		Connection conn	= null;
	
		String year = request.getParameter("year");
		
		if ((year == null) || ("".equals(year)) )
		{
			request.setAttribute("ADMIN_YEAR_ERROR", "Missing Year. Please select a year to delete.");
			return false;
		}
		
		try 
		{
			conn = DBServices.getConnection();
			PreparedStatement update = conn.prepareStatement("DELETE from tmt_year WHERE year = ?"); 
			// The value is parsed before executeUpdate, so a non-numeric year fails here and no
			// delete is run.
			update.setInt(1, Integer.parseInt(year));
        	// interested in only the update count				
			if (update.executeUpdate() < 1) 
			{
        		// A well-formed year that is not in the table gives a count of 0 and this message.
        		request.setAttribute("ADMIN_YEAR_ERROR", "Failed to delete record for: " + year); 				
				success = false;
			}
		} 
		catch (Exception e) 
		{
			// This branch also receives the NumberFormatException from the parse above, so its
			// text becomes the error shown to the user.
			System.out.println("Exception in deleteYear() :" + e);
			success = false;
			request.setAttribute("ADMIN_YEAR_ERROR", e.toString());
		} 
		finally 
		{
			if ( conn != null )
			{
				DBServices.releaseConnection(conn);
			}			
		}
		return success;
	}		
	
	
	
} // end PicklistManager
