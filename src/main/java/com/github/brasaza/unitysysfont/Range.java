/*
 * Mutable holder for one span: a start location, a length and a highlight flag, all set together
 * by MakeRange.
 */
package com.github.brasaza.unitysysfont;

class Range
{
	public int		location;
	public int		length;
	public boolean	highlight;
	
	public void	MakeRange(int in_location, int in_length, boolean in_highlight)
	{
		location	= in_location;
		length		= in_length;
		highlight	= in_highlight;
	}
}
