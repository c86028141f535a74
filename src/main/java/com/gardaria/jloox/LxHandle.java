package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Defines the base class for LxComponent manipulation handles.
 */
public final
class LxHandle
implements Serializable, Cloneable
{
  /**
   * A square handle shape.
   */
  public static Shape BLOCK_STYLE;

  /**
   * A triangle handle shape pointing along the positive X axis.
   */
  public static Shape TRIANGLE_STYLE;

  /**
   * An arrow handle shape pointing along the positive X axis.
   */
  public static Shape ARROW_STYLE;

  /**
   * A circular handle shape.
   */
  public static Shape ROUND_STYLE;

  /**
   * Defines the default handle shape.
   * The default shape is BLOCK_STYLE.
   */
  public static Shape DEFAULT_STYLE;

  /**
   * Defines the small handle size (defined in terms of a handle's width in
   * pixels at a scaling factor of 1.0).
   */
  public static final int SMALL_SIZE = 4;

  /**
   * Defines the standard handle size (or default size) defined in terms of
   * a handle's width in pixels at a scaling factor of 1.0).
   */
  public static final int STANDARD_SIZE = 6;

  /**
   * Defines the large handle size (defined in terms of a handle's width in
   * pixels at a scaling factor of 1.0).
   */
  public static final int LARGE_SIZE = 20;

  /** The default handle size. */
  public static final int DEFAULT_SIZE = STANDARD_SIZE;

  /** Turns on linking capability. */
  public static final boolean LINKABLE = true;
  /** Turns off linking capability. */
  public static final boolean UNLINKABLE = !LINKABLE;

  /** Turns on filling. */
  public static final boolean FILLED = true;
  /** Turns off filling. */
  public static final boolean HOLLOW = !FILLED;

  /** The crosshair cursor. */
  public static final java.awt.Cursor DEFAULT_LINK_CURSOR
  = java.awt.Cursor.getPredefinedCursor( java.awt.Cursor.CROSSHAIR_CURSOR );

  /**
   * A set of shared shape maps that cache different shapes for
   * rotations and sizes.
   */
  private static final java.util.HashMap _hash
  = new java.util.HashMap();

  /**
   * A shared temporary key to look up the shape in the shared hash.
   */
  private static final Key _key
  = new Key( 0, 0.0 );

  // -- Begin fields --------------------------------------------------------

  /** The component this handle belongs to. */
  private LxComponent _host = null;

  /** The center point of the handle. */
  private double _center_x = 999.0;
  /**
   * Both start at 999.0 so the constructor's setCenter differs from the current value and fires a
   * moved event, unless the point is exactly (999, 999).
   */
  private double _center_y = 999.0;

  /** The rotation of the handle in radians. */
  private double _rotation = 0.0;

  /** If true, this handle is filled otherwise it is hollow. */
  private boolean _filled = true;

  /** If true, objects can be linked to this handle. */
  private boolean _linkable = true;

  /** If true, users can resize or reshape using this handle. */
  private boolean _resizes = true;

  /** If true and the handle is in a container, it will be made visible. */
  private boolean _visible = true;

  /**
   * If true, this handle is currently visible.
   */
  private boolean _current = true;

  /** The flyover cursor. */
  private java.awt.Cursor _flyover = null;

  /** The size of the handle. */
  private int _size = STANDARD_SIZE;

  /**
   * Notifies listeners of various handle events like
   * {@link LxHandleListener LxHandleListener}.
   */
  private HandleListeners _handle_lstnrs
  = new HandleListeners();

  /** Holds the base shape and its sized, rotated form. */
  private Style _style
  = new Style();

  static
  {
    // installs the default handle styles.

    GeneralPath shape
    = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

    // Unit triangle centred on the origin with its tip at (0.5, 0); at size 6 it spans 6 pixels
    // before rotation.
    shape.moveTo( -0.5f, -0.5f );
    shape.lineTo(  0.5f,  0f );
    shape.lineTo( -0.5f,  0.5f );
    shape.closePath();

    TRIANGLE_STYLE = shape;

    shape
    = new GeneralPath(GeneralPath.WIND_NON_ZERO);

    // Arrow with a shaft half the unit height and a head from x = 0 to 0.5, traced as one closed
    // outline.
    shape.moveTo(-0.5f, -0.25f);
    shape.lineTo(0.0f, -0.25f);
    shape.lineTo(0.0f, -0.50f);
    shape.lineTo(0.5f, 0.0f);
    shape.lineTo(0.0f, 0.5f);
    shape.lineTo(0.0f, +0.25f);
    shape.lineTo(-0.5f, 0.25f);
    shape.closePath();

    ARROW_STYLE = shape;

    // Block and round shapes are unit-sized and centred on the origin, so scaling by the handle
    // size alone gives the pixel width.
    BLOCK_STYLE = new Rectangle2DDouble( -0.5, -0.5, 1, 1 );
    ROUND_STYLE = new Ellipse2D.Double( -0.5, -0.5, 1, 1 );

    // Assigned last because Style's constructor reads DEFAULT_STYLE; a Style created before this
    // line would start with a null shape.
    DEFAULT_STYLE = BLOCK_STYLE;
  }

  /**
   * Creates a <B>clone</B> of an existing handle. The clone has no
   * containing component and no listeners.
   */
  public
  Object clone()
  {
    try
    {
      // Shares the style and listener references with this handle until they are replaced below.
      LxHandle handle
      = (LxHandle) super.clone(); // primitive bitwise copy

      handle._host
      = null; // never contained

      // A fresh listener list keeps events on the clone from reaching listeners of this handle.
      handle._handle_lstnrs
      = handle.new HandleListeners(); // never shared
      // between duplicate
      // instances

      handle._style
      = handle.new Style(); // resurrect localized data

      // Visibility state resets to shown no matter what this handle's state was.
      handle._current
      = true; // a new default state

      // The clone needs its own style holding the prototype's shape.

      handle.setShape( getShape() );

      return handle;
    }
    catch ( CloneNotSupportedException exception )
    {
    }

    // Reached only if super.clone throws, which cannot happen because the class implements
    // Cloneable.
    return null;
  }

  /**
   * Creates a handle that is centered at the specified point.
   * @param point The initial center of this handle.
   */
  public
  LxHandle( Point2D point )
  {
    setCenter( point );
  }

  /**
   * Creates a handle that is centered at the specified point.
   * @param x The X coordinate of the initial center of this handle.
   * @param y The Y coordinate of the initial center of this handle.
   */
  public
  LxHandle( double x, double y )
  {
    setCenter( x, y );
  }

  /**
   * Compares this handle's field values to determine equivalency.
   * The contained component and the handle listeners are <B><I>not</I></B>
   * compared. Very loosely, the equals method means "looks like".
   */
  public boolean
  equals( Object object )
  {
    if ( this == object )
    {
      return true;
    }

    if ( !( object instanceof LxHandle ) )
    {
      return false;
    }

    LxHandle peer
    = (LxHandle) object;

    if ( _center_x != peer._center_x )
    {
      return false;
    }

    if ( _center_y != peer._center_y )
    {
      return false;
    }

    if ( _rotation != peer._rotation )
    {
      return false;
    }

    if ( _filled != peer._filled )
    {
      return false;
    }

    if ( _linkable != peer._linkable )
    {
      return false;
    }

    if ( _resizes != peer._resizes )
    {
      return false;
    }

    if ( _visible != peer._visible )
    {
      return false;
    }

    // Cursors are compared by identity, unlike setFlyoverCursor, which also accepts equal cursors.
    if ( _flyover != peer._flyover )
    {
      return false;
    }

    if ( _size != peer._size )
    {
      return false;
    }

    // Shapes compare by identity, so two handles with equal-looking but separate shape objects are
    // not equal.
    if ( getShape() != peer.getShape() )
    {
      return false;
    }

    return true;
  }

  /**
   * Simple shared rotated shape cache.
   */
  private static
  Shape _getSharedShape( Shape shape, int size, double rotation )
  {
    // The outer map is keyed by the base shape object; each inner map is keyed by size and
    // rotation.
    HashMap map
    = (HashMap) _hash.get( shape );

    if ( map != null )
    {
      // Looking up with the single static key avoids an allocation per call, but the key is shared
      // mutable state, so calls must not run at the same time on different threads.
      Shape scale
      = (Shape) map.get( _key.set( size, rotation ) );

      if ( scale != null )
      {
        return scale;
      }

    }
    else
    {
      // Creates the inner map on first use of this base shape so the store below always has a map.
      _hash.put( shape, map = new HashMap() );
    }

    // if you get here, the
    // shared map is definitely there

    AffineTransform affine
    = new AffineTransform();

    // Rotation is applied after scaling, as AffineTransform concatenates, so the shape is sized in
    // its own axes and then turned about the origin.
    affine.rotate(rotation);
    affine.scale( size, size );

    shape
    = affine.createTransformedShape(shape);

    // A new Key is stored because the shared lookup key is reused and would otherwise change under
    // the map.
    map.put( new Key( size, rotation ), shape );

    return shape;
  }

  /**
   * Adds the specified LxHandle listener to this LxHandle instance.
   * @param listener The LxHandleListener listener to add.
   * @see #removeHandleListener
   */
  public void
  addHandleListener( LxHandleListener listener )
  {
    _handle_lstnrs.add( listener );
  }

  /**
   * Gets the center of this handle.
   * @return New <CODE>Point2D</CODE> containing the
   * <CODE>x</CODE> and <CODE>y</CODE> coordinates for the center of this handle.
   * @see #setCenter
   */
  public Point2D
  getCenter()
  {
    return getCenter(new Point2DDouble());
  }

  /**
   * Gets the center of this handle, delivered in the given point.
   * @return The point with the center coordinates.
   * @see #setCenter
   */
  public Point2D
  getCenter( Point2D point )
  {
    point.setLocation( _center_x, _center_y);
    return point;
  }

  /**
   * Gets the X coordinate of the center of this handle.
   * @return The X coordinate of the center.
   * @see #setCenter
   */
  public double
  getCenterX()
  {
    return _center_x;
  }

  /**
   * Gets the Y coordinate of the center of this handle.
   * @return The Y coordinate of the center.
   * @see #setCenter
   */
  public double
  getCenterY()
  {
    return _center_y;
  }

  /**
   * Gets the component associated with this handle or null if not contained.
   * @return The component associated with this handle or null.
   */
  public LxComponent getComponent()
  {
    return _host;
  }

  /**
   * Gets the flyover cursor, or returns null.
   * @return The flyover cursor, or null.
   */
  public java.awt.Cursor
  getFlyoverCursor()
  {
    return _flyover;
  }

  /**
   * Gets the rotation for this handle in radians.
   * @return The rotation.
   * @see #setRotation
   */
  public double getRotation()
  {
    return _rotation;
  }

  /**
   * Gets the shape of this handle.
   * @return The shape of the handle.
   * @see #setShape
   */
  public Shape
  getShape()
  {
    return _style._base;
  }

  /**
   * Gets the size of this handle (or rather the scaling factor applied to
   * its shape).
   * @return The size of the handle.
   */
  public int getSize()
  {
    return _size;
  }

  /**
   * Allows the containing component to hit detect against an
   * arbitrary in-bounds space.
   * @param x      The x coordinate of the test area's upper-left corner.
   * @param y      The y coordinate of the test area's upper-left corner.
   * @param width  The width of the test area.
   * @param height The height of the test area.
   */
  public boolean
  intersects( double x, double y, double width, double height )
  {
    return _style.intersects( x, y, width, height );
  }

  /**
   * Returns true if the handle is filled, otherwise the handle will be hollow.
   * @return True if the shape is to be filled.
   */
  public boolean isFilled()
  {
    return _filled;
  }

  /**
   * Returns true if this handle can have objects linked to it,
   * otherwise returns false.
   * @return True if the handle is linkable.
   * @see #setLinkable
   */
  public boolean isLinkable()
  {
    return _linkable;
  }

  /**
   * Returns true if this handle can be used for resizing the underlying
   * LxComponent.
   * @return True if the handle is resizable.
   * @see #setResizes
   */
  public boolean isResize()
  {
    return _resizes;
  }

  /**
   * Returns whether the handle is visible or hidden.
   * @return True if the handle will be visible.
   * @see #setVisible
   */
  public boolean isVisible()
  {
    return _visible;
  }

  /**
   * Removes the specified LxHandle listener from this handle.
   * @param listener The listener to remove.
   * @see #addHandleListener
   */
  public void
  removeHandleListener( LxHandleListener listener )
  {
    _handle_lstnrs.remove( listener );
  }

  /**
   * Sets the center of this handle.
   * @param point Point containing new <CODE>x</CODE> and <CODE>y</CODE>
   *   coordinates for the center of this handle.
   * @see #getCenter
   */
  public void
  setCenter( Point2D point )
  {
    setCenter(point.getX(), point.getY());
  }

  /**
   * Sets the center of this handle.
   * @param x The X coordinate of this handle's center.
   * @param y The Y coordinate of this handle's center.
   * @see #getCenterX
   * @see #getCenterY
   */
  public void
  setCenter( double x, double y )
  {
    // Exact equality skips the update and the moved event when nothing changes.
    if ( ( _center_x == x ) && ( _center_y == y ) )
    {
      return;
    }

    _center_x = x;
    _center_y = y;

    _handle_lstnrs.fireMoved();
  }

  /**
   * Sets whether this handle is filled. A filled handle is painted as a filled
   * shape, whereas a hollow handle is painted as a stroked shape.
   * @param filled True if this handle should be filled.
   * @see #isFilled
   */
  public void
  setFilled(boolean filled)
  {
    if (filled == _filled)
    {
      return;
    }

    _filled = filled;

    _handle_lstnrs.fireMorphed();
  }

  /**
   * Sets the flyover cursor.
   * @param cursor The flyover cursor, for example
   *   {@link #DEFAULT_LINK_CURSOR}, or null.
   * @see #getFlyoverCursor
   */
  public void
  setFlyoverCursor( java.awt.Cursor cursor )
  {
    // Null-safe: same reference or an equal cursor leaves the field as is.
    if ( ( cursor == _flyover )
    || ( ( _flyover != null )
    && ( _flyover.equals( cursor ) ) ) )
    {
      return;
    }

    _flyover = cursor;
  }

  /**
   * Sets whether to allow objects to be linked to this
   * handle. The default state is true.
   * @param linkable To allow linking, set true.
   * @see #isLinkable
   */
  public void
  setLinkable( boolean linkable )
  {
    if (linkable == _linkable)
    {
      return;
    }

    _linkable = linkable;
  }

  /**
   * Sets whether or not this handle can be used for resizing. The
   * default state is true.
   * @param resize To allow resizing via this handle, set true.
   * @see #isResize
   */
  public void
  setResizes( boolean resize )
  {
    if (resize == this._resizes)
    {
      return;
    }

    this._resizes = resize;
  }

  /**
   * Sets the rotation of this handle in radians.
   * @param rotation The rotation of this handle in radians.
   * @see #getRotation
   */
  public void
  setRotation(double rotation)
  {
    if (rotation == _rotation)
    {
      return;
    }

    // Stored before rebuilding the shape because Style.set reads getRotation.
    _rotation = rotation;

    // rotation changes - must reset shape

    setShape( getShape() );

    _handle_lstnrs.fireMorphed();
  }

  /**
   * Sets the shape of the handle. The shape is scaled by the handle's
   * current size and rotated by its rotation. Transformed shapes are shared
   * between handles.
   * @param shape The shape for this handle.
   * @see #getShape
   * @see #setSize
   * @see #setRotation
   */
  public void
  setShape( Shape shape )
  {
    _style.set( shape );
  }

  /**
   * Sets a new handle size, the scaling factor applied to the handle's shape.
   * @param size The size of the handle.
   * @see #getSize
   * @see #setShape
   */
  public void
  setSize( int size )
  {
    if (size == _size)
    {
      return;
    }

    // Stored before rebuilding so Style.set scales by the new size; listeners get two morphed
    // events, as with rotation.
    _size = size;

    // size changes - must reset shape

    setShape( getShape() );

    _handle_lstnrs.fireMorphed();
  }

  /**
   * Sets the visibility state of the handle.
   * @param visible If true and the handle is contained and selected, the handle
   *   will be visible.
   * @see #isVisible
   */
  public void
  setVisible( boolean visible )
  {
    if ( visible == _visible )
    {
      return;
    }

    // Resets the current visibility together with the visible flag.
    _current = _visible = visible;
  }

  //---- package protected methods --------------------------------------------

  /**
   * Sets the host component and tells the listeners that this handle was
   * added to it, or removed from the previous host when the new one is null.
   * @param host The new host component, or null.
   */
  void
  _addNotify( LxComponent host )
  {
    // Keeps the previous host so the removed event names the component the handle left.
    LxComponent notify
    = _host;

    if (host != null)
    {
      _host = host;
      _handle_lstnrs.fireAdded(host);
    }
    else
      {
      _host = host;
      _handle_lstnrs.fireRemoved(notify);
    }
  }

  /**
   * Tells all registered listeners that a resize is occurring and
   * identifies this handle as the source.
   */
  void
  _fireDragged( Object source, MouseEvent mouse_event, double delta_x, double delta_y )
  {
    // Drag events are dropped when there is no host or the host does not allow user resizing.
    if ( ( _host != null ) && _host.isUserResizable() )
    {
      _handle_lstnrs.fireDragged( source, mouse_event, delta_x, delta_y );
    }
  }

  void
  _firePressed( Object source, MouseEvent mouse_event )
  {
    _handle_lstnrs.firePressed( source, mouse_event );
  }

  void
  _fireReleased( Object source, MouseEvent mouse_event )
  {
    _handle_lstnrs.fireReleased( source, mouse_event );
  }

  boolean
  _isCurrentlyVisible()
  {
    return ( _current );
  }

  /**
   * Paints the handle shape.
   * @param graphics2d The graphics drawing context.
   */
  void
  _paint( Graphics2D graphics2d )
  {
    _style.paint( graphics2d );
  }

  void
  _setCurrentlyVisible(boolean visible)
  {
    if (visible == _current)
    {
      return;
    }

    _current = visible;
  }

  /**
   * Holds the base shape and the shared sized, rotated shape. Neither is
   * serialized; after reading, the default style is restored.
   */
  private final
  class Style
  implements Serializable
  {
    private transient Shape _base
      = null;
    /**
     * Transformed, cached shape in handle coordinates centred on the origin; it may be shared by
     * many handles.
     */
    private transient Shape _current
      = null;

    public
    Style()
    {
      set( DEFAULT_STYLE );
    }

    public boolean
    intersects( double x, double y, double width, double height )
    {
      // No shape yet means no hit.
      if ( _current == null )
      {
        return ( false );
      }

      // quick reject outside the box of half the handle size around the origin

      double size
      = ( (double) getSize() ) / 2.0;

      // Test boxes are relative to the handle centre, as the shape is centred on the origin.
      if ( ( x + width < -size )
      || ( y + height < -size )
      || ( x > size )
      || ( y > size))
      {
        return ( false );
      }

      return ( _current.intersects( x, y, width, height ) );
    }

    public void
    paint( Graphics2D graphics2d )
    {
      if ( isFilled() )
      {
        if ( Lx.getUseXORForSelection() )
        {
          // In XOR mode a single fill avoids drawing twice over the same pixels, which would
          // cancel out.
          graphics2d.fill( _current );
        }
        else
          {
          Color
          save = graphics2d.getColor();

          graphics2d.setColor( Color.white );
          graphics2d.fill( _current );

          graphics2d.setColor( Color.black );
          graphics2d.draw( _current );

          graphics2d.setColor( save );
        }
      }
      else
      {
        if ( Lx.getUseXORForSelection() )
        {
          // Hollow XOR handles fill only the outline's stroked area.
          graphics2d.fill( new BasicStroke().createStrokedShape( _current ) );
        }
        else
        {
          Color
          save = graphics2d.getColor();

          graphics2d.setColor( Color.white );
          graphics2d.fill( _current );

          graphics2d.setColor( Color.black );
          graphics2d.draw( _current );

          graphics2d.setColor( save );
        }
      }
    }

    private void
    readObject( ObjectInputStream input )
    throws IOException, ClassNotFoundException
    {
      // The shapes are transient, so after default reading the style falls back to the default
      // shape, dropping any custom shape.
      input.defaultReadObject();

      set( DEFAULT_STYLE );
    }

    public void
    set( Shape shape )
    {
      _base
      = shape;

      _current
      = _getSharedShape( _base, getSize(), getRotation() );

      // Guard needed because the field initializer for _style runs before _handle_lstnrs is
      // assigned in field order only when order changes; the null check covers construction.
      if ( _handle_lstnrs != null )
      {
        _handle_lstnrs.fireMorphed();
      }
    }
  }

  private static final
  class Key
  {
    private int _size;
    private double _rotation;

    public
    Key( int size, double rotation )
    {
      _size
      = size;

      _rotation
      = rotation;
    }

    public boolean
    equals( Object object )
    {
      if ( this == object )
      {
        return ( true );
      }

      if ( !( object instanceof Key ) )
      {
        return ( false );
      }

      Key peer
      = (Key) object;

      if ( _size != peer._size )
      {
        return ( false );
      }

      if ( _rotation != peer._rotation )
      {
        return ( false );
      }

      return ( true );
    }

    public int
    hashCode()
    {
      // Combines the low bits of the rotation with the size shifted 16 bits; equal keys always
      // hash the same as equals uses the same two fields.
      return ( (int) Double.doubleToLongBits( _rotation ) + ( _size << 16 ) );
    }

    public Object set( int size, double rotation )
    {
      _size
      = size;

      _rotation
      = rotation;

      return ( this );
    }
  }

  /**
   * Dispatches handle events to the registered listeners.
   */
  private final
  class HandleListeners
  extends Listener
  implements Serializable
  {
    public void
    fireAdded( final LxComponent host )
    {
      fire( new Feeder()
      {
        public Object
        getEvent( Object listener )
        {
          return ( new LxHandleEvent( host, LxHandleEvent.HANDLE_ADDED, LxHandle.this ) );
        }

        public void
        fire( Object listener, Object event )
        {
          ( (LxHandleListener) listener ).handleAdded( (LxHandleEvent) event );
        }
      } );
    }

    public void
    fireDragged( final Object source, final MouseEvent mouse_event, final double delta_x, final double delta_y )
    {
      // Handles set not to resize send no drag events.
      if ( !isResize() )
      {
        return;
      }

      fire( new Feeder()
      {
        public Object
        getEvent( Object listener )
        {
          return ( new LxHandleEvent( source, LxHandleEvent.HANDLE_DRAGGED, LxHandle.this, mouse_event, delta_x, delta_y ) );
        }

        public void
        fire( Object listener, Object event )
        {
          ( (LxHandleListener) listener ).handleDragged( (LxHandleEvent) event );
        }
      } );
    }

    public void
    fireMorphed()
    {
      fire( new Feeder()
      {
        public Object
        getEvent( Object listener )
        {
          return ( new LxHandleEvent( LxHandle.this, LxHandleEvent.HANDLE_MORPHED, LxHandle.this ) );
        }

        public void
        fire( Object listener, Object event )
        {
          ( (LxHandleListener) listener ).handleMorphed( (LxHandleEvent) event );
        }
      } );
    }

    public void
    firePressed( final Object source, final MouseEvent mouse_event )
    {
      fire( new Feeder()
      {
        public Object
        getEvent( Object listener )
        {
          // Press and release events always carry zero deltas.
          return ( new LxHandleEvent( source, LxHandleEvent.HANDLE_PRESSED, LxHandle.this, mouse_event, 0, 0 ) );
        }

        public void
        fire( Object listener, Object event )
        {
          ( (LxHandleListener) listener ).handlePressed( (LxHandleEvent) event );
        }
      } );
    }

    public void
    fireReleased( final Object source, final MouseEvent mouse_event )
    {
      fire( new Feeder()
      {
        public Object
        getEvent( Object listener )
        {
          return ( new LxHandleEvent( source, LxHandleEvent.HANDLE_RELEASED, LxHandle.this, mouse_event, 0, 0 ) );
        }

        public void
        fire( Object listener, Object event )
        {
          ( (LxHandleListener) listener ).handleReleased( (LxHandleEvent) event );
        }
      } );
    }

    public void
    fireRemoved( final LxComponent host )
    {
      fire( new Feeder()
      {
        public Object
        getEvent( Object listener )
        {
          return ( new LxHandleEvent( host, LxHandleEvent.HANDLE_REMOVED, LxHandle.this ) );
        }

        public void
        fire( Object listener, Object event )
        {
          ( (LxHandleListener) listener ).handleRemoved( (LxHandleEvent) event );
        }
      } );
    }

    public void
    fireMoved()
    {
      fire( new Feeder()
      {
        public Object
        getEvent( Object listener )
        {
          return ( new LxHandleEvent( LxHandle.this, LxHandleEvent.HANDLE_MOVED, LxHandle.this ) );
        }

        public void
        fire( Object listener, Object event )
        {
          ( (LxHandleListener) listener ).handleMoved( (LxHandleEvent) event );
        }
      } );
    }
  }
}
