package com.gardaria.jloox;

import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * LxImage is used to render and move images on top of another
 * graphical representation.
 * @see LxContainer
 */
@SuppressWarnings("serial")
public final
class LxImage
extends LxAbstractImage
implements Serializable
{
  /**
   * Name passed to the base class to identify the component type.
   */
  static final String
  CLASS_NAME = "LxImage";

  static Class
  imageClass = null;

  /**
   * Creates an empty image.
   */
  public
  LxImage()
  {
    this( null, null, null, null, null );
  }

  /**
   * Creates an image and paints the image.
   * @param image Image to paint.
   */
  public
  LxImage( Image image )
  {
    this( image, null, null, null, null );
  }

  /**
   * Creates an image, opens image specified by the file name, and paints it.
   * @param name Filename of the image to open and paint.
   */
  public
  LxImage( String name )
  {
    this( null, null, null, name, null );
  }

  /**
   * Creates an image, opens image specified by the URL, and paints it.
   * @param url URL of the image to open and paint.
   */
  public
  LxImage( URL url )
  {
    this( null, null, null, null, url );
  }

  /**
   * Creates an image object and paints the entire image.
   * @param container  The drawing surface to contain the image.
   * @param image      Image to paint.
   */
  public
  LxImage( LxContainer container, Image image )
  {
    this( image, container, null, null, null );
  }

  /**
   * Creates an image, opens image specified by a file name and paints it.
   * @param container  The drawing surface to contain the image.
   * @param name       Image file name to open and paint.
   */
  public
  LxImage( LxContainer container, String name )
  {
    this( null, container, null, name, null );
  }

  /**
   * Creates an image, opens image specified by a URL and paints it.
   * @param container  The drawing surface to contain the image.
   * @param url        URL of the image to open and paint.
   */
  public
  LxImage( LxContainer container, URL url )
  {
    this( null, container, null, null, url );
  }

  /**
   * Creates an image object and paints the sub-bounded portion of the image.
   * @param container  The drawing surface to contain the image.
   * @param bounds     A rectangle describing an window on the image.
   * @param image      Image to paint.
   */
  public
  LxImage( LxContainer container, Rectangle2D bounds, Image image )
  {
    this( image, container, bounds, null, null );
  }

  /**
   * Creates an image, opens image specified a file name,
   * and paints the sub-bounded portion of the image.
   * @param container  The drawing surface to contain the image.
   * @param bounds     A rectangle describing an window on the image.
   * @param name       Image file name to open and paint.
   */
  public
  LxImage( LxContainer container, Rectangle2D bounds, String name )
  {
    this( null, container, bounds, name, null );
  }

  /**
   * Creates an image, opens image specified by a URL
   * and paints the sub-bounded portion of the image.
   * @param container  The drawing surface to contain the image.
   * @param bounds     A rectangle describing an window on the image.
   * @param url        URL of the image to open and paint.
   */
  public
  LxImage( LxContainer container, Rectangle2D bounds, URL url )
  {
    this( null, container, bounds, null, url );
  }

  /**
   * Creates a image and paints it.
   * @param image      The Image object to attach.
   * @param container  The drawing surface to contain the image.
   * @param bounds     A rectangle describing an window on the image.
   * @param name       Image file name to open and paint.
   * @param url        URL of the image to open and paint.
   */
  LxImage( Image image, LxContainer container, Rectangle2D bounds, String name, URL url )
  {
    super( CLASS_NAME, image, container, bounds, _toURL( name, url ) );
  }

  public static void
  createInteractively( LxAbstractView view )
  {
    // The class is looked up once and cached for later calls.
    if ( imageClass == null )
    {
      imageClass
      = classForName( "com.gardaria.jloox.LxImage" );
    }

    LxAbstractImage.createInteractively( imageClass, view );
  }

  /**
   * Builds a URL given name and url hints. If there is no URL, but
   * there's a name, then the name must be translated to a URL. Of course,
   * if there's a url, then it should be returned.
   */
  private static URL
  _toURL( String name, URL url )
  {
    // Returns null when neither a name nor a URL is given, so the image starts empty.
    if ( ( url == null ) && ( name == null ) )
    {
      return ( url );
    }

    // A given URL wins over a file name.
    if ( url != null )
    {
      return ( url );
    }

    try
    {
      // A name becomes a file URL without a host; a malformed name prints an error and yields null
      // rather than throwing.
      return ( new URL( "file", null, name ) );
    }
    catch ( MalformedURLException exception )
    {
      System.err.println( "bad file name: " + name + " " + exception );
    }

    return ( null );
  }

  static Class
  classForName( String className )
  {
    try
    {
      return ( Class.forName( className ) );
    }
    catch ( ClassNotFoundException exception )
    {
      // A missing class is rethrown as an Error, so callers need no checked exception handling.
      throw ( new NoClassDefFoundError( exception.getMessage() ) );
    }
  }
}
