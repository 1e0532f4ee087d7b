/*
 * GUI integration tests that start the VennGen main window inside this JVM and drive it as a user
 * would, with mouse events posted to the canvas, text set in dialog fields and buttons clicked,
 * then read results back from the Swing component tree. start resets a static scale on VennOval,
 * calls main and waits for the new frame; stop disposes every window so the next test starts
 * clean. Most steps are asynchronous: press and later queue work on the event thread and then wait
 * for the queue to drain, and dialog polls until a window with the given title shows. rows and
 * region parse the Ovals and Regions tables, settings reads the Export text, and call reaches
 * package-private Util methods by reflection.
 */
package edu.raltetro.bx.venngen.it;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import edu.raltetro.bx.venngen.NoFocusButton;
import edu.raltetro.bx.venngen.VennMain;
import edu.raltetro.bx.venngen.VennOval;
import edu.raltetro.bx.venngen.VennPane;

/**
 * Drives the real VennGen window, loaded from venngen.jar, as a user does: mouse events on the
 * canvas, text typed into the dialogs, buttons pressed, and the results read back. Needs a
 * display (Xvfb).
 */
public class VennGenIT {

	// dialog fields in the order the dialog shows them
	static final int TAG = 0, LABEL = 1, COLOR = 2, AREA = 3, RATIO = 4, ANGLE = 5,
		X = 6, Y = 7, SCALE = 8;

	/**
	 * Set once by start to the window that main opened; pane is the drawing canvas inside it.
	 */
	JFrame frame;
	VennPane pane;

	@Before public void start () throws Exception {
		// scale is a static field, so a value left by an earlier test in the same JVM
		// (changesScale sets 4) is put back to 1.0 before the window exists.
		Field f = VennOval.class.getDeclaredField("scale");
		f.setAccessible(true);
		f.set(null, new Double(1.0));
		// Frames that existed before main are recorded so only the newly shown frame is taken.
		Vector before = new Vector(java.util.Arrays.asList(Frame.getFrames()));
		VennMain.main(new String[0]);
		// Polls every 50 ms for up to 200 rounds, about 10 s, before failing with "no window".
		for (int i = 0; frame == null; i++) {
			assertTrue("no window", i < 200);
			Thread.sleep(50);
			Frame[] fs = Frame.getFrames();
			for (int k = 0; k < fs.length; k++)
				if (!before.contains(fs[k]) && fs[k].isShowing()) frame = (JFrame) fs[k];
		}
		// The first VennPane found anywhere under the frame.
		pane = (VennPane) find(frame, VennPane.class, null, 0);
		idle();
	}

	@After public void stop () throws Exception {
		Window[] ws = Window.getWindows();
		// Disposes dialogs as well as the main frame, including any left open by a failed
		// assertion.
		for (int i = 0; i < ws.length; i++) ws[i].dispose();
	}

	static void idle () throws Exception {
		// invokeAndWait on an empty task returns only after every event queued before it has been
		// dispatched.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
	}

	static void later (Runnable r) throws Exception {
		// invokeLater keeps the test thread free when the action opens a modal dialog; the short
		// sleep lets that dialog start, and idle still returns because a modal dialog keeps
		// dispatching events.
		SwingUtilities.invokeLater(r);
		Thread.sleep(50);
		idle();
	}

	/** The n-th component of the given class (and text, when not null) under c. */
	static Component find (Container c, Class cls, String text, int n) {
		// Components are gathered depth first with c itself first, and n counts only the ones that
		// match; null comes back when fewer than n + 1 match.
		Vector v = new Vector();
		collect(c, cls, v);
		for (int i = 0; i < v.size(); i++) {
			Component k = (Component) v.get(i);
			if (text == null || text.equals(text(k))) {
				if (n-- == 0) return k;
			}
		}
		return null;
	}

	static void collect (Component c, Class cls, Vector v) {
		if (cls.isInstance(c)) v.add(c);
		if (c instanceof Container) {
			Component[] cs = ((Container) c).getComponents();
			for (int i = 0; i < cs.length; i++) collect(cs[i], cls, v);
		}
	}

	static String text (Component c) {
		// Components of any other type give null, so a text search never matches them.
		return c instanceof JLabel ? ((JLabel) c).getText() :
			c instanceof AbstractButton ? ((AbstractButton) c).getText() :
			c instanceof JTextArea ? ((JTextArea) c).getText() : null;
	}

	static JDialog dialog (String title) throws Exception {
		// Up to 200 tries 50 ms apart; the first showing JDialog with exactly this title wins.
		for (int i = 0; i < 200; i++) {
			Window[] ws = Window.getWindows();
			for (int k = 0; k < ws.length; k++)
				if (ws[k] instanceof JDialog && ws[k].isShowing() &&
				    title.equals(((JDialog) ws[k]).getTitle())) return (JDialog) ws[k];
			Thread.sleep(50);
		}
		fail("no dialog " + title);
		return null;
	}

	static void press (Container c, String button) throws Exception {
		// The first button of any AbstractButton type whose text equals the given string exactly.
		final AbstractButton b = (AbstractButton) find(c, AbstractButton.class, button, 0);
		later(new Runnable() { public void run() { b.doClick(); } });
	}

	/** Reads the text of the dialog with the given title, then dismisses it. */
	static String read (String title) throws Exception {
		JDialog m = dialog(title);
		// The message text is held in the first JTextArea of the dialog.
		String s = text(find(m, JTextArea.class, null, 0));
		press(m, "OK");
		return s;
	}

	/** Presses the dialog's OK button and returns the text of the message it shows. */
	static String message (JDialog d, String title) throws Exception {
		// Pressing OK makes the dialog check its fields; the test expects this to open a message
		// dialog with the given title, whose text is returned.
		press(d, "OK");
		return read(title);
	}

	static JTextField field (JDialog d, int i) {
		// Index i follows the order in which collect meets text fields, which is why the
		// TAG..SCALE constants can be used directly.
		return (JTextField) find(d, JTextField.class, null, i);
	}

	static void set (final JDialog d, final int i, final String s) throws Exception {
		// The text is set on the event thread and the call waits until it is done.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { field(d, i).setText(s); } });
	}

	void post (int id, int x, int y, int mods, int button) throws Exception {
		EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
		// Events go onto the system queue and are handled later; click count is 1 only for
		// MOUSE_CLICKED. Callers wait afterwards, since dialog polls and rows calls idle first.
		q.postEvent(new MouseEvent(pane, id, System.currentTimeMillis(), mods, x, y,
			id == MouseEvent.MOUSE_CLICKED ? 1 : 0, false, button));
	}

	JDialog rightClick (int x, int y) throws Exception {
		// A right-click opens the Configure Oval dialog: on empty canvas it holds defaults for a
		// new oval at the point, and over an oval it holds that oval's values (editsOval clicks
		// 210,195 on the oval at 200,200).
		post(MouseEvent.MOUSE_CLICKED, x, y, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
		return dialog("Configure Oval");
	}

	void ok (JDialog d) throws Exception {
		press(d, "OK");
		// Fails if the dialog is still showing, which it is when a value was rejected.
		assertFalse(d.isShowing());
		idle();
	}

	void oval (int x, int y, String label) throws Exception {
		JDialog d = rightClick(x, y);
		set(d, LABEL, label);
		ok(d);
	}

	/** Rows of the results table under the given heading, columns joined by spaces. */
	String rows (String heading) throws Exception {
		idle();
		// The table is the component right after the heading label inside the heading's parent.
		JLabel h = (JLabel) find(frame, JLabel.class, heading, 0);
		Container results = h.getParent();
		int at = 0;
		while (results.getComponent(at) != h) at++;
		Container table = (Container) results.getComponent(at + 1);
		Vector cols = new Vector();
		// Each JPanel child of the table is one column, and row r takes component r from every
		// column; the row count comes from the first column, e.g. "A: Set1 5,000\n".
		for (int i = 0; i < table.getComponentCount(); i++)
			if (table.getComponent(i) instanceof JPanel) cols.add(table.getComponent(i));
		StringBuffer sb = new StringBuffer();
		for (int r = 0; r < ((Container) cols.get(0)).getComponentCount(); r++) {
			for (int c = 0; c < cols.size(); c++)
				sb.append(c > 0 ? " " : "").append(text(((Container) cols.get(c)).getComponent(r)));
			sb.append("\n");
		}
		return sb.toString();
	}

	/** The area listed for a region, or -1. */
	int region (String tag) throws Exception {
		String[] lines = rows("Regions").split("\n");
		for (int i = 0; i < lines.length; i++)
			if (lines[i].startsWith(tag + " "))
				return Integer.parseInt(lines[i].substring(tag.length() + 1).replace(",", ""));
		return -1;
	}

	String settings () throws Exception {
		// Export opens a dialog titled Oval Settings whose text area holds the header line and one
		// line per oval.
		press(frame, "Export");
		return read("Oval Settings");
	}

	static Object call (String name, Class[] types, Object... args) throws Throwable {
		// getDeclaredMethod needs the exact parameter types; the cause of an
		// InvocationTargetException is rethrown, so tests can catch IOException.
		Method m = Class.forName("edu.raltetro.bx.venngen.Util").getDeclaredMethod(name, types);
		m.setAccessible(true);
		try {
			return m.invoke(null, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	// V1
	@Test public void startsAndPrintsVersion () throws Exception {
		assertEquals(450, pane.getWidth());
		assertNotNull(find(frame, JLabel.class, "Right-click on the canvas", 0));
		assertNotNull(find(frame, JButton.class, "About", 0));
		File err = File.createTempFile("venngen", ".err");
		// -version runs in a separate JVM from the jar, with stderr merged into the temp file.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
			"target/venngen.jar", "-version").redirectErrorStream(true).redirectOutput(err).start();
		assertEquals(0, p.waitFor());
		String s = new String(Files.readAllBytes(err.toPath()), "UTF-8");
		assertTrue(s, s.contains("Program Name:  VennGen") && s.contains("Copyright 2009"));
		err.delete();
	}

	// V2
	@Test public void createsOval () throws Exception {
		JDialog d = rightClick(200, 180);
		// A right-click on empty canvas at 200,180 proposes tag A, label NoName, grey 204,204,204,
		// area 5,000, axis ratio 1, angle 0, the click point as position and scale 1.
		String[] want = {"A", "NoName", "204,204,204", "5,000", "1", "0", "200", "180", "1"};
		for (int i = 0; i < want.length; i++) assertEquals(want[i], field(d, i).getText());
		set(d, LABEL, "Set1");
		ok(d);
		assertEquals("A: Set1 5,000\n", rows("Ovals"));
		// The measured region may differ from the requested area by up to 50.
		assertEquals(5000, region("A"), 50);
	}

	// V3
	@Test public void rejectsBadInput () throws Exception {
		oval(100, 100, "first");
		JDialog d = rightClick(300, 300);
		// fields[i] pairs with bad[i]; AREA and TAG each appear twice. The old text is put back
		// after each try, so only one field is invalid at a time and the dialog stays open.
		int[] fields = {LABEL, COLOR, AREA, AREA, RATIO, ANGLE, X, TAG, TAG, SCALE};
		String[][] bad = {
			{" ", "Missing or empty value for label"},
			{"1,2", "color specification"},
			{"0", "Area must be > 0.0"},
			{"lots", "Area must be a floating-point number"},
			{"0.5", "Axis ratio must be >= 1.0"},
			{"up", "Angle must be a floating-point number"},
			{"?", "X position must be"},
			{"AB", "single letter in the range A-Z"},
			{"a", "Tag \"A\" is already in use"},
			{"0", "Display scale must be > 0.0"},
		};
		for (int i = 0; i < bad.length; i++) {
			String old = field(d, fields[i]).getText();
			set(d, fields[i], bad[i][0]);
			String msg = message(d, "Error");
			assertTrue(msg, msg.contains(bad[i][1]));
			assertTrue(d.isShowing());
			set(d, fields[i], old);
		}
		set(d, TAG, " ");
		assertTrue(message(d, "Default Tag").contains("\"B\""));
		idle();
		assertFalse(d.isShowing());
		assertEquals("A: first 5,000\nB: NoName 5,000\n", rows("Ovals"));
		// Cancel, Escape and the window's close box each leave everything as it was.
		for (int way = 0; way < 3; way++) {
			final JDialog c = rightClick(300, 300);
			set(c, LABEL, "changed");
			final JTextField t = field(c, AREA);
			set(c, AREA, "9000");
			if (way == 0) press(c, "Cancel");
			else if (way == 1) later(new Runnable() { public void run() {
				t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
					0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
			} });
			else later(new Runnable() { public void run() {
				c.dispatchEvent(new WindowEvent(c, WindowEvent.WINDOW_CLOSING));
			} });
			assertFalse(c.isShowing());
			assertEquals("A: first 5,000\nB: NoName 5,000\n", rows("Ovals"));
		}
	}

	// V4
	@Test public void editsOval () throws Exception {
		oval(200, 200, "Set1");
		final JDialog d = rightClick(210, 195);
		String[] was = {"A", "Set1", "204,204,204", "5,000", "1", "0", "200", "200", "1"};
		for (int i = 0; i < was.length; i++) assertEquals(was[i], field(d, i).getText());
		press(d, "Browse");
		final JDialog chooser = dialog("Choose a color");
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			((JColorChooser) find(chooser, JColorChooser.class, null, 0)).setColor(0, 0, 255);
		} });
		press(chooser, "OK");
		assertEquals("0,0,255", field(d, COLOR).getText());
		set(d, LABEL, "Big");
		set(d, AREA, "8000");
		set(d, RATIO, "2");
		set(d, ANGLE, "30");
		set(d, X, "150");
		set(d, Y, "160");
		// The third NoFocusButton in the dialog; one click takes Y from 160 to 159, and the Up
		// arrow key in the Y field takes it back to 160.
		final NoFocusButton up = (NoFocusButton) find(d, NoFocusButton.class, null, 2);
		later(new Runnable() { public void run() { up.doClick(); } });
		assertEquals("159", field(d, Y).getText());
		later(new Runnable() { public void run() {
			JTextField y = field(d, Y);
			y.dispatchEvent(new KeyEvent(y, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
				0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
		} });
		assertEquals("160", field(d, Y).getText());
		ok(d);
		assertEquals("A: Big 8,000\n", rows("Ovals"));
		assertEquals(8000, region("A"), 80);
		String s = settings();
		// The last settings line must show every changed value, including the chosen colour and Y
		// back at 160.
		assertTrue(s, s.matches("(?s).*\n A   Big +0,0,255 +8,000 +2 +30 +150 +160$"));
	}

	// V5
	@Test public void deletesOval () throws Exception {
		oval(100, 100, "keep");
		oval(300, 300, "drop");
		JDialog d = rightClick(300, 300);
		assertEquals("drop", field(d, LABEL).getText());
		// The button's text starts with a space, and find needs the exact text.
		press(d, " Delete this oval");
		ok(d);
		assertEquals("A: keep 5,000\n", rows("Ovals"));
		assertEquals(-1, region("B"));
	}

	// V6
	@Test public void dragsOval () throws Exception {
		oval(200, 200, "left");
		oval(250, 200, "right");
		assertTrue(region("AB") > 0);
		// The press at 255,200 lands inside oval B centred at 250,200; the overlap is still listed
		// mid-drag, and only after release has B moved by +100 to 350,200, where the two ovals no
		// longer meet.
		post(MouseEvent.MOUSE_PRESSED, 255, 200, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		post(MouseEvent.MOUSE_DRAGGED, 305, 210, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		post(MouseEvent.MOUSE_DRAGGED, 355, 200, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		assertTrue(region("AB") > 0);
		post(MouseEvent.MOUSE_RELEASED, 355, 200, 0, MouseEvent.BUTTON1);
		assertEquals(-1, region("AB"));
		assertEquals(5000, region("B"), 50);
		assertTrue(settings().endsWith(" 350         200"));
	}

	// V7
	@Test public void measuresRegions () throws Exception {
		oval(200, 200, "one");
		oval(250, 200, "two");
		// Two equal ovals 50 apart: A and B keep equal parts, and A plus the overlap AB is about
		// the oval's 5,000.
		assertTrue(rows("Regions").matches("A [0-9,]+\nB [0-9,]+\nAB [0-9,]+\n"));
		assertEquals(5000, region("A") + region("AB"), 50);
		assertEquals(region("A"), region("B"), 10);
		// An oval half off the canvas counts only the pixels that show, until the canvas grows.
		JDialog d = rightClick(20, 20);
		set(d, X, "450");
		set(d, Y, "225");
		ok(d);
		assertEquals(2500, region("C"), 50);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			frame.setSize(frame.getWidth() + 200, frame.getHeight());
			frame.validate();
		} });
		// After the frame widens by 200 the measure updates later, so this polls for up to about 5
		// s until C is whole.
		for (int i = 0; i < 100 && region("C") < 4900; i++) Thread.sleep(50);
		assertEquals(5000, region("C"), 50);
	}

	// V8
	@Test public void changesScale () throws Exception {
		oval(100, 100, "one");
		oval(150, 100, "two");
		int a = region("A"), ab = region("AB");
		JDialog d = rightClick(100, 100);
		set(d, SCALE, "4");
		ok(d);
		assertEquals("A: one 5,000\nB: two 5,000\n", rows("Ovals"));
		assertEquals(a, region("A"), 60);
		assertEquals(ab, region("AB"), 60);
		// both ovals move half-way to the canvas centre
		NumberFormat nf = NumberFormat.getNumberInstance();
		// Each coordinate is expected half way from the canvas centre to its old value: with a
		// 450-wide pane, x = 225 + (100 - 225) / 2.0 = 162.5.
		String x = nf.format(pane.getWidth() / 2 + (100 - pane.getWidth() / 2) / 2.0);
		String y = nf.format(pane.getHeight() / 2 + (100 - pane.getHeight() / 2) / 2.0);
		String s = settings();
		assertTrue(s, s.contains(" " + x + "  ") && s.endsWith(" " + y));
	}

	// V9
	@Test public void exportsSettings () throws Exception {
		oval(100, 120, "Alpha");
		oval(300, 320, "Beta");
		String[] lines = settings().split("\n");
		// One header line and one line per oval, in tag order.
		assertEquals(3, lines.length);
		assertTrue(lines[0].matches("TAG +LABEL +COLOR +AREA +AXIS_RATIO +ANGLE +POSITION_X +POSITION_Y"));
		assertTrue(lines[1].matches(" A   Alpha +204,204,204 +5,000 +1 +0 +100 +120"));
		assertTrue(lines[2].matches(" B   Beta +204,204,204 +5,000 +1 +0 +300 +320"));
	}

	// V10
	@Test public void showsAbout () throws Exception {
		press(frame, "About");
		String s = read("About VennGen");
		assertTrue(s, s.startsWith("Program Name:  VennGen\nVersion:  1.3 2009\n" +
			"Author:  Raltetro BX\nOrganization:\n    edu.raltetro.bx\n"));
		assertTrue(s.contains("Copyright 2009"));
	}

	@Test public void numberAndTextRules () throws Throwable {
		Class[] str = {String.class}, wrap = {String.class, int.class, String.class};
		// format adds grouping separators; parseFloat drops commas and outer spaces, and for "5
		// 000" returns NaN instead of throwing.
		assertEquals("5,000", call("format", new Class[] {double.class}, new Double(5000.0)));
		assertEquals(new Double(5000.0), call("parseFloat", str, " 5,000 "));
		assertTrue(((Double) call("parseFloat", str, "5 000")).isNaN());
		assertEquals(new Color(0, 0, 255), call("makeColor", str, "0,0,255"));
		// Here even a space after a comma is rejected, as are empty parts, two parts, values
		// outside 0-255 and letters.
		String[] bad = {"0,,255", "0,0", "0,0,256", "-1,0,0", "a,0,0", "0, 0, 255"};
		for (int i = 0; i < bad.length; i++) {
			try {
				call("makeColor", str, bad[i]);
				fail(bad[i]);
			} catch (java.io.IOException e) { }
		}
		// Lines break at spaces to fit width 8, after a hyphen when that fits ("a-b-" at width 4),
		// at existing newlines, and a word longer than the width is cut at the width: "abcdef" at
		// 4 gives "abcd" and "ef".
		assertEquals("hello\nworld\nfoo", call("wrapAtWords", wrap, "hello world foo", new Integer(8), "\n"));
		assertEquals("a-b-\nc\nx", call("wrapAtWords", wrap, "a-b-c\nx", new Integer(4), "\n"));
		assertEquals("abcd\nef", call("wrapAtWords", wrap, "abcdef", new Integer(4), "\n"));
	}
}
