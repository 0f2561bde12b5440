/*
 * Copies an image's pixels into an int array, optionally transforms them, and builds a new image
 * from the array through the given component. If the grab fails or is interrupted, the caller gets
 * the original image back.
 */
package branorix.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class PixelImages
 {
 private PixelImages()
  {
  }
 public static void reserved() {}
 public static final int MODE_NONE=0,
  MODE_INVERT=1;
/** Inverts the RGB channels of every pixel; the alpha channel ends up fully opaque.*/
 private static void invertPixels(int pixels[])
  {
  // The complement also sets the top byte, so alpha becomes opaque. For example, 0x80123456
  // becomes 0xFFEDCBA9.
  for(int i=0;i<pixels.length;i++)
   pixels[i]=pixels[i]&0xff000000|~(pixels[i]&0x00ffffff);
  }
 public static Image processImage(Component component, Image image, int mode)
  {
  int width=image.getWidth(component), height=image.getHeight(component),
   arraywidth=width, arrayheight=height;
  int pixels[]=new int[width*height];
  PixelGrabber pixelgrabber=new PixelGrabber(image, 0, 0, width, height,
   pixels, 0, width);
  try
   {
   if(pixelgrabber.grabPixels()!=true)
    return image;
   // Polls every 500 ms until all bits or a full frame have arrived.
   while((pixelgrabber.status()&(ImageObserver.ALLBITS|ImageObserver.FRAMEBITS))==0)
    {
    System.out.println("pgStatus = "+pixelgrabber.status());
    Thread.currentThread().sleep(500);
    }
   // MODE_NONE and unknown modes leave the pixels untouched, but a fresh image is still built from
   // them.
   switch(mode)
    {
    case MODE_INVERT:invertPixels(pixels);break;
    }
   image=component.createImage(new MemoryImageSource(arraywidth,arrayheight,
    pixels,0,arraywidth));
   }
  catch(InterruptedException interruptedexception)
   {
   }
  return image;
  }
 }
