package branorix.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class GraphicsUtil
{
    protected static final int MARGIN=3;

/** Draws a black frame and a beveled border inside it around the specified Rectangle on Graphics g.
The Rectangle is shrunk by one pixel on each side.*/
    public static void drawBevelBorder(Graphics g, Rectangle rectangle)
     {
     g.setColor(Color.black);
     g.drawRect(rectangle.x, rectangle.y, rectangle.width-1,
      rectangle.height-1);
     // The caller's Rectangle is changed in place and afterwards describes the area inside the
     // black frame, e.g. (0,0,50,20) becomes (1,1,48,18).
     rectangle.x++; rectangle.y++;
     rectangle.width-=2; rectangle.height-=2;
     _Pt23.
      _321(g,rectangle,4,Color.white,Color.gray, Color.lightGray, true);
     }

//-------------------------------------------------------------

/** Draws a centered string on Graphics object g inside Rectangle r.
@see GraphicsUtil#drawCenteredString(String s, Graphics g, Rectangle r, boolean underlined)*/
    public static void drawCenteredString(String s, Graphics g,
                                      Rectangle r)
    {drawCenteredString(s, g, r, false);}

/** Draws a centered string on Graphics object g inside Rectangle r.
Optionally draws an underline too.
@see GraphicsUtil#drawCenteredString(String s, Graphics g, Rectangle r)*/
    public static void drawCenteredString(String s, Graphics g,
                                      Rectangle r, boolean underlined)
     {
     // The baseline is r.y plus half the free height plus the ascent; e.g. r.y=10, height 20,
     // ascent 12, descent 4 gives 10+2+16-4=24. A string wider than r starts left of r.x.
     FontMetrics fm=g.getFontMetrics();
     int stringsize= fm.stringWidth(s),
      stringheight=fm.getAscent()+fm.getDescent(),
      leftframe=r.x+(r.width-stringsize)/2,
      leftbaseline=r.y+((r.height-stringheight)/2+stringheight)
       -fm.getDescent();
     g.drawString(s,leftframe,leftbaseline);
     // The underline lies on the baseline itself and spans the measured string width.
     if(underlined)
      g.drawLine(leftframe, leftbaseline, leftframe+stringsize, leftbaseline);
     }

//-------------------------------------------------------------

/** Draws a left-justified string on Graphics object g inside Rectangle r. As
opposed to drawCenteredString, the string is aligned to the leftside of the Rectangle
(plus a small margin).
@see GraphicsUtil#drawLeftString(String s, Graphics g, Rectangle r, boolean underlined)*/
    public static void drawLeftString(String s, Graphics g,
                                      Rectangle r)
    {drawLeftString(s, g, r, false);}

/** Draws a left-justified string on Graphics object g inside Rectangle r. As
opposed to drawCenteredString, the string is aligned
to the leftside of the Rectangle(plus a small margin). It is optionally underlined.
@see GraphicsUtil#drawLeftString(String s, Graphics g, Rectangle r)*/
    public static void drawLeftString(String s, Graphics g,
                                      Rectangle r, boolean underlined)
     {
     FontMetrics fm=g.getFontMetrics();
     // The left edge sits MARGIN pixels inside r.x; the vertical placement is the same as in
     // drawCenteredString.
     int stringsize= fm.stringWidth(s),
      stringheight=fm.getAscent()+fm.getDescent(),
      leftframe=r.x+MARGIN,
      leftbaseline=r.y+((r.height-stringheight)/2+stringheight)
       -fm.getDescent();
     g.drawString(s,leftframe,leftbaseline);
     if(underlined)
      g.drawLine(leftframe, leftbaseline, leftframe+stringsize, leftbaseline);
     }

//-------------------------------------------------------------

/** Draws a right-justified string on Graphics object g inside Rectangle r. As
opposed to drawCenteredString,the string is aligned to the rightside of
 the Rectangle(plus a small margin).
@see GraphicsUtil#drawRightString(String s, Graphics g, Rectangle r, boolean underlined)*/
    public static void drawRightString(String s, Graphics g,
                                       Rectangle r)
    {drawRightString(s, g, r, false);}

/** Draws a right-justified string on Graphics object g inside Rectangle r. As
opposed to drawCenteredString,the string is aligned to the rightside of
 the Rectangle(plus a small margin). It is optionally underlined.
@see GraphicsUtil#drawRightString(String s, Graphics g, Rectangle r)*/
    public static void drawRightString(String s, Graphics g,
                                       Rectangle r, boolean underlined)
     {
     FontMetrics fm=g.getFontMetrics();
     // The string ends MARGIN pixels inside the right side of r; e.g. r.x=0, width 100, string 40
     // wide gives x=57. A string wider than r starts left of r.x.
     int stringsize= fm.stringWidth(s),
      stringheight=fm.getAscent()+fm.getDescent(),
      leftframe=r.x+r.width-fm.stringWidth(s)-MARGIN,
      leftbaseline=r.y+((r.height-stringheight)/2+stringheight)
       -fm.getDescent();
     g.drawString(s,leftframe,leftbaseline);
     if(underlined)
      g.drawLine(leftframe, leftbaseline, leftframe+stringsize, leftbaseline);
     }

//-------------------------------------------------------------

/** Draws a check mark within Rectangle r on Graphics g. The check
mark is 7pix from top to bottom.
@see GraphicsUtil#drawCheckMarkMirrored(Graphics g, Rectangle r)*/
    public static void drawCheckMark(Graphics g, Rectangle r)
     {
     // Offsets are fixed from r.x, so only the vertical position is centered. The widest row runs
     // from r.x+6 to r.x+12, so r must be at least 13 pixels wide. Rows run from y to y+6.
     g.setColor(Color.black);
     //Draw check
     int y=r.y+(r.height-7)/2, x=r.x+8;
     // Arguments are evaluated left to right, so both end points use the same y and the
     // post-increment only moves the next row down.
     g.drawLine(x,y,x+2,y++);
     g.drawLine(x,y,x+2,y++);
     g.drawLine(x,y,x+2,y++);
     x=r.x+6;
     g.drawLine(x,y,x+6,y++);
     x=r.x+7;
     g.drawLine(x,y,x+4,y++);
     x=r.x+8;
     g.drawLine(x,y,x+2,y++);
     x=r.x+9;
     g.drawLine(x,y,x,y);
     }

//-------------------------------------------------------------

/** Draws a check mark within Rectangle r on Graphics g. The check
mark is 7pix from top to bottom. The mark is flipped
vertically.
@see GraphicsUtil#drawCheckMark(Graphics g, Rectangle r)*/
    public static void drawCheckMarkMirrored(Graphics g, Rectangle r)
     {
     // These are the rows of drawCheckMark in reverse order, so the single-pixel tip is on top.
     g.setColor(Color.black);
     //Draw check
     int y=r.y+(r.height-7)/2, x=r.x+9;
     g.drawLine(x,y,x,y++);
     x=r.x+8;
     g.drawLine(x,y,x+2,y++);
     x=r.x+7;
     g.drawLine(x,y,x+4,y++);
     x=r.x+6;
     g.drawLine(x,y,x+6,y++);
     x=r.x+8;
     g.drawLine(x,y,x+2,y++);
     g.drawLine(x,y,x+2,y++);
     g.drawLine(x,y,x+2,y++);
     }

//-------------------------------------------------------------

/** Draws an I-beam shaped mark with notched top and bottom bars. The width equals the stringWidth("W").*/
    public static void drawZigzag(Graphics g, Rectangle r)
     {
     final int line=2;
     FontMetrics fm=g.getFontMetrics();
     // The width is rounded down to even so that half is exact; e.g. "W" 11 wide gives width 10,
     // half 5. The mark starts one width right of r.x and uses g's current colour.
     int widthO=fm.stringWidth("W"),
      width=widthO-widthO%2,
      half=width/2,
      height=fm.getHeight(),
      top=r.y+(r.height-height)/2,
      left=r.x+width;
     // The top bar dips line pixels down at its centre to meet the stem, which runs from top+line
     // to top+height-line.
     g.drawLine(left, top, left+half-line,top);
     g.drawLine(left+half-line,top,left+half,top+line);
     g.drawLine(left+half,top+line,left+half+line,top);
     g.drawLine(left+half+line,top,left+width,top);
     g.drawLine(left+half,top+line,left+half,top+height-line);
     //bottom bar
     top+=height;
     g.drawLine(left, top, left+half-line,top);
     g.drawLine(left+half-line,top,left+half,top-line);
     g.drawLine(left+half,top-line,left+half+line,top);
     g.drawLine(left+half+line,top,left+width,top);
     }

//-------------------------------------------------------------
    public static void drawLabel(Graphics g, String siglum, Color background,
                                 Color text)
     {
     // This draws at g's origin regardless of any rectangle, and the font and text colour stay set
     // on g afterwards. The background is string width by font height, and the baseline is ascent
     // plus leading.
     Font font=new Font("TimesRoman",Font.BOLD,14);
     g.setFont(font);
     g.setColor(background);
     g.fillRect(0,0,g.getFontMetrics(font).stringWidth(siglum),g.getFontMetrics(font).getHeight());
     g.setColor(text);
     g.drawString(siglum,0,g.getFontMetrics(font).getAscent()+g.getFontMetrics(font).getLeading());
     }

//-------------------------------------------------------------

/** For internal use in rotateImage90.*/
    private static void rotatePixels90(int srcPixels[], int srcWidth, int srcHeight)
     {
     // A separate buffer is needed because every pixel moves, and writing in place would overwrite
     // pixels not yet read. Source (x,y) goes to row srcWidth-1-x, column y of a result srcHeight
     // wide: a quarter turn counterclockwise, so the top-right pixel becomes top-left.
     int dstPixels[] = new int[srcWidth*srcHeight];
     for(int x=0;x<srcWidth;x++)
      for(int y=0;y<srcHeight;y++)
       dstPixels[(srcWidth-x-1)*srcHeight+y]=srcPixels[y*srcWidth+x];
     System.arraycopy(dstPixels, 0, srcPixels, 0, srcWidth*srcHeight);
     }

//-------------------------------------------------------------

/** For internal use in rotateImage180.*/
    private static void rotatePixels180(int srcPixels[], int srcWidth, int srcHeight)
     {
     // (x,y) goes to (srcWidth-1-x, srcHeight-1-y) with the same dimensions, so the row stride
     // stays srcWidth.
     int dstPixels[] = new int[srcWidth*srcHeight];
     for(int x=0;x<srcWidth;x++)
      for(int y=0;y<srcHeight;y++)
       dstPixels[(srcHeight-y-1)*srcWidth+(srcWidth-x-1)]=srcPixels[y*srcWidth+x];
     System.arraycopy(dstPixels, 0, srcPixels, 0, srcWidth*srcHeight);
     }

//-------------------------------------------------------------

/** For internal use in rotateImage270.*/
    private static void rotatePixels270(int srcPixels[], int srcWidth, int srcHeight)
     {
     // (x,y) goes to row x, column srcHeight-1-y of a result srcHeight wide: a quarter turn
     // clockwise, so the top-left pixel becomes top-right.
     int dstPixels[] = new int[srcWidth*srcHeight];
     for(int x=0;x<srcWidth;x++)
      for(int y=0;y<srcHeight;y++)
       dstPixels[x*srcHeight+(srcHeight-y-1)]=srcPixels[y*srcWidth+x];
     System.arraycopy(dstPixels, 0, srcPixels, 0, srcWidth*srcHeight);
     }

//-------------------------------------------------------------

    public static Image rotateImage180(Image image, Component component)
     {
     // The size is read through component, so it must already be known when this is called.
     int width=image.getWidth(component), height=image.getHeight(component),
      arraywidth=width, arrayheight=height;
     int pixels[]=new int[width*height];
     PixelGrabber pixelgrabber=new PixelGrabber(image, 0, 0, width, height,
      pixels, 0, width);
     try
      {
      // If the grab fails or is aborted, or the thread is interrupted, the source image is
      // returned unchanged.
      if(pixelgrabber.grabPixels()!=true)
       return image;
      // This polls every half second until a whole image or frame has been delivered.
      while((pixelgrabber.status()&(ImageObserver.ALLBITS|ImageObserver.FRAMEBITS))==0)
       {
       System.out.println("pgStatus = "+pixelgrabber.status());
       Thread.currentThread().sleep(500);
       }
      rotatePixels180(pixels,width,height);
      // For 180 degrees the dimensions do not change, so the scan width is still the source width.
      image=component.createImage(new MemoryImageSource(arraywidth,arrayheight,
       pixels,0,arraywidth));
      }
     catch(InterruptedException interruptedexception)
      {
      }
     return image;
     }

//-------------------------------------------------------------

    public static Image rotateImage270(Image image, Component component)
     {
     // For 270 degrees the result is height wide and width tall, and the scan length passed on
     // must be that new width.
     int width=image.getWidth(component), height=image.getHeight(component),
      arraywidth=height, arrayheight=width;
     int pixels[]=new int[width*height];
     PixelGrabber pixelgrabber=new PixelGrabber(image, 0, 0, width, height,
      pixels, 0, width);
     try
      {
      if(pixelgrabber.grabPixels()!=true)
       return image;
      while((pixelgrabber.status()&(ImageObserver.ALLBITS|ImageObserver.FRAMEBITS))==0)
       {
       System.out.println("pgStatus = "+pixelgrabber.status());
       Thread.currentThread().sleep(500);
       }
      rotatePixels270(pixels,width,height);
      image=component.createImage(new MemoryImageSource(arraywidth,arrayheight,
       pixels,0,arraywidth));
      }
     catch(InterruptedException interruptedexception)
      {
      }
     return image;
     }

//-------------------------------------------------------------

/** Rotates the image by 90 degrees; width and height are swapped.
@see GraphicsUtil#rotateImage(Image image, Component component, int rotation)*/
    public static Image rotateImage90(Image image, Component component)
     {
     // Width and height swap places, so the scan length given to MemoryImageSource is the source
     // height.
     int width=image.getWidth(component), height=image.getHeight(component),
      arraywidth=height, arrayheight=width;
     int pixels[]=new int[width*height];
     PixelGrabber pixelgrabber=new PixelGrabber(image, 0, 0, width, height,
      pixels, 0, width);
     try
      {
      if(pixelgrabber.grabPixels()!=true)
       return image;
      while((pixelgrabber.status()&(ImageObserver.ALLBITS|ImageObserver.FRAMEBITS))==0)
       {
       System.out.println("pgStatus = "+pixelgrabber.status());
       Thread.currentThread().sleep(500);
       }
      rotatePixels90(pixels,width,height);
      image=component.createImage(new MemoryImageSource(arraywidth,arrayheight,
       pixels,0,arraywidth));
      }
     catch(InterruptedException interruptedexception)
      {
      }
     return image;
     }

//-------------------------------------------------------------

    public static final int ROTATION_0=0, ROTATION_90=90,
     ROTATION_180=180, ROTATION_270=270;

    public static Image rotateImage(Image image, Component component, int rotation)
     {
     // Only these four exact values are accepted. 0 returns the same Image instance, and anything
     // else, such as 360 or -90, throws.
     switch(rotation)
      {
      case ROTATION_90: return rotateImage90(image, component);
      case ROTATION_180: return rotateImage180(image, component);
      case ROTATION_270: return rotateImage270(image, component);
      case ROTATION_0: return image;
      default: throw new IllegalArgumentException("rotation = "+rotation);
      }
     }

    }//GraphicsUtil class
