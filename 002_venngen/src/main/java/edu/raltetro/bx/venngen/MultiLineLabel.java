package edu.raltetro.bx.venngen;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

// A read-only, multi-line text label whose text can still be selected.
//
// The label only counts as focus-traversable while the mouse is over it
// (or while it already has focus).  mouseMoved() sets mouseHere, and
// mouseExited() clears it again after the pending events are handled.
// While focused, a visible border is drawn and the selection is shown.

public class MultiLineLabel extends JTextArea
{
  static final String rcsid = "$Revision: 1.2 $$Date: 2009/05/27 18:04:19 $";

  final static Insets line = new Insets (1, 1, 1, 1);
  final static Insets igap = new Insets (2, 2, 2, 2);
  /**
   * Background of a plain JPanel, used when no parent is given so the label blends into ordinary
   * panels.
   */
  final static Color defaultBackground = (new JPanel()).getBackground();
  final static Color foregroundColor = Color.black;
  final static Color thumbColor = new Color (0x99, 0x99, 0xCC);
  /**
   * Width cap applied when adjustSize gets a negative maxWidth.
   */
  final static int maxCanvasWidth = 9999;

  boolean mouseHere;

  public MultiLineLabel (String v)
  {
    this (v, null, null, null, false);
  }

  public MultiLineLabel (String v, Font ft)
  {
    this (v, ft, null, null, false);
  }

  public MultiLineLabel (String v, Font ft, Container parent, 
    Insets pad, boolean wrap)
  {
    super (v);
    mouseHere = false;

    if (ft == null) ft = UIManager.getFont ("Label.font");
    configure ((parent == null ? defaultBackground : parent.getBackground()),
      ft, pad, wrap, true); 

    setAlignmentY (alignY ());
    adjustSize (-1);
  }

  private void configure (Color background, Font ft, Insets pad, 
    boolean wrap, final boolean handleBorder)
  {
    setBackground (background);
    setForeground (foregroundColor);
    setFont (ft);
    setLineWrap (wrap);
    setWrapStyleWord (true);
    setEditable (false);

    if (pad == null) pad = igap;
    final Border focusBorder = Util.paddedBorder (pad, line, igap, thumbColor);
    // Same insets as focusBorder but drawn in the background colour. Toggling focus swaps only the
    // colour, and the insets used for sizing stay the same.
    final Border invisBorder = Util.paddedBorder (pad, line, igap, background);
    setBorder (invisBorder);

    addFocusListener (new FocusAdapter ()
      {
        public void focusGained (FocusEvent e) 
          { if (handleBorder) setBorder (focusBorder); 
            getCaret().setSelectionVisible (true);
          }
        public void focusLost (FocusEvent e)
          { setBorder (invisBorder); 
            SwingUtilities.invokeLater (new Runnable ()
	      { public void run () { getCaret().setSelectionVisible (false); } }
            );
          }
      }
    );

    addMouseMotionListener (new MouseMotionAdapter () 
      { public void mouseMoved (MouseEvent e) { mouseHere = true; }
      }
    );

    // Cleared only after pending events run, so events already queued behind the exit still see
    // the mouse as present.
    addMouseListener (new MouseAdapter ()
      { public void mouseExited (MouseEvent e) 
	  { SwingUtilities.invokeLater (new Runnable () 
	      { public void run () { mouseHere = false; } }
            );
	  }
      }
    );
  }

  // vertical alignment at the middle of the first line of text
  private float alignY ()
  {
    Insets pad = getInsets ();
    FontMetrics fontMetrics = getFontMetrics (getFont());
    int lineHeight = fontMetrics.getHeight ();
    int lineCount = getLineCount ();

    // Integer halving of lineHeight. With top 5, bottom 5, lineHeight 16 and 2 lines:
    // (5+8)/(5+5+32) = 13/42, about 0.31.
    return (float)(pad.top + lineHeight/2) 
         / (float)(pad.top + pad.bottom + lineCount*lineHeight);
  }

  // adjust the minimum and maximum size to be commensurate 
  // with the newly set text.  if maxWidth < 0, set a default
  // max width.

  void adjustSize (int maxWidth)
  {
    Insets pad = getInsets ();
    // A caller's maxWidth counts text only, so insets are added: 200 with left 5 and right 5 gives
    // 210. Height is fixed: 5 + 16*3 + 5 = 58 for 3 lines.
    if (maxWidth < 0) maxWidth = maxCanvasWidth;
    else maxWidth += pad.left + pad.right;

    int
      fontHeight = getFontMetrics (getFont()).getHeight(),
      lineCount = getLineCount (),
      minHeight = pad.top + fontHeight * lineCount + pad.bottom;

    setMinimumSize (new Dimension (0, minHeight));
    setMaximumSize (new Dimension (maxWidth, minHeight));
  }

  /**
   * Tab skips the label unless the mouse is over it or it already holds focus.
   */
  public boolean isFocusTraversable() 
  {
    return (mouseHere || hasFocus());
  }
}


// eof
