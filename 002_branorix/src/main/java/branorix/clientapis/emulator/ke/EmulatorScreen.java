package branorix.clientapis.emulator.ke;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

import branorix.util._Pt11;
import branorix.util._Pt45;

/**
 This class represents a 3270 terminal screen.
*/

public class EmulatorScreen implements _Pt3
{
	public Image image;

	private Component component;
	private boolean drawing=false;
	private boolean crossHatch;
	protected _Pt43 model;

	private Color normalColor = Color.green;
	private Color protectedColor = Color.cyan;
	private Color intenseColor = Color.red;
	private Color intenseProtectedColor = Color.white;
	private Color backgroundColor = Color.black;
	private Color lightGrayColor = Color.lightGray;
	private Color indicatorColor = Color.gray;
	private Color textColor = Color.black;
	private Font font;

	// Center each character in its own cell unless the font is fixed-width
	// and the model does not require it.
	private boolean centerChars=true;
	private int charWidth;
	private int charHeight;
	private int leading;
	private int descent;
	private int ascent;
	private int pixelWidth;
	private int pixelHeight;
	private int lastCellCount;
	private boolean repaintAll=false;

  private _Pt45 positionArea;
  private _Pt45 connectionArea;
  private _Pt45 rulerArea;
  private _Pt45 sessionArea;
  private _Pt45 numericArea;
  private _Pt45 insertArea;
  private _Pt45 messageArea;

	private _Pt34 listener;
	private _Pt1 insertCaret;
	private _Pt1 overtypeCaret;
	private _Pt1 hiddenCaret;
	private _Pt1 activeCaret;
	private _Pt52 inputState;// keyboard state
	private String statusText;
	private Vector highlights;

	private PendingUpdates pending=new PendingUpdates();

	private final static String INSERT_LABEL = "Insert";
	private final static String NUMERIC_LABEL = "Numeric";
	private final static String OVERTYPE_LABEL = "OverType";
	private final static String SYSTEM_MESSAGE = "< X SYSTEM >";
	private final static String DSERR_MESSAGE = "< X DSERR >";
	private final static String DISC_MESSAGE = "< X DISC >";
	private final static String LABEL_3270 = "3270";
	private final static String EMPTY_LABEL = "";
	private final static String SUSPENDED_LABEL = "SUSP";
	private final static char[] BLANK={' '};

	private Color[] palette={
		Color.black,      new Color(0, 128, 255),Color.red,           Color.pink,	  // 0 1 2 3
		Color.green,      Color.cyan,            Color.yellow,        Color.white,	  // 4 5 6 7
		Color.black,      new Color(0, 64, 255), Color.orange,        Color.magenta, // 8 9 A B
		Color.green.brighter(),Color.cyan.brighter(),Color.gray,Color.white // C D E F
	};

	/**
	 Construct a screen with given model.
	 @param model the terminal emulation model
	 */

	public EmulatorScreen(_Pt43 model, Component component,
		Font font, boolean drawing)
	{
		this.component = component;
		this.model = model;
		this.highlights = new Vector();
		this.inputState=new _Pt52(this);
		
		this.overtypeCaret = new _Pt1(inputState);
		this.insertCaret = new _Pt1(inputState);
		this.hiddenCaret = new _Pt1(inputState);
		this.activeCaret = overtypeCaret;
		insertCaret._6(3);
		overtypeCaret._6(0);
		hiddenCaret._6(4);
		this.drawing = drawing;
		this.image = null;

    this.positionArea=new _Pt45(3);
    this.connectionArea=new _Pt45(3);
    this.rulerArea=new _Pt45(3);
    this.sessionArea=new _Pt45(3);
    this.numericArea=new _Pt45(3);
    this.insertArea=new _Pt45(3);
    this.messageArea=new _Pt45(3);

    this.positionArea._661(indicatorColor);
    this.connectionArea._661(indicatorColor);
    this.rulerArea._661(indicatorColor);
    this.sessionArea._661(indicatorColor);
    this.numericArea._661(indicatorColor);
    this.insertArea._661(indicatorColor);
    this.messageArea._661(indicatorColor);

		statusText=DISC_MESSAGE;

		this.font=font;
		setCursorVisible(false);
		recalculateMetrics();
		model._500(this);
	}

	/**
	 Creates a buffer to draw on.
	 */

	private Image createBuffer(int pixelWidth, int pixelHeight)
	{
		return component.createImage(pixelWidth, pixelHeight);
	}

	/**
	 Resizes the buffer to be same as pixel dimensions.
	 */

	public synchronized void resizeImage()
	{
		image = createBuffer(pixelWidth, pixelHeight);

		if(image != null)
		{
			if(model._657() > model._549())
				repaintAll = true;

			repaintAll(true);
		}
	}

	/**
	 Sets the font used for text.
	 @param font the new font
	 */

	public void setFont(Font font)
	{
		if(!this.font.equals(font))
		{
			this.font=font;
			recalculateMetrics();
		}
	}

	/**
	 Switches on or off drawing of status lines.
	 @param drawing true if status lines are to be drawn
	 */

	public void setDrawing(boolean drawing)
	{
		this.drawing = drawing;
		recalculateMetrics();
	}

	/**
	 Gets the flag that determines if status lines are drawn.
	 @return true if status lines are drawn
	 */

	public boolean isDrawing()
	{
		return drawing;
	}

	/**
	 Sets the listener.
	 */

	public void setListener(_Pt34 l)
	{
		listener = l;
	}

	/**
	 Change the normal color.
	 @param aColor the new normal color
	 */

	public void setNormalColor(Color aColor)
	{
		normalColor = aColor;
		repaintAll(true);
	}

	/**
	 Change the protected color.
	 @param aColor the new protected color
	 */

	public void setProtectedColor(Color aColor)
	{
		protectedColor = aColor;
		repaintAll(true);
	}

	/**
	 Change the intense color.
	 @param aColor the new intense color
	 */

	public void setIntenseColor(Color aColor)
	{
		intenseColor = aColor;
		repaintAll(true);
	}

	/**
	 Change the intense protected color.
	 @param aColor the new intense protected color
	 */

	public void setIntenseProtectedColor(Color aColor)
	{
		intenseProtectedColor = aColor;
		repaintAll(true);
	}

	/**
	 Change the background color.
	 */

	public void setBackgroundColor(Color aColor)
	{
		backgroundColor = aColor;

		if(model._657() > model._549())
		{
			repaintAll = true;
		}

		repaintAll(true);
	}

	/**
	 Change the caret color.
	 */

	public void setCaretColor(Color aColor)
	{
		overtypeCaret._3(aColor);
		insertCaret._3(aColor);
		hiddenCaret._3(aColor);
		repaintAll(true);
	}

	/**
	 Changes the color of indicator areas (position, session, insert,
	 numeric and ruler).
	 */

	public void setIndicatorColor(Color aColor)
	{
		indicatorColor = aColor;

		positionArea._661(indicatorColor);
		connectionArea._661(indicatorColor);
		rulerArea._661(indicatorColor);
		sessionArea._661(indicatorColor);
		numericArea._661(indicatorColor);
		insertArea._661(indicatorColor);
		messageArea._661(indicatorColor);
		repaintAll(true);
	}

	/**
	 Changes the color of text in indicator areas (position, session, insert,
	 numeric and ruler).
	 */

	public void setTextColor(Color aColor)
	{
		textColor = aColor;
		repaintAll(true);
	}

	/**
	 Gets the color of indicator areas (position, session, insert, numeric and
	 ruler).
	 */

	public Color getIndicatorColor()
	{
		return indicatorColor;
	}

	/**
	 Gets the color of text in indicator areas (position, session, insert,
	 numeric and ruler).
	 */

	public Color getTextColor()
	{
		return textColor;
	}

	private void drawNumeric()
	{
		if(!drawing)return;
		Graphics graphic = image.getGraphics();
		numericArea._665(graphic);

		_Pt54 f =
			model._653()._389(model._586());

		if(f._731() && !f._736())
		{
			graphic.setFont(font);
			graphic.setColor(textColor);
			_Pt11._69(NUMERIC_LABEL, graphic, numericArea._662());
		}

		graphic.dispose();
	}

	private void drawSession()
	{
		if(!drawing)return;
		Graphics graphic = image.getGraphics();

		String sessionName;
		sessionArea._665(graphic);

		if(model._569())
		{
			switch(model._652())
			{
			case 0:
				sessionName=LABEL_3270;
				break;
			case 1:
				sessionName=EMPTY_LABEL;
				break;
			case 2:
				sessionName=SUSPENDED_LABEL;
				break;
			default:
				sessionName="ERR";
			}

			graphic.setFont(font);
			graphic.setColor(textColor);
			_Pt11._69(sessionName, graphic, sessionArea._662());
		}

		graphic.dispose();
	}

	private void drawInsert()
	{
		if(!drawing)return;
		Graphics graphic = image.getGraphics();
		insertArea._665(graphic);

		if(model._569()
			&& (model._652()==0
			|| model._652()==2))
		{
			graphic.setFont(font);
			graphic.setColor(textColor);
			_Pt11._69(model._594() ? INSERT_LABEL : OVERTYPE_LABEL,
				graphic, insertArea._662());
		}

		graphic.dispose();
	}

	private void drawMessage()
	{
		if(!drawing) return;
		Graphics graphic=image.getGraphics();
		messageArea._665(graphic);
		graphic.setFont(font);
		graphic.setColor(textColor);

		String message=model._632();

		if(message != null)
		{
			_Pt11._69(message, graphic, messageArea._662());
		}

		graphic.dispose();
	}

	/**
	 Returns the position of the cursor, for display purposes. Formats as
	 row/column; used by drawPosition().
	*/

	protected String positionString()
	{
		short row, col;
		int absolute = model._586();

		row = (short)(absolute/model._567());

		col = (short)(absolute%
			model._567());
		return new StringBuffer(
			Integer.toString(1001+row).substring(1)
		)
		.append("/").append(
			Integer.toString(1001+col).substring(1)
		).toString();
	}

	private void drawPosition()
	{
		if(!drawing) return;
		Graphics graphic=image.getGraphics();

		positionArea._665(graphic);
		String position=positionString();

		if(position != null)
		{
			graphic.setFont(font);
			graphic.setColor(textColor);
			_Pt11._69(
				position, graphic, positionArea._662());
		}

		graphic.dispose();
	}

	private void drawConnection()
	{
		if(!drawing)return;

		Graphics graphic=image.getGraphics();
		connectionArea._665(graphic);

		if(model._647())
		{
			graphic.setFont(font);
			graphic.setColor(textColor);
			_Pt11._69(statusText, graphic, connectionArea._662());
		}

		graphic.dispose();
		drawCrossHatch();
	}

	/**
	 Returns the pixel width of the screen.
	 @return the pixel width
	 */

	public int getPixelWidth()
	{
		return pixelWidth;
	}

	/**
	 Returns the pixel height of the screen.
	 @return the pixel height
	 */

	public int getPixelHeight()
	{
		return pixelHeight;
	}

	/**
	 Calculate the width in pixels of a character in the current font.
	 @return the character width
	 */

	public int getCharWidth()
	{
		return charWidth;
	}

	/**
	 Returns the height in pixels of a character in the current font.
	 @return the character height
	 */

	public int getCharHeight()
	{
		return charHeight;
	}

	/**
	 Returns the pixel dimensions for a character grid of a
	 given size in the given font.<br><br>

	 @param f the requested font
	 @param drawing the flag that indicates whether status lines are to be drawn
	 @param rows the requested number of rows
	 @param cols the requested number of columns
	*/

	public static Dimension sizeFor(Font f, boolean drawing, int rows, int cols)
	{
		Toolkit tk=Toolkit.getDefaultToolkit();
		FontMetrics fm=tk.getFontMetrics(f);
		int w=fm.charWidth('W');
		int h=fm.getHeight();
		int pixelWidth=w*cols;
		int pixelHeight=h*rows;

		if(drawing)
			pixelHeight+=h+6;

		return new Dimension(pixelWidth, pixelHeight);
	}

	/**
	 Recalculates character metrics and resizes the image.
	*/

	public void recalculateMetrics()
	{
		FontMetrics fm=component.getFontMetrics(font);

		if(fm.charWidth('W') != fm.charWidth(' ')
			|| model._615())
		{
			centerChars=true;
		}
		else
		{
			centerChars=false;
		}

		charWidth=fm.charWidth('W');
		charHeight=fm.getHeight();
		leading=fm.getLeading();
		descent=fm.getDescent();
		ascent=fm.getAscent();
		pixelWidth=charWidth*model._628();
		pixelHeight=charHeight*model._605();

		if(drawing)
		{
			int offset=pixelHeight;
			int positionHeight=charHeight+6;
			pixelHeight+=positionHeight;
			int c0=charWidth*0;
			int c1=charWidth*8;
			int c2=charWidth*22;
			int c3=charWidth*(model._628()-34);
			int c4=charWidth*(model._628()-29);
			int c5=charWidth*(model._628()-19);
			int c6=charWidth*(model._628()-10);
			int c7=charWidth*model._628();
			positionArea.setBounds(c0, offset, c1-c0, positionHeight);
			connectionArea.setBounds(c1, offset, c2-c1, positionHeight);
			rulerArea.setBounds(c2, offset, c3-c2, positionHeight);
			sessionArea.setBounds(c3, offset, c4-c3, positionHeight);
			messageArea.setBounds(c4, offset, c5-c4, positionHeight);
			numericArea.setBounds(c5, offset, c6-c5, positionHeight);
			insertArea.setBounds(c6, offset, c7-c6, positionHeight);
		}
		else
		{
			positionArea.setSize(0, 0);
			rulerArea.setSize(0, 0);
		}

		resizeImage();
		repaintAll(true);
	}

	/**
	 Ring the bell.
	 */

	public void beep()
	{
		beepQuietly();
	}

	private void beepQuietly()
	{
		try
		{
			Toolkit.getDefaultToolkit().beep();
		}
		catch(Exception e)
		{
			// Do nothing.
		}
	}

	private void drawRuler()
	{
		if(drawing == false)return;

    rulerArea._661(indicatorColor);
		Graphics graphic=image.getGraphics();
		rulerArea._665(graphic);
		graphic.dispose();
	}

	public void notifyListener(boolean immediateRequest)
	{
		if(listener != null)
			listener._392(immediateRequest);
	}

	public void setCursorVisible(boolean visible)
	{
		activeCaret = visible
			? (model._594() 
			? insertCaret : overtypeCaret ) : hiddenCaret;

		if(image != null)
		{
			repaintAll(true);
		}
	}

	private void paintSegment(_Pt54 f)
	{
		if(f._725())
		{
			paintRange(f, (short)0, model._549());
		}
		else
		{
			paintRange(f, f._716(),
				(short)(f._737()+1));
		}
	}

	private void paintRange(_Pt54 f, 
		short start, short length)
	{
		if(!model._615())
		{
			paintPlain(f, start, length);
		}
		else if(f._728())
		{
			paintRangeMixed(f, start, length);
		}
		else if(f._727()==248)
		{
			paintProtectedRange(f, start, length);
		}
		else
		{
			paintPlain(f, start, length);
		}
	}

	private void paintCharCell(char[] chrs,
		short startPos, int column, int row,
		Color left, Color right, Color foreground,
		boolean underline)
	{
		int effectiveCol=column;

		if(chrs[startPos]=='\0')
		{
			chrs=BLANK;
			startPos=0;
		}

		int pixelX=effectiveCol*charWidth;
		int pixelY=(row+1)*charHeight-descent;
		int actualY=row*charHeight;
		Graphics graphic=image.getGraphics();
		graphic.setColor(left);
		graphic.fillRect(pixelX, actualY, charWidth, charHeight);
		graphic.setColor(right);
		graphic.fillRect(pixelX+charWidth,
			actualY, charWidth, charHeight);
		graphic.setColor(foreground);
		graphic.setFont(font);
		FontMetrics fm=graphic.getFontMetrics();
		graphic.drawChars(chrs, startPos, 1,
			pixelX+(2*charWidth-fm.charWidth(chrs[startPos]))/2, pixelY);
		if(underline)
			graphic.drawLine(pixelX,
				pixelY, pixelX+charWidth+charWidth, pixelY);
		graphic.dispose();
	}

	private void paintText(char[] stringData,
		int length, int column, int row,
		Color backgroundColor, Color text, boolean underline)
	{
		int effectiveCol=column;
		int pixelX=effectiveCol*charWidth;
		int pixelY=(row+1)*charHeight-descent;
		int actualY=row*charHeight;
		Graphics graphic=image.getGraphics();
		graphic.setColor(backgroundColor);
		graphic.fillRect(pixelX, actualY, length*charWidth, charHeight);
		graphic.setColor(text);
		graphic.setFont(font);

		if(centerChars)
		{
			FontMetrics fm=graphic.getFontMetrics();

			for(int i=0;i<length;++i)
			{
				graphic.drawChars(stringData, i, 1,
					pixelX+(charWidth-fm.charWidth(stringData[i]))/2+charWidth*i, pixelY);
			}
		}
		else
		{
			graphic.drawChars(stringData, 0, length, pixelX, pixelY);
		}

		if(underline)
			graphic.drawLine(pixelX,
				pixelY, pixelX+length*charWidth, pixelY);

		graphic.dispose();
	}

	protected Color selectColor(_Pt54 f,
		short position, Color select, Color noSelect)
	{
		if(f._723(position))
			return select;
		return noSelect;
	}

	private Color highlightColor(_Pt54 f, short position)
	{
		for(int i=highlights.size()-1;i>=0;i--)
		{
			_Pt56 h=
				(_Pt56)highlights.elementAt(i);

			if(h._740(position))
				return h._742();
		}

		return backgroundColor;
	}

	/**
	 Change one of the colors in the palette.
	 */

	public void setPaletteColor(int index, Color aColor)
	{
		if(index<0 || index>15 || aColor==null)
			throw new IllegalArgumentException();

		palette[index]=aColor;
		repaintAll(true);
	}

	/**
	 Get one of the colors in the palette.
	 */

	public Color getPaletteColor(int index)
	{
		if(index<0 || index>15)
			throw new IllegalArgumentException();

		return palette[index];
	}

	protected Color chooseColor(_Pt54 f,
		short pos, Color select, Color noSelect)
	{
		Color aColor;

		if(f._705())
		{
			if(f._723(pos))
			{
				aColor=select;
			}
			else
			{
				aColor=noSelect;
			}
		}
		else if(f._723(pos))
		{
			aColor=noSelect;
		}
		else if(f._738(pos))
		{
			if(model._569())
			{
				inputState._700();
			}

			if(inputState._702())
			{
				aColor=select;
			}
			else
			{
				aColor=noSelect;
			}
		}
		else
		{
			aColor=select;
		}

		return aColor;
	}

	private Color cellColor(_Pt54 f, short pos)
	{
		Color color;
		char[] palette=model._631();

		if(palette[pos]!='\0')
			color=this.palette[palette[pos]&0xF];
		else if(!f._725()
			&& palette[f._716()]!='\0')
			color=this.palette[palette[f._716()]&0xF];
		else if(f._736())
			color=f._732()
				?intenseProtectedColor:protectedColor;
		else if(f._732())
			color=intenseColor;
		else
			color=normalColor;
		return color;
	}

	private void drawCursorBox(_Pt54 f, Color color)
	{
		int pos=f._716();
		int col=pos%model._567();
		int row=pos/model._567();
		int effectiveCol=col;
		Graphics graphic=image.getGraphics();
		int x=effectiveCol*charWidth;
		int y=row*charHeight;
		graphic.setColor(color);
		graphic.drawRect(x+1, y+1, charWidth-3, charHeight-3);
		graphic.dispose();
	}

	protected Color cursorOutlineColor()
	{
		return null;
	}

	protected void drawCell()
	{
		short position=model._586();
		_Pt54 f=
			model._653()._389(position);
		char[] data={model._518()[position]};

		if(data[0]=='\0' || position==f._716())
			data[0]=' ';

		Color color=cellColor(f, position);
		Color pointer=highlightColor(f, position);

		Color foreground=activeCaret._9(color, pointer,
			f._723(position));

		Color background=activeCaret._4(color, pointer,
			f._723(position));

		Color left=selectColor(f, position, background, foreground);
		Color right=chooseColor(f, position, background, foreground);
		boolean bold=false;

		if(model._615())
		{
			short cursorPosition;

			Color laterColor;

			int cursorType=model._484(position);
			int secondType=0;
			laterColor=left;

			if(cursorType==1)
			{
				cursorPosition=position;
				bold=true;

				if(highlights.size()>0)
				{
					short laterPosition=(short)((position+1)%
						model._549());
					pointer=highlightColor(f, laterPosition);
					laterColor=selectColor(f, laterPosition,
						background, activeCaret._9(color, pointer,
						f._723(laterPosition)));
				}
			}
			else if(cursorType==2)
			{
				cursorPosition=(short)((position+model._549()-1)%
					model._549());
			}
			else
			{
				cursorPosition=-1;
			}

			if(cursorPosition!=-1)
			{
				paintCharCell(model._518(),
					cursorPosition, cursorPosition%model._567(),
					cursorPosition/model._567(), left,
					laterColor, right, f._715(
					cursorPosition));
			}
			else
			{
				if(cursorType==4)
					data[0]='<';
				else if(cursorType==5)
					data[0]='>';

				paintText(data, 1, position%model._567(),
					position/model._567(), left, right,
					f._715(position));
			}
		}
		else
		{
			paintText(data, 1, position%model._567(),
				position/model._567(), left, right,
				f._715(position));
		}

		Graphics graphic=image.getGraphics();
		Rectangle r=
			new Rectangle((
				position%model._567())*charWidth,
				(position/model._567())*charHeight,
				charWidth, charHeight);

		activeCaret._2(graphic, r, bold);
		graphic.dispose();
		drawNumeric();
	}

	private void paintFields()
	{
		_Pt33 fieldList=model._653();

		if(!fieldList._383())
		{
			for(_Pt54 f=
				fieldList._390()._713();
				!f._725();f=f._713())
			{
				paintSegment(f);
			}
		}
		else
		{
			paintSegment(fieldList._390());
		}

		drawCell();
	}

	private void repaintAllNow()
	{
		synchronized(model._554())
		{
			if(repaintAll)
			{
				repaintAll=false;
				Graphics graphic=image.getGraphics();
				graphic.setColor(backgroundColor);
				graphic.fillRect(0, 0,
					pixelWidth, pixelHeight-rulerArea.getSize().height);
				graphic.dispose();
			}

			paintFields();
			drawPosition();
			drawInsert();
			drawSession();
			drawNumeric();
			drawConnection();
			drawMessage();
			drawRuler();
			drawCrossHatch();
		}
	}

	public short cellAt(int x, int y)
	{
		short position;

		if(x>=0 && y>=0
			&& x<pixelWidth
			&& y<pixelHeight-positionArea.height)
		{
			int row=y/charHeight;
			int column=x/charWidth;
			int effectiveCol=column;
			position=(short)(row*model._567()+effectiveCol);
		}
		else
		{
			position=-1;
		}

		return position;
	}

	public void _16(_Pt7 caretEvent)
	{
		if(activeCaret!=hiddenCaret)
		{
			activeCaret=model._594()
				?insertCaret:overtypeCaret;
		}

		repaintAll(true);
	}

	public void _18(_Pt7 statusEvent)
	{
		if(statusEvent._34()==3)
		{
			statusText=SYSTEM_MESSAGE;
			inputState._701();
			repaintAll(true);
		}
		else if(statusEvent._34()==0)
		{
			statusText=DISC_MESSAGE;
			inputState._699();
			repaintAll(true);
		}
	}

	public void _12(_Pt7 event)
	{
		statusText=DSERR_MESSAGE;
		beepQuietly();
		this.repaintAll(true);
	}

	public void _17(_Pt7 event)
	{
		if(!drawing) return;
		repaintAll(true);
	}

	public void _14(_Pt7 keyEvent)
	{
		if(!keyEvent._28())
		{
			statusText=SYSTEM_MESSAGE;
			repaintAll(true);
		}
	}

	public void _15(_Pt7 event)
	{
		if(lastCellCount > model._549())
			repaintAll=true;

			lastCellCount=model._549();

		if(((_Pt43)event.getSource())
			._656())
		{
			beepQuietly();
		}

		repaintAll(true);
	}

	public void _13(_Pt7 event)
	{
		statusText=SYSTEM_MESSAGE;
		enqueue(event);
	}

	/**
	 Clean up, release allocated resources and remove yourself as a
	 _Pt34 from central class.
	*/

	public void release()
	{
		if(inputState!=null)
		{
			inputState._699();
			inputState=null;
		}

		image=null;

		if(model!=null)
		{
			model._641(this);
			model=null;
		}
	}

	/**
	 Get the overtype caret.
	 @return the overtype caret
	 */

	public _Pt1 getOvertypeCaret()
	{
		return overtypeCaret;
	}

	/**
	 Get the insert caret.
	 @return the insert caret
	 */

	public _Pt1 getInsertCaret()
	{
		return insertCaret;
	}

	/**
	 Add a very temporary highlight on the screen.
	 @param highlight the highlight to add
	 */

	public void addHighlight(_Pt56 highlight)
	{
		highlights.addElement(highlight);
		repaintAll(true);
	}

	/**
	 Remove a temporary highlight on the screen.
	 @param highlight the highlight to remove
	 */

	public void removeHighlight(_Pt56 highlight)
	{
		highlights.removeElement(highlight);
		repaintAll(true);
	}

	/**
	 Remove all highlights.
	 */

	public void clearHighlights()
	{
		highlights.removeAllElements();
		repaintAll(true);
	}

	/**
	 Set all colors to monochrome: white (or black) on black (or white).
	 @param inverted true for black on white, false for white on black
	 */

	public void setMonochrome(boolean inverted)
	{
		Color oldBackground=backgroundColor;
		Color background=Color.black;
		Color foreground=Color.white;

		if(inverted)
		{
			Color aColor=background;
			background=foreground;
			foreground=aColor;
		}

		backgroundColor=background;
		normalColor=foreground;
		protectedColor=foreground;
		intenseProtectedColor=foreground;
		intenseColor=foreground;
		insertCaret._3(foreground);
		overtypeCaret._3(foreground);
		hiddenCaret._3(foreground);

		for(int i=0;i<16;i++)
		{
			if(palette[i].equals(oldBackground))
				palette[i]=background;
			else
				palette[i]=foreground;
		}

		setIndicatorColor(background);
		setTextColor(foreground);
	}

	private void drawCrossHatch()
	{
		if(crossHatch)
		{
			Graphics graphic=image.getGraphics();
			if((backgroundColor.getRed()+backgroundColor.getGreen()+backgroundColor.getBlue())>381)
				graphic.setColor(Color.darkGray);
			else
				graphic.setColor(Color.lightGray);

			int squareSize=Math.max(pixelWidth, pixelHeight);

			for(int i=0;i<squareSize;i+=5)
			{
				graphic.drawLine(i, 0, squareSize,
					squareSize-i);
				graphic.drawLine(0, i, squareSize-i,
					squareSize);
			}

			graphic.dispose();
		}
	}

	/**
	 Requests drawing of cross-hatching or not drawing of cross-hatching.
	 @param crossHatch
	 true to request cross-hatching,
	 false to request not cross-hatching
	 */

	public void setCrossHatch(boolean crossHatch)
	{
		this.crossHatch=crossHatch;
	}

	public void lockInput()
	{
		inputState._701();
	}

	public void unlockInput()
	{
		inputState._699();
	}

	private void paintRangeMixed(_Pt54 f, 
		short start, short length)
	{
		short dbStart=model._618(start);
		boolean isFirstByte;

		if(dbStart==-1)
			isFirstByte=false;
		else
			isFirstByte=true;

		char[] data=model._518();
		short spanStart=start;
		short pos1;
		short spanLength=0;
		boolean skipNext=false;

		for(short i=0; i<length; ++i)
		{
			pos1=(short)((start+i)%model._549());

			if(skipNext)
			{
				skipNext=false;
				continue;
			}

			Color foreground=cellColor(f, pos1);
			Color pointer=highlightColor(f, pos1);
			Color color=chooseColor(f,
				pos1, foreground, pointer);
			Color backgroundColor=
				selectColor(f, pos1, foreground, pointer);

			// shift-out: double-byte data follows
			if(data[pos1]=='\u000e')
			{
				paintPlain(f, spanStart, spanLength);
				paintText(BLANK,
					1, pos1%model._567(),
					pos1/model._567(), backgroundColor,
					color, f._715(pos1));
				isFirstByte=true;
				dbStart=pos1;
			}
			// shift-in: back to single-byte data
			else if(data[pos1]=='\u000f')
			{
				spanStart=(short)((pos1+1)%
					model._549());
				spanLength=0;
				paintText(BLANK,
					1, pos1%model._567(),
					pos1/model._567(), backgroundColor,
					color, f._715(pos1));
				isFirstByte=false;
			}
			else if(isFirstByte)
			{
				short newPos;

				Color right=backgroundColor;

				if(dbStart%2!=pos1%2)
				{
					newPos=pos1;

					if(highlights.size()>0)
					{
						short laterPosition=(short)((pos1+1)%
							model._549());
						right=selectColor(f, laterPosition,
							foreground, highlightColor(f,
							laterPosition));
					}
				}
				else
				{
					newPos=(short)((pos1+model._549()-1)%
						model._549());

					if(highlights.size()>0)
					{
						short effectivePos=newPos;
						backgroundColor=selectColor(f,
							effectivePos, foreground,
							highlightColor(f, effectivePos));
					}
				}

				paintCharCell(data, newPos, newPos%model._567(),
					newPos/model._567(), backgroundColor,
					right, color, f._715(newPos));
				skipNext=true;
			}
			else
			{
				++spanLength;
			}
		}

		if(spanLength>0)
		{
			paintPlain(f, spanStart, spanLength);
		}
	}

	private void paintPlain(_Pt54 f, 
		short start, short length)
	{
		char[] dataArray=new char[model._567()];
		char[] data=model._518();
		int stringLen=0;

		if(length==0)
			return;

		Color chosenLeft=cellColor(f, start);
		Color chosenPointer=highlightColor(f, start);
		Color left=chooseColor(f,
			start, chosenLeft, chosenPointer);
		Color pointer=
			selectColor(f, start, chosenLeft, chosenPointer);
		boolean underline=f._715(start);

		if(f._716()==start || data[start]=='\0')
			dataArray[stringLen++]=' ';
		else
			dataArray[stringLen++]=data[start];

		short span=start;

		for(short i=1;i<length;++i)
		{
			short pos1=(short)((start+i)%
				model._549());
			Color right=cellColor(f, (short)pos1);
			Color aColor=highlightColor(f, (short)pos1);
			Color centerColor=chooseColor(f,
				(short)(pos1), right, aColor);
			Color background=selectColor(f,
				pos1, right, aColor);
			boolean index=f._715(pos1);

			if(centerColor != left
				|| background != pointer
				|| index != underline
				|| pos1%model._567()==0)
			{
				paintText(dataArray, stringLen, span%model._567(),
					span/model._567(), pointer, left, underline);
				left=centerColor;
				pointer=background;
				underline=index;
				stringLen=0;
				span=(short)pos1;
			}

			if(data[pos1]=='\0')
				dataArray[stringLen++]=' ';
			else
				dataArray[stringLen++]=data[pos1];
		}

		paintText(dataArray, stringLen, span%model._567(),
			span/model._567(), pointer, left, underline);

		Color outlineColor;

		if((outlineColor=cursorOutlineColor())!=null)
			drawCursorBox(f, outlineColor);
	}

	private void paintProtectedRange(_Pt54 f, 
		short start, short length)
	{
		short cursor=f._716();
		paintPlain(f, cursor, (short)1); 

		short dbStart, newPos;

		char[] data=model._518();

		boolean skipNext=false;

		for(short i=0;i<length;++i)
		{
			dbStart=(short)((start+i)%model._549());

			if(dbStart==cursor)
			{
				continue;
			}

			if(skipNext)
			{
				skipNext=false;
				continue;
			}

			Color foreground=cellColor(f, dbStart);
			Color pointer=highlightColor(f, dbStart);
			Color color=chooseColor(f,
				dbStart, foreground, pointer);
			Color aColor=selectColor(f,
				dbStart, foreground, pointer);

			Color right=aColor;

			if(cursor%2!=dbStart%2)
			{
				newPos=dbStart;

				if(highlights.size()>0)
				{
					short laterPosition=(short)((dbStart+1)%
						model._549());
					right=selectColor(f, laterPosition,
						foreground, highlightColor(f,
						laterPosition));
				}
			}
			else
			{
				newPos=(short)((dbStart+model._549()-1)%
					model._549());

				if(highlights.size()>0)
				{
					short effectivePos=newPos;
					aColor=selectColor(f,
						effectivePos, foreground,
						highlightColor(f, effectivePos));
				}
			}

			paintCharCell(data, newPos, newPos%model._567(),
				newPos/model._567(), aColor,
				right, color, f._715(newPos));
			skipNext=true;
		}
	}

	/**
	 Paints the pending updates: the whole screen or a range of cells.
	 */

	public void _400()
	{
		boolean redrawAll;
		boolean sayHello;
		short start=0;
		short length=0;

		synchronized(pending)
		{
			redrawAll=pending.needsFullRedraw();
			sayHello=pending.hasRange();

			if(redrawAll)
			{
				pending.clear();
			}
			else if(sayHello)
			{
				start=pending.getStart();
				length=pending.getCount();
				pending.clear();
			}
		}

		if(redrawAll)
		{
			repaintAllNow();
			return;
		}
		if(sayHello)
		{
			repaintRange(start, length);
		}
  }

	private void repaintRange(short start, short length)
	{
		synchronized(model._554())
		{
			_Pt54 f=model._653()._389(
				start);
			short pos1;
			short dbStart=0;
			short dbLength=start;

			for(int i=0;i<length;++i)
			{
				pos1=(short)((start+i)%
					model._549());

				if(f._733(pos1))
				{
					++dbStart;
				}
				else
				{
					paintRange(f, dbLength, dbStart);
					f=f._713();

					if(f._725())
					{
						f=f._713();
					}

					dbLength=pos1;
					dbStart=1;
				}
			}

			if(dbStart>0)
			{
				paintRange(f, dbLength, dbStart);
			}

			drawCell();
			drawPosition();
			drawCrossHatch();
		}
	}

	/**
	 Requests a complete repaint, or discards the pending updates.
	 @param requestFullScreenRedraw true to request a complete repaint,
	 false to discard pending updates
	 */

	public void repaintAll(boolean requestFullScreenRedraw)
	{
		if(requestFullScreenRedraw)
		{
			pending.markFullRedraw();
			notifyListener(false);
		}
		else
		{
			pending.clear();
		}
	}

	private void enqueue(_Pt7 e)
	{
		pending.add(e);
		notifyListener(false);
	}

	private class PendingUpdates
	{
		private final EmulatorScreen screen;
		private boolean fullRedraw;
		private short start;
		private short count;

		public PendingUpdates()
		{
			screen=EmulatorScreen.this;
			fullRedraw=true;
			start=-1;
			count=0;
		}

		public boolean needsFullRedraw()
		{
			return fullRedraw;
		}

		public synchronized void clear()
		{
			fullRedraw = false;
			start = -1;
			count=0;
		}

		public synchronized void markFullRedraw()
		{
			fullRedraw = true;
		}

		public synchronized void add(_Pt7 event)
		{
			if(!fullRedraw)
			{
				short eventStart=event._32();
				short eventCount=event._37();

				if(eventStart==-1)
				{
					fullRedraw = true;
				}
				else if(count==0)
				{
					start=eventStart;
					count=eventCount;
				}
				else if(start!=eventStart || eventCount!=count)
				{
					if(eventCount==1
						&& eventCount==count
						&& 0==(eventStart-start)%screen
							.model._567())
					{
						// Single cell in the same column as the pending one:
						// it is not in the pending range.
						fullRedraw = true;
					}
					else if(start+count==eventStart)
					{
						count+=event._37();
					}
					else if(eventStart+eventCount==start)
					{
						count+=event._37();
						start=eventStart;
					}
					else
					{
						fullRedraw = true;
					}
				}
			}
		}

		public boolean hasRange()
		{
			if(count<=0)
			{
				return false;
			}
			else
			{
				return true;
			}
		}

		public short getStart()
		{
			return start;
		}

		public short getCount()
		{
			return count;
		}
	}
}
