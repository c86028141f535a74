/*
 * Tracks the loading of a bitmap's AWT image and feeds what arrives into the owning image element.
 * Each imageUpdate call first ignores any image other than the one the owner currently holds. It
 * then schedules work on the Swing event thread: size bits update the element's normal and
 * preferred size, frame or completion bits repaint it, and error or abort bits mark the bitmap
 * failed. For a multi-frame image that is not animated, the loading thread stays in a loop that
 * draws each frame into the bitmap's buffer and pauses between frames. The boolean result tells
 * AWT whether it should keep sending updates.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.RectangularShape;
import java.awt.image.ImageObserver;

import javax.swing.SwingUtilities;

class BitmapImageObserver implements LxAbstractImage.MyImageObserver {

  /**
   * Bitmap whose owner element receives every size, repaint and error update; the owner's current
   * image decides whether a call still applies.
   */
  final LxAbstractImage.Bitmap bitmap; 

  BitmapImageObserver(final LxAbstractImage.Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public boolean imageUpdate(
                 final Image image, 
                 final int flags, 
                 final int x, final int y, 
                 final int width, final int height)  {

    // only watch the image currently held by the owner
    //
    if(image != bitmap.owner._image._value) {
      // Returning false tells AWT to stop sending updates for an image the owner no longer holds.
      return false;
    }

    // plain property or partial pixel updates need no handling
    //
    if(flags == ImageObserver.PROPERTIES || flags == ImageObserver.SOMEBITS) {
      return true;
    }

    // ********************************************************************
    // WIDTH / HEIGHT
    // ********************************************************************
    //
    if ((flags & ImageObserver.WIDTH) != 0 ||
        (flags & ImageObserver.HEIGHT) != 0) {
      // Owner state is changed on the event dispatch thread, not on the image loading thread that
      // calls imageUpdate; the runnable captures the flags and the reported size.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {

          bitmap.owner._ready = true;

          LxAbstractImage.ImageMetrics metrics = (LxAbstractImage.ImageMetrics)
              bitmap.owner._getMetrics();

          RectangularShape normalBounds = metrics.getNormalBounds();
      
          double new_width = normalBounds.getWidth();
          double new_height = normalBounds.getHeight();
 
          double prefWidth = bitmap.owner.getWidth();
          double prefHeight = bitmap.owner.getHeight();
 
          // A reported dimension replaces the current one only if it is not negative, and an
          // existing preferred size above zero is kept. With owner width 50 and a reported width
          // of 200, the normal width becomes 200 and the preferred width stays 50; with owner
          // width 0, both become 200.
          if ((flags & ImageObserver.WIDTH) != 0) {
            new_width = width >= 0 ? width : new_width;
            prefWidth = prefWidth > 0 ? prefWidth : new_width;
          }
          if ((flags & ImageObserver.HEIGHT) != 0) {
            new_height = height >= 0 ? height : new_height;
            prefHeight = prefHeight > 0 ? prefHeight : new_height;
          }
      
          metrics.setNormalSize(new_width, new_height, prefWidth, prefHeight);
        } 
      }); 
    }

    // ********************************************************************
    // FRAMEBITS
    // ********************************************************************
    //
    if((flags & ImageObserver.FRAMEBITS)!=0 ||
       (flags & ImageObserver.ALLBITS)!=0) {

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // When ALLBITS arrives for an image flagged as multi-frame, the image is treated as
          // complete: the flag is cleared and the animation toggle action is disabled.
          if(bitmap.owner._multiframe && (flags & ImageObserver.ALLBITS)!=0) { 
            bitmap.owner._multiframe=false;

            bitmap.owner._setActionEnabled(
                "toggle-image-animation", false); 
          }
          bitmap.owner.fireVisualChanged();
        }
      });
    }

    // ********************************************************************
    // ERROR
    // ********************************************************************
    //
    if((flags & ImageObserver.ERROR)!=0 || 
       (flags & ImageObserver.ABORT)!=0) {

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // create in ImagePointCreation reads this flag to drop an image that failed to load.
          bitmap._error=true;

          System.err.println("LxAbstractImage: load error");

          LxAbstractImage.ImageMetrics metrics = (LxAbstractImage.ImageMetrics)
              bitmap.owner._getMetrics();

          RectangularShape normalBounds = metrics.getNormalBounds();

          // Resize image using its preferred size.
          //
          metrics.setNormalSize(
              normalBounds.getWidth(), 
              normalBounds.getHeight(), 
              normalBounds.getWidth(), // prefWidth 
              normalBounds.getHeight() // prefHeight
          );
        }
      });
    }

    // step through the frames in this thread while the image is not animated
    //
    if(flags == ImageObserver.FRAMEBITS && 
        !bitmap.owner.isAnimated() && bitmap.owner._multiframe) {

      // The loop runs while the image is still current, still multi-frame and not animated, and
      // while this thread is still the one registered in the bitmap data. Registering another
      // thread ends the loop.
      Thread thread = Thread.currentThread();

      bitmap._data.setThread(thread);

      while(!bitmap.owner.isAnimated() && 
          bitmap.owner._multiframe &&
          bitmap.owner._image._value==image &&
          bitmap._data._thread==thread) {

        Graphics2D me2D=bitmap._data.getGraphics2D();

        if(me2D!=null) {
          // Drawing with this observer renders the current frame into the buffer, and that drawing
          // can itself cause further calls to imageUpdate.
          me2D.drawImage(image, null, this);
          bitmap._data.resetGraphics2D(me2D);
        }
  
        // make sure old frame is painted before we get next frame.
        //
        try { 
          bitmap._data.setSleeping(true);
          bitmap._data.wakeMain();
          // Between frames the thread marks itself sleeping, wakes the main side, then pauses for
          // one second.
          Thread.sleep(1000);
        } catch (InterruptedException e) {}

        while(bitmap._data.isSleeping()) {
          try {
            bitmap._data.setSleeping(false);
          } catch(Exception e) {}
        }
      }

      bitmap._data.clearThread(thread);

      // Updates continue only while the image is still the owner's current one.
      if(bitmap.owner._image._value==image) {
        return true;
      } else {
        return false;
      }
    }

    // In every other case updates continue until the image is complete or loading is aborted;
    // ERROR without ABORT still returns true.
    return ((flags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) == 0);
  }
}
