package edu.raltetro.bx.orthofig;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.font.LineMetrics;
import java.awt.image.MemoryImageSource;
import java.text.NumberFormat;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 *  Random odds and ends.  (A big ol' collection of static methods... the
 *  stuff that seems too trivial to have objects for).  "Util" is the
 *  conventional name for a collection of utility functions such as this.
 */
final class Util
{
    static final String rcsid = "$Revision: 1.2 $$Date: 2011/09/26 14:36:25 $";

    private static final NumberFormat nf = NumberFormat.getNumberInstance();

    /**
     *  Null-safe equality checking.
     */
    static boolean equals (Object x, Object y)
    {
	// Two nulls are equal and a null x with a non-null y is unequal; otherwise x's own equals()
	// decides.
	if (x == null)
	    return (y == null);
	else
	    return x.equals (y);
    }

    /**
     *  Sleep without having to put try-catch all over the place.
     *  @param nms  Number of milliseconds to sleep.
     */
    static void sleep (int nms)
    {
	// An interrupt ends the sleep early and is swallowed, leaving the interrupted status cleared,
	// so callers cannot tell a short sleep from a full one.
	try {
	    Thread.sleep (nms);
	} catch (InterruptedException e) {
	}
    }

    /**
     *  Repaint a JComponent, either immediately or by scheduling a
     *  repaint.
     */
    static void repaint (JComponent component, boolean immediate)
    {
	if (component != null) {
	    // paintImmediately paints before returning, while repaint() only queues a request. A null
	    // component is ignored.
	    if (immediate)
		component.paintImmediately (0, 0,
					    component.getWidth(),
					    component.getHeight());
	    else
		component.repaint();
	}
    }

    /**
     *  Compute the number of set bits (e.g. the cardinality) of a BitSet.
     */
    static int countSetBits (BitSet set)
    {
        int i;
	int sum = 0;

        // length() is one past the highest set bit, so no set bit lies beyond it. The result
        // matches BitSet.cardinality(), and an empty set gives 0.
        for (i = 0; i < set.length(); ++i)
            if (set.get (i))
		++sum;
	return sum;
    }

    /**
     *  Compute maximum key length of a Map.
     */
    static int maxKeyWidth (Map map)
    {
	Iterator iter;
	String key;
	int maxWidth;

	// Keys are measured by their toString() length; an empty map gives 0.
	maxWidth = 0;
	for (iter = map.keySet().iterator(); iter.hasNext(); ) {
	    key = iter.next().toString();
	    maxWidth = Math.max (maxWidth, key.length());
	}
	return maxWidth;
    }

    /**
     *  Test whether a String is null or empty.
     *  @param s  String to be tested.
     *  @return   true if s is null or empty, false otherwise.
     */
    static boolean isEmpty (String s)
    {
	// A string of blanks does not count as empty.
	return ((s == null) || (s.equals ("")));
    }

    /**
     *  Drop n characters from the front of a string, Haskell style.
     *  @param s  Input string.
     *  @param n  Number of characters to drop.
     *  @return   s less its first n characters.
     *  @see take(String,int)
     */
    static String drop (String s, int n)
    {
	// This throws StringIndexOutOfBoundsException when n is negative or exceeds s.length();
	// drop(s, s.length()) gives "".
	return s.substring (n);
    }

    /**
     *  Take n characters from the front of a string, Haskell style.
     *  @param s  Input string.
     *  @param n  Number of characters to take.
     *  @return   The first n characters of s.
     *  @see drop(String,int)
     */
    static String take (String s, int n)
    {
	// The same bounds as drop() apply; take(s, 0) gives "".
	return s.substring (0, n);
    }

    static String firstWord (String s)
    {
	// For an empty or all-whitespace string there is no token, so "" is returned.
	StringTokenizer st = new StringTokenizer (s);
	String token = "";

	if (st.hasMoreTokens())
	    token = st.nextToken();
	return token;
    }

    /**
     *  Convert first character of string to upper case.
     */
    static String toCap (String s)
    {
	// s must be non-empty, since charAt(0) throws on "". Only the first character changes.
	return new StringBuffer().append (Character.toUpperCase (s.charAt (0)))
				 .append (drop (s, 1))
				 .toString();
    }

    /**
     *  Remove comment part (starting with '#') from a string.  A '#'
     *  inside a quoted string does not start a comment.
     */
    static String trimComment (String s)
    {
	char c;
	int i, isQuoting;

	if (s == null)
	    return null;

	// isQuoting flips at every double quote, escaped or not, so a '#' starts a comment only after
	// an even number of quotes.
	isQuoting = 0;
	for (i = 0; i < s.length(); ++i) {
	    c = s.charAt (i);
	    if (c == '#' && isQuoting == 0)
		break;
	    if (c == '"')
		isQuoting = (isQuoting == 0) ? 1 : 0;
	}
	// i is the index of the comment '#' or s.length() if there is none; blanks before the '#' are
	// kept, so a "x#y" # z becomes a "x#y" followed by a blank.
	return Util.take (s, i);
    }

    /**
     *  Remove the enclosing quotes from a trimmed string, unescaping any
     *  escaped embedded quotes.
     *  @param s  Input string to be processed.
     *  @return   The trimmed input string, with enclosing quotes removed.
     *  @exception BadInputException
     *      Thrown if embedded quotes are not escaped.
     *  @see stripChar(char,String)
     */
    static String unquote (String s)
    throws BadInputException
    {
	StringBuffer sb;
	char c;
	int i, l;

	if (s == null)
	    return null;

	// Trimming first lets enclosing quotes be found despite surrounding blanks.
	s = s.trim();
	l = s.length();
	// l > 1 keeps a lone " from counting as both the opening and the closing quote.
	if (l > 1 && s.charAt (0) == '"' && s.charAt (l - 1) == '"') {
	    sb = new StringBuffer (l);
	    for (i = 1; i < l - 1; ++i) {
		c = s.charAt (i);
		// Every embedded quote needs a backslash right before it. At i == 1 the preceding
		// character is the opening quote, so a quote directly after it is always rejected.
		if (c == '"' && s.charAt (i - 1) != '\\')
		    throw new BadInputException ("Embedded quotes must be " +
					       "escaped:  " + s);
		// drop the backslash that escapes an embedded quote.
		if (c == '\\' && s.charAt (i + 1) == '"' && i != l - 2)
		    continue;
		// A backslash reaches here unchanged when no quote follows it, or when it sits just before
		// the closing quote (i == l - 2). Example: "a\"b" in quotes yields a"b.
		sb.append (c);
	    }
	    // Trimmed again, so blanks just inside the quotes are dropped.
	    s = sb.toString().trim();
	}
	else if (s.indexOf ('"') >= 0)
	    Log.warn ("Unquoted string contains quotes:  " + s);
	// A string without enclosing quotes comes back trimmed but otherwise unchanged, even when it
	// holds quotes.
	return s;
    }

    /**
     *  Strip out a single character from a string.
     *  @param  c  The character to strip out.
     *  @param  s  Input string to be processed.
     *  @return    The input string, with the indicated character
     *             removed.  If the input is null, null is output.
     */
    static String stripChar (char c, String s)
    {
	int i;
	StringBuffer sb;
	char cc;

	if (s == null)
	    return s;

	sb = new StringBuffer (s.length() + 1);
	for (i = 0; i < s.length(); ++i) {
	    cc = s.charAt (i);
	    if (cc != c)
		sb.append (cc);
	}
	return sb.toString();
    }

    /**
     *  Substitute three spaces for each tab in input string.
     */
    static String replaceTabs (String s)
    {
	int i;
	char c;
	// Each tab becomes exactly three blanks regardless of column, so "a\tb" gives "a   b".
	StringBuffer sb = new StringBuffer (s.length() + 1);

	for (i = 0; i < s.length(); ++i) {
	    c = s.charAt (i);
	    if (c == '\t')
		padBuffer (sb, Config.tabSpaces);
	    else
		sb.append (c);
	}
	return sb.toString();
    }

    /**
     *  Split a string into lines by placing a line-termination string
     *  after every nLine characters (but not at the very end).
     *  @param text   Input string.
     *  @param nLine  Maximum characters per line.
     *  @return       Formatted string of the desired style.
     */
    static String wrapLines (String text, int nLine, String terminator)
    {
	int i, l, n;

	l = text.length();
	// nLine must be positive; 0 makes l / nLine throw ArithmeticException.
	StringBuffer sb = new StringBuffer (l + l / nLine + 1);
	for (i = n = 0; i < l; ++i) {
	    sb.append (text.charAt (i));
	    // The i < l - 1 test suppresses the terminator after the last character. With nLine 3 and
	    // "\n", "abcdef" gives "abc\ndef" and "abcdefg" gives "abc\ndef\ng".
	    if (++n >= nLine && i < l - 1) {
		sb.append (terminator);
		n = 0;	// next line.
	    }
	}
	return sb.toString();
    }

    /**
     *  Word-wrap a string; appropriate for ordinary text.  (An
     *  alternative to wrapLines(String,int,String)).)
     *  @param  text        Input string to be formatted.
     *  @param  wrapAtChar  Column where text should be wrapped.
     *  @param  terminator  String to be inserted at end of line
     *             (e.g. "\r").
     *  @return  The input string, broken into lines no longer than
     *           wrapAtChar, each one terminated with terminator.  (If
     *           a single token is longer than this, it will be split
     *           on a punctuation mark or whitespace character near the
     *           end of the desired output line).
     *  @see wrapLines(String,int,String)
     */
    static String wrapAtWords (String text,
			       int wrapAtChar,
			       String terminator)
    {
	StringBuffer sb;
	String breaks = "\n\r\f";      // control chars meaning new line.
	String spaces = " \t";         // whitespace.
	String delims = "`~!@#$%^&*()-_=+\\|[]{};:'\",.<>/?";
	int i;
	StringTokenizer st;
	String token;

	st = new StringTokenizer (text, breaks, true); // retain all tokens.
	sb = new StringBuffer (text.length());
	// Each break character comes back as its own one-char token, so existing breaks are copied
	// through unchanged and each stretch between them is wrapped on its own.
	while (st.hasMoreTokens()) {
	    token = st.nextToken();

	    // Don't alter line breaks.
	    if (breaks.indexOf (token) >= 0) {
		sb.append (token);
		continue;
	    }

	    // While the text is too long, attempt to break on
	    // punctuation or white space.
	    for (; token.length() > wrapAtChar; token = drop (token, i)) {

		// Find a breakpoint.
		if ((i = lastIndexOfAny (token, spaces, wrapAtChar))
			 <= 0 ||
			 take (token, i).trim().equals (""))
		    i = lastIndexOfAny (token, delims, wrapAtChar - 1);

		// No good substring; forcibly break the token.
		if (i <= 0 || take (token, i).trim().equals (""))
		    i = wrapAtChar;
		else if (i < wrapAtChar && delims.indexOf (token.charAt (i))
			 >= 0)
		    ++i;  // put punctuation on current line.

		// Here i is a space index (that space is left off this line), one past a punctuation mark,
		// or wrapAtChar for a forced break, so no line exceeds wrapAtChar. wrapAtChar must be at
		// least 1 so each pass shortens the token. Example: "hello world foo" at 8 gives "hello",
		// "world", "foo" joined by the terminator. Only a single ' ' is skipped after a break; a
		// tab stays at the start of the next line.
		sb.append (take (token, i) + terminator);

		// Skip whitespace at start of next line.
		if (token.charAt (i) == ' ')
		    ++i;
	    }
	    // The remainder, never longer than wrapAtChar, gets no terminator; terminators are only
	    // added at breaks this method makes.
	    sb.append (token);
	}
	return sb.toString();
    }

    /**
     *  Repeat a character a desired number of times.
     *  @param  c       Character to repeat.
     *  @param  nchars  Desired number of repetitions of c.
     *  @return  Sequence of nchars copies of c (as a String).
     */
    static String repeatChar (char c, int nchars)
    {
	// Math.max keeps the capacity legal for a negative count, and the loop then appends nothing,
	// so the result is "". format() relies on this.
	StringBuffer sb = new StringBuffer (Math.max (nchars, 0) + 1);
	while (nchars-- > 0)
	    sb.append (c);
	return sb.toString();
    }

    /**
     *  Return a string consisting of the desired number of spaces.
     *  @param nspaces  Desired number of spaces.
     *  @return         String consisting of nspaces blanks.
     */
    static String blank (int nspaces)
    {
	return repeatChar (' ', nspaces);
    }

    /**
     *  Append some "white padding" to a StringBuffer.
     *  @param  sb       Buffer to be manipulated.
     *  @param  nchars   Number of blanks to add.
     */
    static void padBuffer (StringBuffer sb, int nchars)
    {
	while (nchars-- > 0)
	    sb.append (' ');
    }

    /** Does the string consist only of digits and commas?
     *  @param  s  String to test.
     *  @return  true if s contains nothing but digits and commas,
     *           false otherwise.
     */
    static boolean isInteger (String s)
    {
	// Digits and commas are the delimiters, so any other character forms a token. "1,234" and ""
	// give true; "-5", "1.5" and " 7" give false.
	return ((new StringTokenizer (s, "0123456789,")).countTokens()
		== 0);
    }

    /** Evaluate a string as a Boolean value.  (A superset of Java's
     *  automatic conversion from string to Boolean values).
     *  @param s
     *   A string to be interpreted as a boolean value.  The following
     *   strings are recognized, case-insensitively, for true:
     *   "true", "yes", "on", "t", "y", "1", "+".
     *  @return
     *   true for the strings listed above, false otherwise (including
     *   false if s == null).
     */
    static boolean grokBoolean (String s)
    {
	String ss;

	if (s == null)
	    return false;

	// toLowerCase makes matching case-insensitive. Surrounding blanks are not trimmed, so " yes"
	// is false.
	ss = s.toLowerCase();
	return (ss.equals ("true")   || ss.equals ("yes") ||
		ss.equals ("on")     || ss.equals ("t")	||
		ss.equals ("y")	     || ss.equals ("1")	||
		ss.equals ("+"));
    }

    /**
     *  Convert a user-entered "red, green, blue" string into a Color object.
     */
    static Color makeColor (String s)
    throws BadInputException
    {
	int r, g, b;
	String es = "\nA color specification must consist of three comma-" +
	    "separated\n" +
	    "integers, each in the range 0-255 (e.g. \"0,0,255\").";
	StringTokenizer st;

	// Blanks are removed before parsing, so "0, 0, 255" is accepted. Tabs are not removed and make
	// parseInt fail.
	s = stripChar (' ', s);
	if (isEmpty (s))
	    throw new BadInputException ("Missing or empty value for color.");
	// StringTokenizer skips empty fields, so "0,,255" yields two tokens and is rejected with the
	// general message.
	st = new StringTokenizer (s, ",");
	if (st.countTokens() != 3)
	    throw new BadInputException (es);
	try {
	    r = Integer.parseInt (st.nextToken());
	    g = Integer.parseInt (st.nextToken());
	    b = Integer.parseInt (st.nextToken());
	    if (clamp (0, r, 255) != r ||
		clamp (0, g, 255) != g ||
		clamp (0, b, 255) != b)
		throw new BadInputException (es);
	    return new Color (r, g, b);
	}
	catch (NumberFormatException e) {
	    // Non-numeric components get the same message as a wrong count.
	    throw new BadInputException (es);
	}
    }

    static String colorTriplet (Color c)
    {
	// This is the inverse of makeColor's format: Color(0, 0, 255) gives "0,0,255". Alpha is
	// dropped and null gives "".
	return (c == null) ? "" :
	    new StringBuffer().append (c.getRed()).append (",")
		.append (c.getGreen()).append (",")
		.append (c.getBlue()).toString();
    }

    /**
     *  Pad a string on the left or right until it reaches an indicated
     *  size.
     *  @param  ja  Justification and size.  If negative, desired
     *              string should be right-justified, with size -ja.  If
     *              the desired justification and size is positive,
     *              format() will put the new string on the left side of
     *              the field.
     */
    static String format (String s, int ja)
    {
	// A string already at least |ja| long gives a negative count, which blank() turns into "", so
	// the string is returned whole and never truncated. format("ab", -5) is "   ab" and
	// format("ab", 5) is "ab   ".
	String field = blank (Math.abs (ja) - s.length());
	return (ja < 0) ? new StringBuffer().append (field).append (s)
						   .toString()
			: new StringBuffer().append (s).append (field)
						   .toString();
    }

    /**
     *  Format an integer as a number of the desired length.
     *  Left-pad the number with white space.
     *  @param i     Input integer (to be formatted).
     *  @param len   Length of output.
     *  @return      String representing the integer, left-padded with
     *               blanks to at least len characters.
     */
    static String format (int i, int len)
    {
	// format(42, 5) gives "   42"; a minus sign counts toward the length, and numbers longer than
	// len come back unpadded.
	String s = Integer.toString (i);
	String field = blank (len - s.length());
	return new StringBuffer().append (field).append (s).toString();
    }

    /**
     *  Convert a Vector to a String, concatenating the elements onto
     *  one long string, separated with a separator string.
     *  @param v          Vector to be converted.
     *  @param separator  Separator.
     *  @return    String of the format "v[0] + s + v[1] + s + ... + v[n]",
     *             where n is one less than the number of items in v,
     *             and (+) means string concatenation.
     */
    static String format (Vector v, String separator)
    {
	StringBuffer sb = new StringBuffer();
	Enumeration elems = v.elements();
	int l;

	while (elems.hasMoreElements())
	    sb.append (new StringBuffer().append (elems.nextElement())
				       .append (separator).toString());
	// A separator follows every element and the last one is cut off here; l > 0 guards an empty
	// Vector. [a, b] with "," gives "a,b".
	l = sb.length();
	if (l > 0)
	    sb.delete (l - separator.length(), l);
	return sb.toString();
    }

    /**
     *  A variant of String.indexOf().
     *  @param token   String in which the search will be conducted.
     *  @param chrs    A String which is interpreted as a collection of
     *                 characters to be searched for.
     *  @param i       Initial search position.
     *  @return   The lowest index >= i such that the character at that
     *            index is equal to at least one character of chrs.
     *            (-1 means match not found).
     */
    static int indexOfAny (String token, String chrs, int i)
    {
	// A negative i throws from charAt; an i at or past the end returns -1.
	while (i < token.length())
	    if (chrs.indexOf (token.charAt (i)) >= 0)
		return i;
	    else
		++i;
	return -1;
    }

    /**
     *  A variant of String.lastIndexOf().
     *  @param token  String in which the search will be conducted.
     *  @param chrs   A String which is interpreted as a collection
     *                of characters to be searched for.
     *  @param i      Initial search position.  Should be less than
     *                token.length().
     *  @return The highest index <= i such that the character at
     *          that index is equal to at least one character in the
     *          string chrs.  (-1 means match not found).
     */
    static int lastIndexOfAny (String token, String chrs, int i)
    {
	// i must be below token.length() or charAt throws; a negative i returns -1 at once.
	while (i >= 0)
	    if (chrs.indexOf (token.charAt (i)) >= 0)
		return i;
	    else
		--i;
	return -1;
    }

    /**
     *  Count number of letters (skipping dashes) in a sequence.
     */
    static int countNonGap (String seq)
    {
	int i, count;

	// Only '-' counts as a gap; every other character, dots included, is counted.
	for (i = count = 0; i < seq.length(); ++i)
	    if (seq.charAt (i) != '-')
		++count;
	return count;
    }

    /**
     *  A nice integer division procedure that truncates downwards
     *  (instead of towards zero like Java's integer division).  So,
     *  -5 divided by 2 comes out as -3.
     */
    static int div (int x, int y)
    {
	// This is the floor of the double quotient: div(-5, 2) is -3 where -5 / 2 is -2, and div(5, 2)
	// is 2. y == 0 does not throw; the cast turns positive or negative infinity into
	// Integer.MAX_VALUE or MIN_VALUE, and 0/0 into 0.
	return (int) Math.floor ((double) x / y);
    }

    /**
     *  Compute x ^ y as an integer.
     */
    static int pow (int x, int y)
    {
	// Results that fit in an int are exact. Others are truncated: pow(2, -1) is 0, and values
	// beyond int range saturate at Integer.MAX_VALUE or MIN_VALUE.
	return (int) Math.pow (x, y);
    }

    /**
     *  Lighten (actually, desaturate) a color by the desired amount.
     *  @param c       Input color.
     *  @param smudge  Fraction by which to desaturate the color, in
     *           0 <= smudge <= 1.  (A value of 0.0 will do nothing; a
     *           value of 1.0 will produce a gray with the brightness of
     *           the original color).
     *  @return  The desaturated color.
     */
    static Color lighten (Color c, float smudge)
    {
	float[] hsb;
	int rgb;

	if (smudge < 0.0 || smudge > 1.0)
	    Log.fatalBug ("Util.lighten(): Bad fraction.");
	hsb = Color.RGBtoHSB (c.getRed(), c.getGreen(), c.getBlue(), null);
	// Hue and brightness are kept and only saturation is scaled by (1 - smudge), so pure red with
	// smudge 0.5 becomes (255, 128, 128). The result is opaque, so any alpha in c is lost.
	rgb = Color.HSBtoRGB (hsb[0], (1.0f - smudge) * hsb[1], hsb[2]);
	return new Color (rgb);
    }

    static int clamp (int start, int i, int bound)
    {
	// When start > bound the range is read reversed, so the result always lies between the two
	// ends: clamp(0, 300, 255) is 255 and clamp(10, 15, 0) is 10. Callers use clamp(lo, v, hi) ==
	// v as an inclusive range test.
	if (start <= bound)
	    if (i < start)
		return start;
	    else if (i > bound)
		return bound;
	    else
		return i;
	else if (i > start)
	    return start;
	else if (i < bound)
	    return bound;
	else
	    return i;
    }

    /**
     *  Test whether a pair of data intervals, @code(a,b) and
     *  @code(c,d), "overlap".  This can be thought of as a binary
     *  operator which takes as input two integer intervals, and returns
     *  true if the intervals overlap or touch, and false otherwise.  The
     *  interval endpoints may be specified in any order.
     */
    static boolean overlaps (int a, int b, int c, int d)
    {
	int start = Math.min (a, b);
	int end = Math.max (a, b);
	int cstart = Math.min (c, d);
	int cend = Math.max (c, d);

	// Ends are inclusive: (1, 3) and (3, 5) overlap because they share 3, while (1, 2) and (3, 5)
	// do not.
	return start <= cend && end >= cstart;
    }

    /*****************************************************************
     **  Utility methods which operate on java.awt datatypes.
     */

    /*  Is point p inside rectangle r?  */
    static boolean inside (Point p, Rectangle r)
    {
	// Both edges are inclusive: with r at x 0 and width 10, x == 10 counts as inside, unlike
	// Rectangle.contains. Through clamp's reversed ranges, a negative width or height such as
	// fliprect() output also works.
	return (clamp (r.x, p.x, r.x + r.width) == p.x &&
		clamp (r.y, p.y, r.y + r.height) == p.y);
    }

    /*  Compute the intersection of two rectangles.  */
    static Rectangle intersect (Rectangle r1, Rectangle r2)
    {
	Range x, y;

	// The result is null for a null input, and also when either axis Range comes back null,
	// through makeRectangle().
	if (r1 == null || r2 == null)
	    return null;
	if (r1.width < 0 || r1.height < 0 || r2.width < 0 || r2.height < 0)
	    Log.fatalBug ("Util.intersect(): Rectangle has negative " +
			  "width or height.");
	x = new Range (r1.x, r1.x + r1.width).intersect
			(new Range (r2.x, r2.x + r2.width));
	y = new Range (r1.y, r1.y + r1.height).intersect
			(new Range (r2.y, r2.y + r2.height));
	return makeRectangle (x, y);
    }

    /*  Convert x- and y-Ranges to a new Rectangle.  Returns null if
     *  either Range is null.  */
    static Rectangle makeRectangle (Range x, Range y)
    {
	// Width and height are end - start, so a Range with end below start gives a negative size.
	if (x == null || y == null)
	    return null;
	else
	    return new Rectangle (x.start, y.start,
				  x.end - x.start, y.end - y.start);
    }

    /**
     *  Given two Points that represent the diagonal corners of a
     *  rectangle, compute the normalized Rectangle defined by those
     *  corners.  The resulting Rectangle will have a non-negative width
     *  and height.
     */
    static Rectangle normalizedRectangle (Point p1, Point p2)
    {
	// Corners (5, 2) and (1, 8) give x 1, y 2, width 4, height 6; equal corners give a 0x0
	// rectangle.
	int x = Math.min (p1.x, p2.x);
	int y = Math.min (p1.y, p2.y);
	int w = Math.abs (p1.x - p2.x);
	int h = Math.abs (p1.y - p2.y);
	return new Rectangle (x, y, w, h);
    }

    /*
     *  Flip the y-coordinates of a rectangle, viz. (negate its
     *  height).  This is either a Cartesian -> Java upside-up
     *  conversion, *or* vice versa.
     */
    static Rectangle fliprect (Rectangle r)
    {
	// The result has a negative height. Applying this twice restores the input: (x, y, w, h)
	// becomes (x, y + h, w, -h), then (x, y, w, h) again.
	return new Rectangle (r.x, r.y + r.height, r.width, -r.height);
    }

    /**
     *  Increase a rectangle's size by a given fraction about each of
     *  its original size.  Note that x and y coordinates of the output
     *  rectange may be negative if the shrink fraction moves the x or y
     *  coordinates outside the bounds of the input rectangle.
     *
     *  @param shrink  The fraction about the original rectangle size
     *                 by which the rectangle will be resized.  A
     *                 negative value decreases the size.
     *  @return        A new Rectangle, which is larger/smaller than the
     *                 input Rectangle by a factor of `shrink' about each
     *                 of its dimensions.
     */
    static Rectangle padRectangle (Rectangle rect, double shrink)
    {
	int dx, dy;

	// The offset per side is truncated toward zero and applied on both sides. A 100x50 rectangle
	// at 0.1 gets dx 10 and dy 5, so it becomes 120x60 shifted by (-10, -5); at -0.1 it becomes
	// 80x40 shifted by (10, 5).
	dx = (int) (rect.width * shrink);
	dy = (int) (rect.height * shrink);
	return new Rectangle (rect.x - dx, rect.y - dy,
			      rect.width + 2 * dx, rect.height + 2 * dy);
    }

    /**
     *  Return the rectangle inset within a rectangle, by a specified
     *  number of pixels.
     */
    static Rectangle subtractInsets (Rectangle rect, Insets inset)
    {
	// Insets larger than the rectangle give a negative width or height; nothing is clamped.
	return new Rectangle (rect.x + inset.left, rect.y + inset.top,
			      rect.width - inset.left - inset.right,
			      rect.height - inset.top - inset.bottom);
    }

    /**
     *  Convert an Insets to a Border.
     */
    static Border marginBorder (Insets insets)
    {
	// Insets fields are passed in the top, left, bottom, right order that createEmptyBorder takes.
	return BorderFactory.createEmptyBorder (insets.top, insets.left,
						insets.bottom, insets.right);
    }

    /**
     *  Construct a, uh, padded border.
     *  @param  margin      Insets for outside margin.
     *  @param  lineWidths  Border thicknesses.
     *  @param  padding     Padding between inside of border and the
     *             enclosing component.
     *  @param  c           Border color (all sides same color).
     */
    static Border paddedBorder (Insets margin,
				Insets lineWidths,
				Insets padding,
				Color  c)
    {
	MatteBorder line;

	// A null margin or padding means none. lineWidths has no such default and must be non-null.
	if (margin == null)
	    margin = new Insets (0, 0, 0, 0);
	if (padding == null)
	    padding = new Insets (0, 0, 0, 0);
	line = BorderFactory.createMatteBorder (lineWidths.top, lineWidths.left,
						lineWidths.bottom,
						lineWidths.right, c);
	// Nesting from the outside in: margin, then the colored line, then padding next to the
	// content.
	return BorderFactory.createCompoundBorder
		    (marginBorder (margin),
		     BorderFactory.createCompoundBorder
			 (line, marginBorder (padding)));
    }

    /**
     *  Adjust the children of a container; everyone gets the same alignment
     *  within the container and every button gets the same margin.
     *  Children which are not JComponents are skipped.
     */
    static void adjustChildren (Container cont,
				float alignX, float alignY,
				int marginV, int marginH)
    {
	JComponent jc;
	JButton    button;
	Component subcomps[] = cont.getComponents();
	int        i, max;
	// marginV goes above and below, marginH on both sides.
	Insets     margin = new Insets (marginV, marginH, marginV, marginH);

	max = cont.getComponentCount();
	for (i = 0; i < max; ++i) {
	    // A child that is not a JComponent throws ClassCastException on the cast and is skipped
	    // before any setter runs.
	    try {
		jc = (JComponent) subcomps[i];
		jc.setAlignmentX (alignX);
		jc.setAlignmentY (alignY);
		if (jc instanceof JButton) {
		    button = (JButton) jc;
		    button.setMargin (margin);
		}
	    } catch (ClassCastException e) {
	    }
	}
    }

    /**
     *  Print some information about a component's font metrics and
     *  insets.
     *
     *  @see java.awt.font.LineMetrics
     */
    static void printFontSize (JComponent component)
    {
	Font       font = component.getFont();
	FontMetrics fm = component.getFontMetrics (font);
	Graphics2D  g2 = (Graphics2D) component.getGraphics();
	LineMetrics lm;
	String msg;

	// getGraphics() gives null while the component is not displayable; the per-character line
	// metrics are then skipped and this placeholder is printed instead.
	msg = "[graphics is null => single-char info not available]";
	if (g2 != null) {
	    lm = font.getLineMetrics ("X", g2.getFontRenderContext());
	    msg = "ascentX = " + lm.getAscent() + "; " +
		  "descentX = " + lm.getDescent();
	}
	Log.err ("height = " + fm.getHeight() + "\n" +
		 "ascent = " + fm.getAscent() + "; " +
		 "descent = " + fm.getDescent() + "; " +
		 "leading = " + fm.getLeading() + "\n" +
		 "maxAscent = " + fm.getMaxAscent() + "; " +
		 "maxDescent = " + fm.getMaxDescent() + "\n" +
		 "maxCharBounds = " + fm.getMaxCharBounds (g2) + "\n" +
		 msg + "\n" +
		 "insets = " + component.getInsets() + "\n");
    }

    /*****************************************************************
     **  Small icons built from pixel arrays.
     */

    /**
     *  Construct a plain cursor arrow Icon in the specified color.
     */
    static ImageIcon makeCursorArrow (Toolkit toolkit, Color color)
    {
	// N is 0, a fully transparent pixel under MemoryImageSource's default ARGB model, and C
	// carries the color's own alpha. The array is row-major, 13 per row, and must hold width times
	// height entries.
	int N = 0, C = color.getRGB();
	int data[] = {
	    N, N, N, N, N, N, N, N, N, N, N, N, N,
	    N, C, N, N, N, N, N, N, N, N, N, N, N,
	    N, N, C, C, N, N, N, N, N, N, N, N, N,
	    N, N, C, C, C, C, N, N, N, N, N, N, N,
	    N, N, N, C, C, C, C, C, C, N, N, N, N,
	    N, N, N, C, C, C, C, C, C, C, C, N, N,
	    N, N, N, N, C, C, C, C, N, N, N, N, N,
	    N, N, N, N, C, C, C, C, N, N, N, N, N,
	    N, N, N, N, C, C, N, N, C, N, N, N, N,
	    N, N, N, N, N, C, N, N, N, C, N, N, N,
	    N, N, N, N, N, C, N, N, N, N, C, N, N,
	    N, N, N, N, N, N, N, N, N, N, N, C, N,
	    N, N, N, N, N, N, N, N, N, N, N, N, N,
	};
	// The arguments are width, height, pixels, offset and scansize; scansize equals width because
	// the rows are packed.
	Image im = toolkit.createImage (new MemoryImageSource (13, 13, data,
							       0, 13));
	return new ImageIcon (im, "cursor arrow");
    }

    /**
     *  Construct an image representing a circle of the specified color.
     */
    static ImageIcon makeMarkCircle (Toolkit toolkit, Color color)
    {
	int N = 0, C = color.getRGB();
	int data[] = {
	    N, N, N, N, N, N, N, N, N, N, N, N, N,
	    N, N, N, N, C, C, C, C, C, N, N, N, N,
	    N, N, C, C, C, N, N, N, C, C, C, N, N,
	    N, N, C, N, N, N, N, N, N, N, C, N, N,
	    N, C, C, N, N, N, N, N, N, N, C, C, N,
	    N, C, N, N, N, N, N, N, N, N, N, C, N,
	    N, C, N, N, N, N, N, N, N, N, N, C, N,
	    N, C, N, N, N, N, N, N, N, N, N, C, N,
	    N, C, C, N, N, N, N, N, N, N, C, C, N,
	    N, N, C, N, N, N, N, N, N, N, C, N, N,
	    N, N, C, C, C, N, N, N, C, C, C, N, N,
	    N, N, N, N, C, C, C, C, C, N, N, N, N,
	    N, N, N, N, N, N, N, N, N, N, N, N, N,
	};
	Image im = toolkit.createImage (new MemoryImageSource (13, 13, data,
							       0, 13));
	return new ImageIcon (im, "small circle");
    }

    /**
     *  Make a double vertical bar.
     */
    static ImageIcon makeZoomBars (Toolkit toolkit, Color color)
    {
	int N = 0, C = color.getRGB();
	int data[] = {
	    N, N, N, N, N, N, N, N, N, N, N, N, N,
	    N, C, N, N, N, N, N, N, N, N, N, C, N,
	    N, C, N, N, N, N, N, N, N, N, N, C, N,
	    N, C, N, N, N, N, N, N, N, N, N, C, N,
	    N, C, N, N, N, N, N, N, N, N, N, C, N,
	    N, C, N, N, N, N, N, N, N, N, N, C, N,
	    N, C, N, N, N, N, N, N, N, N, N, C, N,
	    N, C, N, N, N, N, N, N, N, N, N, C, N,
	    N, C, N, N, N, N, N, N, N, N, N, C, N,
	    N, C, N, N, N, N, N, N, N, N, N, C, N,
	    N, C, N, N, N, N, N, N, N, N, N, C, N,
	    N, C, N, N, N, N, N, N, N, N, N, C, N,
	    N, N, N, N, N, N, N, N, N, N, N, N, N,
	};
	Image im = toolkit.createImage (new MemoryImageSource (13, 13, data, 0, 13));
	return new ImageIcon (im, "two vertical bars");
    }

    /**
     *  Make a down-pointing triangle, of the specified color, used as a
     *  menu opener.
     */
    static ImageIcon makeMenuArrow (Toolkit toolkit, Color color)
    {
	// This uses the same packed ARGB layout as the 13x13 icons, in a 9x9 grid with a scansize of
	// 9.
	int N = 0, C = color.getRGB();
	int data[] = {
	    N, N, N, N, N, N, N, N, N,
	    N, N, N, N, N, N, N, N, N,
	    C, C, C, C, C, C, C, C, C,
	    N, C, C, C, C, C, C, C, N,
	    N, N, C, C, C, C, C, N, N,
	    N, N, N, C, C, C, N, N, N,
	    N, N, N, N, C, N, N, N, N,
	    N, N, N, N, N, N, N, N, N,
	    N, N, N, N, N, N, N, N, N,
	};
	Image im = toolkit.createImage (new MemoryImageSource (9, 9, data, 0, 9));
	return new ImageIcon (im, "menu opener");
    }

    /**
     *  Make a left arrow.
     */
    static ImageIcon makeLeftArrow (Toolkit toolkit, Color color)
    {
	int N = 0, C = color.getRGB();
	int data[] = {
	    N, N, N, N, N, C, C, C, N,
	    N, N, N, N, C, C, C, N, N,
	    N, N, N, C, C, C, N, N, N,
	    N, N, C, C, C, N, N, N, N,
	    N, C, C, C, N, N, N, N, N,
	    N, N, C, C, C, N, N, N, N,
	    N, N, N, C, C, C, N, N, N,
	    N, N, N, N, C, C, C, N, N,
	    N, N, N, N, N, C, C, C, N,
	};
	Image im = toolkit.createImage (new MemoryImageSource (9, 9, data, 0, 9));
	return new ImageIcon (im, "arrow pointing left");
    }

    /**
     *  Make a right arrow.
     */
    static ImageIcon makeRightArrow (Toolkit toolkit, Color color)
    {
	int N = 0, C = color.getRGB();
	int data[] = {
	    N, C, C, C, N, N, N, N, N,
	    N, N, C, C, C, N, N, N, N,
	    N, N, N, C, C, C, N, N, N,
	    N, N, N, N, C, C, C, N, N,
	    N, N, N, N, N, C, C, C, N,
	    N, N, N, N, C, C, C, N, N,
	    N, N, N, C, C, C, N, N, N,
	    N, N, C, C, C, N, N, N, N,
	    N, C, C, C, N, N, N, N, N,
	};
	Image im = toolkit.createImage (new MemoryImageSource (9, 9, data, 0, 9));
	return new ImageIcon (im, "arrow pointing right");
    }

    /**
     *  Make down arrow.
     */
    static ImageIcon makeDownArrow (Toolkit toolkit, Color color)
    {
	int N = 0, C = color.getRGB();
	int data[] = {
	    N, N, N, N, N, N, N, N, N,
	    C, N, N, N, N, N, N, N, C,
	    C, C, N, N, N, N, N, C, C,
	    C, C, C, N, N, N, C, C, C,
	    N, C, C, C, N, C, C, C, N,
	    N, N, C, C, C, C, C, N, N,
	    N, N, N, C, C, C, N, N, N,
	    N, N, N, N, C, N, N, N, N,
	    N, N, N, N, N, N, N, N, N,
	};
	Image im = toolkit.createImage (new MemoryImageSource (9, 9, data, 0, 9));
	return new ImageIcon (im, "arrow pointing down");
    }

    /**
     *  Make up arrow, obv.
     */
    static ImageIcon makeUpArrow (Toolkit toolkit, Color color)
    {
	int N = 0, C = color.getRGB();
	int data[] = {
	    N, N, N, N, N, N, N, N, N,
	    N, N, N, N, C, N, N, N, N,
	    N, N, N, C, C, C, N, N, N,
	    N, N, C, C, C, C, C, N, N,
	    N, C, C, C, N, C, C, C, N,
	    C, C, C, N, N, N, C, C, C,
	    C, C, N, N, N, N, N, C, C,
	    C, N, N, N, N, N, N, N, C,
	    N, N, N, N, N, N, N, N, N,
	};
	Image im = toolkit.createImage (new MemoryImageSource (9, 9, data, 0, 9));
	return new ImageIcon (im, "arrow pointing up");
    }

    /**
     *  Just a boring set of ascending dots...
     */
    static ImageIcon makeDots (Toolkit toolkit, Color color)
    {
	int N = 0, C = color.getRGB();
	int data[] = {
	    N, N, N, N, N, N, N, N, N,
	    N, N, N, N, N, N, C, C, N,
	    N, N, N, N, N, N, C, C, N,
	    N, N, N, N, N, N, N, N, N,
	    N, N, N, C, C, N, N, N, N,
	    N, N, N, C, C, N, N, N, N,
	    N, N, N, N, N, N, N, N, N,
	    C, C, N, N, N, N, N, N, N,
	    C, C, N, N, N, N, N, N, N,
	};
	Image im = toolkit.createImage (new MemoryImageSource (9, 9, data, 0, 9));
	return new ImageIcon (im, "diagonal dots");
    }

    /**
     *  Make an icon displaying a solid square of color (transparent if
     *  color is null).
     */
    static ImageIcon makeColorSwatch (Toolkit toolkit, Color color, int size)
    {
	// A null color becomes white with alpha 0, so the swatch is fully transparent. All size times
	// size pixels get the same value.
	if (color == null)
	    color = new Color (255, 255, 255, 0);
	int C = color.getRGB();
	int w = size, h = size, i, data[] = new int[w * h];
	for (i = 0; i < w * h; ++i)
	    data[i] = C;
	Image im = toolkit.createImage (new MemoryImageSource (w, h, data, 0, w));
	return new ImageIcon (im, "color swatch");
    }

    /*
     *  Methods specific to this program follow...
     */

    /*  Strip a trailing "~" and then everything from the last dot on
     *  from a name.  */
    static String orgName (String fullName)
    {
	int lastDot;
	// Only one trailing '~' is removed, before the extension is cut at the last dot: "seq.fa~"
	// gives "seq", "a.b.c" gives "a.b", and "name" is unchanged.
	if (fullName.endsWith (Config.selfSuffix))
	    fullName = take (fullName, fullName.length() - Config.selfSuffix.length());
	lastDot = fullName.lastIndexOf ('.');
	return (lastDot < 0) ? fullName : take (fullName, lastDot);
    }

    /**
     *  Is char c one of A, C, G, T, N, X?
     *  N and X are not true nts, but they are valid.
     */
    static boolean isValidNt (char c)
    {
	// Uppercase only; lowercase letters give false.
	return c == 'A' || c == 'C' || c == 'G' || c == 'T' || c == 'N' || c == 'X';
    }

    /**
     *  Is char c one of A, C, G, T?
     */
    static boolean isTrueNt (char c)
    {
	return (c == 'A' || c == 'C' || c == 'G' || c == 'T');
    }

    /*
     *  Compute reverse-complement of a nucleotide string.
     *  Handles A, C, G, T, N and X in either case.
     */
    static String reverseComplement (String nt)
    throws BadInputException
    {
	char c, cc;
	int i;
	StringBuffer sb = new StringBuffer (nt.length() + 1);
	// Walking backwards reverses the string while each base is complemented, and N and X map to
	// themselves. Case is kept per character, so "acgN" gives "Ncgt". Empty input gives "". Any
	// other character, including '-', throws.
	for (i = nt.length() - 1; i >= 0; --i) {
	    c = nt.charAt (i);
	    switch (Character.toUpperCase (c)) {
	      case 'N': cc = 'N'; break;
	      case 'X': cc = 'X'; break;
	      case 'A': cc = 'T'; break;
	      case 'T': cc = 'A'; break;
	      case 'C': cc = 'G'; break;
	      case 'G': cc = 'C'; break;
	      default: throw new BadInputException
				      ("Unexpected character '" + c +
						    "' in sequence.");
	    }
	    if (Character.isLowerCase (c))
		cc = Character.toLowerCase (cc);
	    sb.append (cc);
	}
	return sb.toString();
    }

    /**
     *  Translate a DNA sequence by replacing matches to a reference sequence
     *  with dots.
     *
     *  @param sequence   Nucleotide sequence to be translated.
     *  @param reference  Reference nucleotide sequence to which sequence
     *                    should be aligned.
     *  @return
     *      The input DNA sequence, translated by replacing matches to
     *      a reference sequence with dots.  Hyphens and characters other
     *      than A, C, G, T are retained intact.  Nucleotides which
     *      agree (case-insensitively) with the reference sequence are
     *      replaced by dots.  For example,
     *      dotify ("cATT-T", "cAggct") == "..TT-.".
     *
     *      No shifting of sequence will be performed; the n-th letter
     *      of the sequence will be matched against the n-th nucleotide
     *      of the reference sequence, so the reference must be at least
     *      as long as the sequence.
     */
    static String dotify (String sequence, String reference)
    {
	StringBuffer sb = new StringBuffer (sequence);
	char c;
	int i;

	// reference is read only where sequence holds A, C, G or T (the && short-circuits), so gaps, N
	// and X never touch it. Letters match regardless of case.
	for (i = 0; i < sb.length(); ++i)
	    if ((c = sb.charAt (i)) != '-' &&
		isTrueNt (Character.toUpperCase (c)) &&
		(Character.toUpperCase (c)
		 == Character.toUpperCase (reference.charAt (i))))
		sb.setCharAt (i, '.');
	return sb.toString();
    }
}
