/*
 * Static helpers for a Swing program: string slicing, word wrapping and padding, locale number
 * formatting and parsing, small integer arithmetic, colour parsing and printing, border and icon
 * building, and cursor and dialog handling. The static initializer builds five 9×9 icons from
 * in-memory pixel arrays when the class loads. showError and showMessage run text through
 * wrapAtWords, then show it in a MultiLineLabel inside a modal dialog owned by currentFrame.
 * setBusy(true) and the setBusy(false) inside showError share that same frame to switch the wait
 * cursor on and off. about() builds its text from the package's manifest attributes.
 */
package edu.raltetro.bx.venngen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.text.NumberFormat;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

final class Util {
  static final String rcsid = "$Revision: 1.4 $$Date: 2009/05/29 22:12:51 $";

  // Package info:
  static final Package pkg = Util.class.getPackage();
  /**
   * These are null when the jar manifest lacks the entries. about() then reads version and vendor
   * as empty.
   */
  static final String title = pkg.getImplementationTitle();
  static final String version = pkg.getImplementationVersion();
  static final String vendor = pkg.getImplementationVendor();

  // Cursor stuff:
  static final Cursor waitCursor =
    Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
  /**
   * Both cursors are shared instances from Cursor.getPredefinedCursor, so setBusy only swaps
   * references and never creates a cursor.
   */
  static final Cursor arrowCursor =
    Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

  /**
   * Each arrow and axes icon is final and is assigned exactly once in the static initializer
   * below.
   */
  static final ImageIcon leftArrow;
  static final ImageIcon rightArrow;
  static final ImageIcon upArrow;
  static final ImageIcon downArrow;
  static final ImageIcon axes;

  // Standard strings:
  static final String EOL = "\n";

  // Misc. constants:
  static final int messageCols = 100;  // Columns in long messages.

  // Standard formats:
  private static final NumberFormat nf = NumberFormat.getNumberInstance();

  //
  // The currently active frame; parent of dialogs and target of cursor changes.
  static JFrame currentFrame = null;


  //
  // Static init:
  static {
    // Initializing image:
    {
      // The panel is created only to obtain a Toolkit for createImage.
      JPanel panel = new JPanel();
      Toolkit toolkit = panel.getToolkit();
      final int black = Color.black.getRGB();
      // Zero has alpha 0, so these pixels are fully transparent, while black.getRGB() is opaque.
      final int empty = 0;

      // Every pixel array below holds w*h = 81 entries, stored row by row, matching the scan width
      // w passed to MemoryImageSource.
      int w = 9;
      int h = 9;
      Image image;

      //
      // Left arrow:
      {
        int[] pixels = new int[]
          { empty, empty, empty, empty, empty, black, black, black, empty,
            empty, empty, empty, empty, black, black, black, empty, empty,
            empty, empty, empty, black, black, black, empty, empty, empty,
            empty, empty, black, black, black, empty, empty, empty, empty,
            empty, black, black, black, empty, empty, empty, empty, empty,
            empty, empty, black, black, black, empty, empty, empty, empty,
            empty, empty, empty, black, black, black, empty, empty, empty,
            empty, empty, empty, empty, black, black, black, empty, empty,
            empty, empty, empty, empty, empty, black, black, black, empty };
        image = toolkit.createImage(new MemoryImageSource(w, h, pixels, 0, w));
        leftArrow = new ImageIcon(image, "arrow pointing left");
      }
      //
      // Right arrow:
      {
        int[] pixels = new int[]
          { empty, black, black, black, empty, empty, empty, empty, empty,
            empty, empty, black, black, black, empty, empty, empty, empty,
            empty, empty, empty, black, black, black, empty, empty, empty,
            empty, empty, empty, empty, black, black, black, empty, empty,
            empty, empty, empty, empty, empty, black, black, black, empty,
            empty, empty, empty, empty, black, black, black, empty, empty,
            empty, empty, empty, black, black, black, empty, empty, empty,
            empty, empty, black, black, black, empty, empty, empty, empty,
            empty, black, black, black, empty, empty, empty, empty, empty };
        image = toolkit.createImage(new MemoryImageSource(w, h, pixels, 0, w));
        rightArrow = new ImageIcon(image, "arrow pointing right");
      }

      //
      // Up arrow:
      {
        int[] pixels = new int[]
          { empty, empty, empty, empty, empty, empty, empty, empty, empty,
            empty, empty, empty, empty, black, empty, empty, empty, empty,
            empty, empty, empty, black, black, black, empty, empty, empty,
            empty, empty, black, black, black, black, black, empty, empty,
            empty, black, black, black, empty, black, black, black, empty,
            black, black, black, empty, empty, empty, black, black, black,
            black, black, empty, empty, empty, empty, empty, black, black,
            black, empty, empty, empty, empty, empty, empty, empty, black,
            empty, empty, empty, empty, empty, empty, empty, empty, empty };
        image = toolkit.createImage(new MemoryImageSource(w, h, pixels, 0, w));
        upArrow = new ImageIcon(image, "arrow pointing up");
      }

      //
      // Down arrow:
      {
        int[] pixels = new int[]
          { empty, empty, empty, empty, empty, empty, empty, empty, empty,
            black, empty, empty, empty, empty, empty, empty, empty, black,
            black, black, empty, empty, empty, empty, empty, black, black,
            black, black, black, empty, empty, empty, black, black, black,
            empty, black, black, black, empty, black, black, black, empty,
            empty, empty, black, black, black, black, black, empty, empty,
            empty, empty, empty, black, black, black, empty, empty, empty,
            empty, empty, empty, empty, black, empty, empty, empty, empty,
            empty, empty, empty, empty, empty, empty, empty, empty, empty };
        image = toolkit.createImage(new MemoryImageSource(w, h, pixels, 0, w));
        downArrow = new ImageIcon(image, "arrow pointing down");
      }

      //
      // Axes:
      {
        int[] pixels = new int[]
          { empty, empty, empty, empty, empty, empty, empty, black, empty,
            empty, black, black, black, black, black, black, black, black,
            empty, black, empty, empty, empty, empty, empty, black, empty,
            empty, black, empty, empty, empty, empty, empty, empty, empty,
            empty, black, empty, empty, empty, empty, empty, empty, empty,
            empty, black, empty, empty, empty, empty, empty, empty, empty,
            empty, black, empty, empty, empty, empty, empty, empty, empty,
            black, black, black, empty, empty, empty, empty, empty, empty,
            empty, black, empty, empty, empty, empty, empty, empty, empty };
        image = toolkit.createImage(new MemoryImageSource(w, h, pixels, 0, w));
        axes = new ImageIcon(image, "axis conventions");
      }
    }
  }


  /**
   * A string of only spaces is not empty here, because no trimming is done.
   */
  static boolean isEmpty(String str) {
    return (str == null || str.equals(""));
  }

  /**
   * n must lie between 0 and str.length(); outside that range substring throws
   * StringIndexOutOfBoundsException.
   */
  static String drop(String str, int n) { return str.substring(n); }
  static String take(String str, int n) { return str.substring(0, n); }

  /**
   * Scans backward from index from, which must be below str.length(), and returns the highest
   * index at or below from whose char is in chars, or -1 if there is none. A negative from returns
   * -1 at once.
   */
  static int lastIndexOfAny(String str, String chars, int from) {
    int i = from;
    int result = -1;

    while (i >= 0) {
      if (chars.indexOf(str.charAt(i)) >= 0) {
        result = i;
        // Setting i to 0, followed by the decrement, drives i to -1 and ends the loop at the first
        // match found.
        i = 0;
      }
      i--;
    }
    return result;
  }

  /**
   * Removes every occurrence of ch. For example, stripChar(',', "1,234") gives "1234".
   */
  static String stripChar(char ch, String str) {
    StringBuffer result = new StringBuffer(str.length() + 1);
    for (int i = 0, m = str.length();  i < m;  i++) {
      char c = str.charAt(i);
      if (c != ch) result.append(c);
    }
    return result.toString();
  }

  static boolean isAZ(char c) {
    return (c >= 'A' && c <= 'Z');
  }
  /**
   * Newline, CR and form-feed are returned as their own tokens, so the line breaks already in text
   * are kept. Only runs between them are wrapped. Example with linelen 10: "hello world again"
   * splits at the space at index 5, giving "hello" + eol. The rest, "world again", splits at its
   * index 5 again, and the output is "hello", "world", "again" joined by eol.
   */
  static String wrapAtWords(String text, int linelen, String eol) {
    final String whitespace = "\n\r\f";
    final String horizontal = " \t";
    final String punctuation = "`~!@#$%^&*()-_=+\\|[]{};:'\",.<>/?";

    StringTokenizer st = new StringTokenizer(text, whitespace, true);

    StringBuffer buf = new StringBuffer(text.length());

    /*
      Maximum width set to LINELEN.

      The text is split into lines at the characters in WHITESPACE, which
      are passed through unchanged.

      A line of length <= LINELEN is left as is.

      Otherwise, we attempt to split the line at the rightmost character in
      HORIZONTAL within the first LINELEN+1 characters; a space there is
      dropped.

      If there are no such characters, we attempt to split immediately after
      the rightmost character in PUNCTUATION.

      If there are no such characters, then we split the line at a point
      LINELEN characters from the beginning of the line.

      This is repeated until the remaining fragment is <= LINELEN.
    */
    while (st.hasMoreTokens()) {
      String word = st.nextToken();
      // Because the delimiters come back as one-char tokens, this test is true only for a
      // line-break token; a text run contains none of those chars.
      if (whitespace.indexOf(word) >= 0) {
        // We have an EOL.  Pass it through to output.

        buf.append(word);

      }
      else {
        while (word.length() > linelen) {

          // Prefer to split at whitespace:
          int split = lastIndexOfAny(word, horizontal, linelen);
          // A split at index 0, or one that would leave an all-blank piece, is rejected so each
          // emitted piece has visible text.
          if (split <= 0 || take(word, split).trim().equals("")) {
            // Try punctuation:
            split = lastIndexOfAny(word, punctuation, linelen - 1);
          }
          if (split <= 0 || take(word, split).trim().equals("")) {
            // No help from above.  Just slice word at the line length.
            split = linelen;
          }

          // Moves a punctuation split point one char right so the mark stays on the current line.
          // Example, linelen 5, "abc,defgh": the comma is at index 3, split becomes 4, and "abc,"
          // is emitted with "defgh" left over.
          if (split < linelen && punctuation.indexOf(word.charAt(split)) >= 0)
            split++;

          buf.append(take(word, split) + eol);

          // A single space at the split point is dropped. A tab at the split point is kept at the
          // start of the next piece.
          word = drop(word,
                      word.charAt(split) == ' ' ? split + 1 : split);
        }

        buf.append(word);
      }
    }

    return buf.toString();
  }

  /**
   * A zero or negative n gives "". The max keeps the buffer capacity from going negative.
   */
  static String blank(int n) {
    StringBuffer b = new StringBuffer(Math.max(n, 0) + 1);
    while (n-- > 0) b.append(' ');
    return b.toString();
  }

  /**
   * A negative width right-aligns and a positive width left-aligns. format("ab", -5) gives "
   * ab". Text longer than the width is returned whole, with no padding.
   */
  static String format(String text, int width) {
    String sp = blank(Math.abs(width) - text.length());
    return (width < 0 ? sp + text : text + sp);
  }

  /**
   * Right-aligns the locale-formatted number. In a locale that groups with commas, format(12345,
   * 8) gives "  12,345", because the grouped text is 6 chars.
   */
  static String format(int i, int w) {
    String s = format(i);
    String sp = blank(w - s.length());
    return sp + s;
  }

  static String format(double i, int w) {
    String s = format(i);
    String sp = blank(w - s.length());
    return sp + s;
  }

  static String format(int i) { return nf.format(i); }
  static String format(double i) { return nf.format(i); }

  /**
   * Commas are stripped after trimming, so "1,234.5" parses as 1234.5. Input that fails both
   * parsers gives NaN rather than an exception. A null str throws NullPointerException at trim.
   */
  static double parseFloat(String str) {
    str = stripChar(',', str.trim());
    try { return Double.parseDouble(str); }
    catch (NumberFormatException e1) {
      try { return Integer.parseInt(str); }
      catch (NumberFormatException e2) { return Double.NaN; }
    }
  }

  /**
   * Rounds through float, so values beyond int range saturate. Halves round toward positive
   * infinity: round(2.5) is 3 and round(-2.5) is -2.
   */
  static int round(double x) { return Math.round((float) x); }

  /**
   * Floor division. div(-7, 2) is -4, whereas -7/2 is -3. With b equal to 0, the double quotient
   * is infinite or NaN, and the cast yields Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
   */
  static int div(int a, int b) { return (int) Math.floor(((double)a) / b); }
  /**
   * Computed in double and truncated. pow(2, 10) is 1024, pow(2, -1) truncates 0.5 to 0, and
   * results above int range saturate at Integer.MAX_VALUE.
   */
  static int pow(int x, int n) { return (int) Math.pow(x, n); }

  /**
   * When lo > hi, the range is taken as [hi, lo]. clamp(10, 15, 0) gives 10 and clamp(10, -3, 0)
   * gives 0.
   */
  static int clamp(int lo, int val, int hi) {
    if (lo <= hi) {
      return (val < lo ? lo : val > hi ? hi : val);
    }
    else {
      return (val > lo ? lo : val < hi ? hi : val);
    }
  }

  /**
   * Each pair is a closed interval given in either order, so touching ends count. overlaps(5, 1,
   * 5, 9) is true because 1 <= 9 and 5 >= 5.
   */
  static boolean overlaps(int x1, int x2, int y1, int y2) {
    return (Math.min(x1, x2) <= Math.max(y1, y2) &&
            Math.max(x1, x2) >= Math.min(y1, y2));
  }

  /**
   * Each failure case (wrong field count, a non-integer, a value outside 0-255) throws the same
   * message. Fields are not trimmed, so "0, 0, 255" fails parsing.
   */
  static Color makeColor(String cl)
    throws BadInputException
  {
    final String badclr =
      "A color specification must consist of 3 comma-separated"+EOL+
      "integers, each in the range 0-255 (e.g. \"0,0,255\").";

    Color result;
    StringTokenizer clt = new StringTokenizer(cl, ",");

    if (clt.countTokens() != 3) throw new BadInputException(badclr);

    try {
      int red = Integer.parseInt(clt.nextToken());
      int grn = Integer.parseInt(clt.nextToken());
      int blu = Integer.parseInt(clt.nextToken());
      // clamp returns its value unchanged only when 0 <= value <= 255, so these equality tests are
      // range checks.
      if (clamp(0, red, 255) == red &&
          clamp(0, grn, 255) == grn &&
          clamp(0, blu, 255) == blu) {
        result = new Color(red, grn, blu);
      }
      else {
        throw new BadInputException(badclr);
      }
    }
    catch (NumberFormatException e) {
      throw new BadInputException(badclr);
    }

    return result;
  }

  /**
   * Produces the "r,g,b" form that makeColor accepts. Alpha is dropped, so the round trip gives an
   * opaque colour.
   */
  static String colorTriplet(Color colr) {
    return (colr.getRed() + "," +
            colr.getGreen() + "," +
            colr.getBlue());
  }

  /**
   * Fills width*height pixels with the colour's ARGB value, alpha included, laid out row by row
   * with scan width width.
   */
  static ImageIcon makeColorSwatch(Toolkit toolkit, Color color,
                                   int width, int height)
  {
    int rgb = color.getRGB();
    int npix = width*height;
    int[] pixels = new int[npix];
    for (int i = 0;  i < npix;  i++) pixels[i] = rgb;
    ImageProducer ip = new MemoryImageSource(width, height, pixels, 0, width);
    return new ImageIcon(toolkit.createImage(ip), "color swatch");
  }

  static Border marginBorder(Insets margin) {
    // The Insets fields are passed in the top, left, bottom, right order that createEmptyBorder
    // expects.
    return BorderFactory.createEmptyBorder(margin.top, margin.left,
                                           margin.bottom, margin.right);
  }

  /**
   * Layers from outside in: the outer margin, then a matte line whose per-side thickness is taken
   * from thickness, then the inner margin. Null margins become zero; thickness must not be null.
   */
  static Border paddedBorder(Insets outerMargin,
                             Insets thickness, 
                             Insets innerMargin,
                             Color color)
  {
    MatteBorder line;

    if (outerMargin == null) outerMargin = new Insets(0, 0, 0, 0);
    if (innerMargin == null) innerMargin = new Insets(0, 0, 0, 0);
    line = BorderFactory.createMatteBorder(thickness.top, thickness.left,
                                             thickness.bottom, thickness.right,
                                             color);
    return BorderFactory.createCompoundBorder(marginBorder(outerMargin),
                                              (BorderFactory.
                                               createCompoundBorder
                                               (line,
                                                marginBorder(innerMargin))));
  }

  static void adjustChildren(Container parent, float hAlign, float vAlign) {
    Component[] children = parent.getComponents();
    int nChildren = parent.getComponentCount();
    for (int i = 0;  i < nChildren;  i++) {
      try {
        // Children that are plain AWT components fail this cast and are skipped.
        JComponent child = (JComponent)children[i];
        child.setAlignmentX(hAlign);
        child.setAlignmentY(vAlign);
      }
      catch (ClassCastException ignore) {
      }
    }
  }

  static void paintImmediately(JComponent j) {
    // Repaints the whole component synchronously instead of queueing a repaint. A null component
    // is ignored.
    if (j != null) j.paintImmediately(0, 0, j.getWidth(), j.getHeight());
  }

  static void sleep(int millis) {
    // An interrupt ends the sleep early. The exception is swallowed, and Thread.sleep has already
    // cleared the thread's interrupt flag.
    try { Thread.sleep(millis); }
    catch (InterruptedException ignore) {}
  }

  static void setBusy(boolean isBusy) {
    if (isBusy) {
      if (currentFrame != null)
        currentFrame.setCursor(waitCursor);
    }
    else {
      // Restoring the arrow is deferred until events already queued on the event thread have run.
      // The frame is read when the Runnable runs, not when setBusy is called.
      SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if (currentFrame != null)
              currentFrame.setCursor(arrowCursor);
          }
        });
    }
  }

  static void showError(String msg) {
    // The message is wrapped to messageCols columns and always ends with a newline before it is
    // handed to MultiLineLabel.
    msg = wrapAtWords(msg, messageCols, "\n");
    if (!msg.endsWith("\n")) msg += "\n";
    JOptionPane.showMessageDialog(currentFrame,
                                  new MultiLineLabel(msg),
                                  "Error",
                                  JOptionPane.ERROR_MESSAGE);
    // The modal dialog blocks until it is dismissed, so the cursor reset is queued only after the
    // user closes the error.
    setBusy(false);
  }

  static void showMessage(String msg, String title) {
    msg = wrapAtWords(msg, messageCols, "\n");
    if (!msg.endsWith("\n")) msg += "\n";
    JOptionPane.showMessageDialog(currentFrame,
                                  new MultiLineLabel(msg),
                                  title,
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  static void err(String msg) {
    System.err.println(title + ": " + msg);
    System.err.flush();
  }

  /**
   * The last space- or '$'-separated token of the version becomes year; for "1.2 $X$" that is X.
   * The vendor is split on backslash, CR and LF. Its first trimmed part is the author, and each
   * later part is listed indented under Organization.
   */
  static String about() {
    StringBuffer buf = new StringBuffer();
    StringTokenizer st;
    String year = "";
    String author = "";

    st = new StringTokenizer(version == null ? "" : version, " $");
    while (st.hasMoreTokens()) year = st.nextToken();

    st = new StringTokenizer(vendor == null ? "" : vendor, "\\\n\r");
    if (st.hasMoreTokens()) author = st.nextToken().trim();

    buf.append("Program Name:  " + title + "\n" +
               "Version:  " + version + "\n" +
               "Author:  " + author + "\n" +
               "Organization:" + "\n");

    while (st.hasMoreTokens()) buf.append("    " + st.nextToken().trim() + "\n");

    buf.append("\n" + "Copyright " + year + "\n");

    return buf.toString();
  }
}
