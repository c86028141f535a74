/*
 * Static helpers that format AWT points, dimensions, insets and rectangles as strings, plus an
 * assertion, a stack dump and a hard failure. Every helper except fail first checks the constant
 * ON and, while it is false, calls fail with FINAL_ERROR, so any call throws a RuntimeException
 * before doing its work.
 */
package com.gardaria.jloox;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;

final class Debug
{
	private Debug() {}

// Debugging services.
//
	public static final void assert_(boolean b)
	{
		if (!Debug.ON) Debug.fail(FINAL_ERROR);

		if (!b) Debug.fail("assert");
	}

	public static final void fail(String s)
	{
		// The message goes to standard error between banner lines; the thrown RuntimeException
		// carries no message, so the text appears only there.
		System.err.println("!!!!!!!!!!!!!!!!!!!!!"); //message
		System.err.println(s);
		System.err.println("!!!!!!!!!!!!!!!!!!!!!");
		throw new RuntimeException();
	}

	public static final void printStackTrace()
	{
		if (!Debug.ON) Debug.fail(FINAL_ERROR);

		Thread.currentThread();
		Thread.dumpStack();
	}

	public static final String toString(Point pt)
	{
		if (!Debug.ON) Debug.fail(FINAL_ERROR);

		return ((pt != null) ? ("(" + pt.x + ", " + pt.y + ")") : "(null pt)");
	}

	public static final String toString(Point2D pt2d)
	{
		if (!Debug.ON) Debug.fail(FINAL_ERROR);

		if (pt2d != null)
		{
			// Two decimals are used, so (1.5, 2) prints as (1.50, 2.00).
			NumberFormat fmt = new DecimalFormat("0.00");

			return ("(" + fmt.format(pt2d.getX()) + ", " + fmt.format(pt2d.getY()) + ")");
		}

		return "(null 2D pt)";
	}

	public static final String toString(Dimension d)
	{
		if (!Debug.ON) Debug.fail(FINAL_ERROR);

		return ((d != null) ? ("[" + d.width + " X " + d.height + "]") : "[null dimension]");
	}

	public static final String toString(Dimension2D d2d)
	{
		if (!Debug.ON) Debug.fail(FINAL_ERROR);

		if (d2d != null)
		{
			NumberFormat fmt = new DecimalFormat("0.00");
		
			return ("[" + fmt.format(d2d.getWidth()) + " X " + fmt.format(d2d.getHeight()) + "]");
		}

		return "[null 2D dimension]";
	}

	public static final String toString(Insets i)
	{
		if (!Debug.ON) Debug.fail(FINAL_ERROR);

		return ((i != null) ? ("[l=" + i.left + ",t=" + i.top + ",r=" + i.right + ",t=" + i.top + "]") : "[null insets]");
	}

	public static final String toString(Rectangle r)
	{
		if (!Debug.ON) Debug.fail(FINAL_ERROR);

		// Goes through the Point and Dimension overloads, so a rectangle at 1,2 sized 3 by 4
		// prints as (1, 2) [3 X 4].
		return ((r != null) ? (toString(r.getLocation()) + " " + toString(r.getSize())) : "[null rect]");
	}

	public static final String toString(Rectangle2D r)
	{
		if (!Debug.ON) Debug.fail(FINAL_ERROR);

		if (r != null)
		{
			Point2DDouble p2d = new Point2DDouble(r.getX(), r.getY());
			Dimension2DDouble d2d = new Dimension2DDouble(r.getWidth(), r.getHeight());
			return (toString(p2d) + " " + toString(d2d));
		}
		return "[null rect]";
	}

	/**
	 * A compile-time constant that gates every helper; while it is false, each guarded call ends
	 * in fail.
	 */
	public static final boolean ON = false;

	private static final String FINAL_ERROR = "calling debug routine in final code";
}
