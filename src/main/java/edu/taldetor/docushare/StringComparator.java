/*
 * Orders any two objects by their toString text, ignoring surrounding whitespace and letter case.
 */
package edu.taldetor.docushare;

import java.util.Comparator;

public class StringComparator implements Comparator
{
	@Override
	public int compare(Object o1, Object o2)
	{
		String s1 = o1.toString();
		String s2 = o2.toString();
		
		// Example: " Apple" and "apple " both reduce to "apple", giving 0.
		return s1.trim().toLowerCase().compareTo(s2.trim().toLowerCase());
	}
}
