/*
 * Reads and writes custom drawing data for edges and nodes: corner, attachment and join offsets
 * plus up to seven shapes with their line and fill paints. save writes a compact binary stream
 * through LxSaveUtils and read parses it back in the same field order. writeObject and readObject
 * carry the shapes during Java serialization, where the array itself is transient. equals and
 * graphicallyEquals compare two instances, allowing a small tolerance on coordinates.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

class CustomDrawInfo implements Serializable
{
// Construction
//
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// Default fields go first, then the shape count, then one BasePath or null per slot;
		// readObject reads them back in exactly this order, so the two methods must change
		// together.
		out.defaultWriteObject();

		out.writeInt(_shapes.length);
		for (int i = 0; i < _shapes.length; ++i)
		{
			out.writeObject((_shapes[i] != null) ? new BasePath(_shapes[i]) : null);
		}	
	}

	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException
	{
		in.defaultReadObject();

		// The array length comes from the stream, not from the seven-slot initializer, and each
		// BasePath is turned back into a GeneralPath while null slots stay null.
		_shapes = new GeneralPath[in.readInt()];

		for (int i = 0; i < _shapes.length; ++i)
		{
			BasePath path = (BasePath)in.readObject();
			_shapes[i] = (path != null) ? new GeneralPath(path) : null;
		}
	}

	public CustomDrawInfo()
	{
	  _nbLinks = 0;
	}

// Operations
//
	public boolean equals(CustomDrawInfo cdi)
	{
		// Offsets must match exactly, with no tolerance, before the graphical test runs; _nbLinks,
		// _customDrawBounds, _gpb and _atgpb take no part in the comparison.
		if (cdi == null) return(false);

		if (_customLinkJoinOffset != cdi._customLinkJoinOffset) return(false);
		if (_cornerOffsetX != cdi._cornerOffsetX) return(false);
		if (_cornerOffsetY != cdi._cornerOffsetY) return(false);

		if (_attachmentOffsetX != cdi._attachmentOffsetX) return(false);
		if (_attachmentOffsetY != cdi._attachmentOffsetY) return(false);

		if (!graphicallyEquals(cdi)) return(false);

	  return(true);
	}

	public boolean graphicallyEquals(CustomDrawInfo cdi)
	{
		if (cdi == null) return(false);

		if (cdi._shapes == null) return(false);

		// Walks this object's slots and reads cdi's slot at the same index, so both arrays are
		// expected to have the same length.
		for (int i = 0; i != _shapes.length; ++i)
		{
			if ((_shapes[i] == null) && (cdi._shapes[i] != null)) return(false);
			if ((_shapes[i] != null) && (cdi._shapes[i] == null)) return(false);
			if (_shapes[i] == null) continue; //both empty
		
			PathIterator pit1 = _shapes[i].getPathIterator(null);
			PathIterator pit2 = cdi._shapes[i].getPathIterator(null);
			
			if ((pit1 == null) && (pit2 != null)) return(false);
			if ((pit1 != null) && (pit2 == null)) return(false);
			
			double[] vals1 = new double[6];
			double[] vals2 = new double[6];
			
			while (!pit1.isDone())
			{
				if (pit2.isDone()) return(false);
			
				int type1 = pit1.currentSegment(vals1);
				int type2 = pit2.currentSegment(vals2);
				
				if (type1 != type2) return(false);
				
				for (int k=0; k!=vals1.length; ++k)
				{
					// Coordinates match within 0.001, so 10.0 against 10.0005 passes while 10.0
					// against 10.002 fails; all six slots are compared whatever the segment type.
					if (Math.abs(vals1[k]-vals2[k]) > 0.001D) return(false);
				}
			
				pit1.next();
				pit2.next();
			}

			if (!pit2.isDone()) return(false);
		}
		
		if (cdi._linePaint == null) return(false);
		
		for (int i = 0; i != _linePaint.length; ++i)
		{
			Paint p1 = _linePaint[i];
			Paint p2 = cdi._linePaint[i];
			
			if ((p1 == null) && (p2 != null)) return(false);
			if ((p1 != null) && (p2 == null)) return(false);
			if (p1 == null) continue; //both empty
			
			// Two paints of the same class that are neither Color nor a gradient pass with no
			// further check.
			if (p1.getClass() != p2.getClass()) return(false);
			
			if (p1 instanceof Color)
			{
				Color c1 = (Color)p1;
				Color c2 = (Color)p2;
				
				if (!c1.equals(c2) || (c1.getAlpha() != c2.getAlpha())) return(false);
			}
		}
		
		if (cdi._fillPaint == null) return(false);
		
		for (int i = 0; i != _fillPaint.length; ++i)
		{
			Paint p1 = _fillPaint[i];
			Paint p2 = cdi._fillPaint[i];
		
			if ((p1 == null) && (p2 != null)) return(false);
			if ((p1 != null) && (p2 == null)) return(false);
			if (p1 == null) continue; //both empty
			
			if (p1.getClass() != p2.getClass()) return(false);
			
			if (p1 instanceof Color)
			{
				Color c1 = (Color)p1;
				Color c2 = (Color)p2;
				
				if (!c1.equals(c2) || (c1.getAlpha() != c2.getAlpha())) return(false);
			}
			
			// Gradient fills compare by their info: type, colors and flags must match exactly, and
			// start and end points within 0.001.
			if ((p1 instanceof Lx.JLooxGradientPaint) || (p1 instanceof Lx.JLooxRadialGradientPaint))
			{
				Lx.GradientInfo gi1 = null;
				Lx.GradientInfo gi2 = null;
				
				if (p1 instanceof Lx.JLooxGradientPaint)
				{
					gi1 = ((Lx.JLooxGradientPaint)p1)._info;
				}
				else 
				if (p1 instanceof Lx.JLooxRadialGradientPaint)
				{
					gi1 = ((Lx.JLooxRadialGradientPaint)p1)._info;
				}
				
				if (p2 instanceof Lx.JLooxGradientPaint)
				{
					gi2 = ((Lx.JLooxGradientPaint)p2)._info;
				}
				else 
				if (p2 instanceof Lx.JLooxRadialGradientPaint)
				{
					gi2 = ((Lx.JLooxRadialGradientPaint)p2)._info;
				}
				
				if (gi1._type != gi2._type) return(false);		
			
				if (!gi1._line_color.equals(gi2._line_color)) return(false);
				if (!gi1._fill_color.equals(gi2._fill_color)) return(false);
				
				if (gi1._transparent != gi2._transparent) return(false);
				if (gi1._cyclic      != gi2._cyclic) return(false);
		  
				double sx1 = gi1._start_x; double sy1 = gi1._start_y;
				double sx2 = gi2._start_x; double sy2 = gi2._start_y;
				
				if ((Math.abs(sx1-sx2) > 0.001D) || (Math.abs(sy1-sy2) > 0.001D)) return(false);
				
				double ex1 = gi1._end_x; double ey1 = gi1._end_y;
				double ex2 = gi2._end_x; double ey2 = gi2._end_y;
				
				if ((Math.abs(ex1-ex2) > 0.001D) || (Math.abs(ey1-ey2) > 0.001D)) return(false);
			}
		}
		
		return(true);
	}

	public void save(OutputStream o) throws IOException
	{
		// Nothing at all is written when _shapes is null.
		if (_shapes != null)
		{
			LxSaveUtils.writeDouble(o, _cornerOffsetX);
			LxSaveUtils.writeDouble(o, _cornerOffsetY);

			LxSaveUtils.writeDouble(o, _attachmentOffsetX);
			LxSaveUtils.writeDouble(o, _attachmentOffsetY);

			LxSaveUtils.writeDouble(o, _customLinkJoinOffset);

			float[] vals = new float[] { 0,0,0,0,0,0 };
			int valslen = 0;

			LxSaveUtils.writeInt(o, _shapes.length);
			for (int i = 0; i < _shapes.length; ++i)
			{
				if (_shapes[i] != null)
				{
					PathIterator pit = _shapes[i].getPathIterator(null);

					// A first pass counts the segments because the count must come before them in
					// the stream; a second iterator then writes each one.
					int length = 0;

					while (!pit.isDone())
					{
						length++;
						pit.next();
					}

					LxSaveUtils.writeInt(o, length);

					pit = _shapes[i].getPathIterator(null);

					while (!pit.isDone())
					{
						int seg = pit.currentSegment(vals);

						LxSaveUtils.writeInt(o, seg);

						switch (seg)
						{
							case PathIterator.SEG_MOVETO:
							case PathIterator.SEG_LINETO:
							case PathIterator.SEG_CLOSE:
							{
								// A close segment writes two floats even though it has no
								// coordinates, and read expects the same count. For example
								// moveTo, lineTo, closePath gives length 3 and then three records
								// of two floats each, each ending with an end-of-part marker.
								valslen = 2;
								break;
							}

							case PathIterator.SEG_QUADTO:
							{
								valslen = 4;
								break;
							}

							case PathIterator.SEG_CUBICTO:
							{
								valslen = 6;
								break;
							}

							default:
							{
								break;
							}
						}

						LxSaveUtils.writeFloatArray(o, vals, valslen);
						LxSaveUtils.writeEndOfPart(o);

						pit.next();

					}
				}
				else
				{
					// A count of zero marks an empty slot; read turns any count of zero or less
					// into null.
					LxSaveUtils.writeInt(o, 0);
				}
			}

			LxSaveUtils.writeInt(o, _linePaint.length);
			for (int i = 0; i != _linePaint.length; ++i)
			{
				// Line paints are stored as plain colors, one per slot.
				LxSaveUtils.writeColor(o, (Color)_linePaint[i]);
			}

			LxSaveUtils.writeInt(o, _fillPaint.length);
			for (int i = 0; i != _fillPaint.length; ++i)
			{
				Paint p = _fillPaint[i];
				
				if (p instanceof Color)
				{
					// A one-letter tag before each fill tells read which record follows.
					LxSaveUtils.write(o, "C"); //for Color.
					LxSaveUtils.writeColor(o, (Color)p);
				}
				else
				if ((p instanceof Lx.JLooxGradientPaint) || (p instanceof Lx.JLooxRadialGradientPaint))
				{
					LxSaveUtils.write(o, "G"); //for [Radial]Gradient.
					
					Lx.GradientInfo gi = null;
				
					if (p instanceof Lx.JLooxGradientPaint)
					{
						gi = ((Lx.JLooxGradientPaint)p)._info;
					}
					else 
					if (p instanceof Lx.JLooxRadialGradientPaint)
					{
						gi = ((Lx.JLooxRadialGradientPaint)p)._info;
					}
						
					// The gradient type comes first, then the start and end points as floats, then
					// the cyclic and transparent flags, then the fill and line colors; read
					// consumes them in this same order.
					LxSaveUtils.writeInt(o, gi._type); //new since 2.0.2
		  
					LxSaveUtils.writeFloatArray(o, new float[] { gi._start_x, gi._start_y, 
			                                                         gi._end_x,   gi._end_y });
			
					LxSaveUtils.writeBooleanArray(o, new boolean[] { gi._cyclic, gi._transparent });
			
					LxSaveUtils.writeColor(o, gi._fill_color);
					LxSaveUtils.writeColor(o, gi._line_color);
				}
				else
				{
					LxSaveUtils.write(o, "N"); //for none; read leaves the slot null.
				}
			}
		}
	}

	public void read(InputStream i, String version) throws IOException
	{
		// Fields are read in the order save writes them: five offsets, then shapes, line paints
		// and fill paints. Results go into the existing arrays, so their seven slots bound the
		// counts read.
		_cornerOffsetX = LxSaveUtils.readDouble(i);
		_cornerOffsetY = LxSaveUtils.readDouble(i);

		_attachmentOffsetX = LxSaveUtils.readDouble(i);
		_attachmentOffsetY = LxSaveUtils.readDouble(i);

		_customLinkJoinOffset = LxSaveUtils.readDouble(i);

  	float[] vals;
  	int valslen = 0;

		int len = LxSaveUtils.readInt(i);

		for (int j = 0; j < len; ++j)
		{
			int shapelen = LxSaveUtils.readInt(i);

			if (shapelen > 0)
			{
				GeneralPath shape = new GeneralPath();
	
				for (int k = 0; k < shapelen; ++k)
				{
					int t = LxSaveUtils.readInt(i);

					switch (t)
					{
						case PathIterator.SEG_MOVETO:
						case PathIterator.SEG_LINETO:
						case PathIterator.SEG_CLOSE:
						{
							valslen = 2;
							break;
						}
						case PathIterator.SEG_QUADTO:
						{
							valslen = 4;
							break;
						}
						case PathIterator.SEG_CUBICTO:
						{
							valslen = 6;
							break;
						}
						default:
						{
							break;
						}
					}

					// Reads the same number of floats that save wrote for this segment type, then
					// the end-of-part marker.
					vals = LxSaveUtils.readFloatArray(i, valslen);
					LxSaveUtils.readEndOfPart(i);

					// A segment that GeneralPath refuses, such as a line before any move, is
					// printed and skipped, and the shape is still stored.
					try
					{
						switch (t)
						{
							case PathIterator.SEG_MOVETO:
							{
								shape.moveTo(vals[0], vals[1]); 
								break;
							}
							case PathIterator.SEG_LINETO:
							{
								shape.lineTo(vals[0], vals[1]);
								break;
							}
							case PathIterator.SEG_QUADTO:
							{
								shape.quadTo(vals[0], vals[1], vals[2], vals[3]); 
								break;
							}
							case PathIterator.SEG_CUBICTO:
							{
								shape.curveTo(vals[0], vals[1],
			                vals[2], vals[3],
			                vals[4], vals[5]);
								break;
							}
							case PathIterator.SEG_CLOSE:
							{
								shape.closePath(); 	
								break;
							}
						}
					}
					catch (Exception xx)
					{
						xx.printStackTrace();
					}
					
					_shapes[j] = shape;
				}

			}
			else
			{
				_shapes[j] = null;
			}
		}

		len = LxSaveUtils.readInt(i);

		for (int j = 0; j < len; ++j)
		{
			_linePaint[j] = LxSaveUtils.readColor(i);
		}

		len = LxSaveUtils.readInt(i);

		for (int j = 0; j < len; ++j)
		{
			Paint p = null;
		
			// Any tag other than C or G, including N, leaves the slot null.
			String s = LxSaveUtils.read(i); //type (Color or [Radial]Gradient)
			
			if (s.equals("C"))
			{
				p = LxSaveUtils.readColor(i); 
			}
			else
			if (s.equals("G"))
			{
				int type = 0;
		
				// The check is a string comparison; for older streams no type was saved, so type
				// stays 0 and the plain gradient is built.
				if (version.compareTo("2.0.2") >= 0) //type was saved starting w/ 2.0.2
				{
					type = LxSaveUtils.readInt(i); //type of Gradient
				}
				
				float[] vals4 = LxSaveUtils.readFloatArray(i, 4);
				boolean[] vals2 = LxSaveUtils.readBooleanArray(i, 2);
				
				Color fillColor = LxSaveUtils.readColor(i);
				Color lineColor = LxSaveUtils.readColor(i);
				
				// Type 0 builds a plain gradient that uses the cyclic flag; any other type builds
				// a radial one.
				if (type == 0)
				{
					p = Lx.getGradientPaint(vals4[0], vals4[1], fillColor, 
					                        vals4[2], vals4[3], lineColor, 
					                        vals2[0]); //cyclic
				}
				else
				{
					p = Lx.getRadialGradientPaint(vals4[0], vals4[1], fillColor, 
				                                vals4[2], vals4[3], lineColor); 
				}
			}
			
			_fillPaint[j] = p;
		}
	}

	public static CustomDrawInfo readTheme(InputStream i, String version) throws IOException
	{
		// Builds a fresh instance with default offsets and empty slots, then fills it from the
		// stream.
		CustomDrawInfo cdi = new CustomDrawInfo();

		cdi.read(i, version);

		return(cdi);
	}

// Variables
//
	//Custom Edge Drawing Info.
	//
	int _nbLinks = 0;
	/**
	 * The four corner and attachment offsets and the join offset are written by save and compared
	 * by equals; _customDrawBounds is neither saved nor compared.
	 */
	Rectangle2DDouble _customDrawBounds = null;
	double _customLinkJoinOffset = 0;
	double _cornerOffsetX = 0;
	double _cornerOffsetY = 0;
	double _attachmentOffsetX = 0;
	double _attachmentOffsetY = 0;

	//Custom Node Drawing Info.
	//
	BasePath _gpb = new BasePath();
	AffineTransform _atgpb = new AffineTransform(); 
		
	/**
	 * Each array has seven slots, and save, read and graphicallyEquals walk shapes, line paints
	 * and fill paints by index. Shapes are transient and travel through writeObject and readObject
	 * instead.
	 */
	transient GeneralPath[] _shapes = new GeneralPath[] { null, null, null, null, null, null, null };
	Paint[] _linePaint = new Paint[] { null, null, null, null, null, null, null };
	Paint[] _fillPaint = new Paint[] { null, null, null, null, null, null, null };
}
