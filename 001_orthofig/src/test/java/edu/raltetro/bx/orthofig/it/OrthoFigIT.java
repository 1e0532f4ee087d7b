/*
 * Integration tests that run the built program in a child JVM, either from the packaged jar or
 * from its compiled classes, give it figure tables written to a temporary folder, and check the
 * exit code, the EPS text on standard output and the messages on standard error. Each test calls
 * run, which overwrites the shared fields out, err and rc, so assertions must read them before the
 * next run. The helpers count substrings and join the operands of each setrgbcolor line in order,
 * so a whole fill sequence compares as one string. The last tests reach package-private static
 * helpers through call and private fields through field, both by reflection.
 */
package edu.raltetro.bx.orthofig.it;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.raltetro.bx.orthofig.GeneBox;
import edu.raltetro.bx.orthofig.Range;

/**
 * Runs the packaged orthofig.jar as a user does and checks what comes out; the rules below
 * it are reached by reflection, since their classes are package-private.
 */
public class OrthoFigIT {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards; newFile throws if the name
	 * already exists, so a test that writes twice uses two names (t.fig, u.fig).
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Comment and blank lines come before the header, whose three column labels are a, b and c;
	 * the three data rows give three "rowstart baseline moveto" lines, and cells use the same ;,
	 * comma and leading-backslash forms that geneBoxParsing checks.
	 */
	static final String TABLE =
		"# three species\n\ngene_name a b c\n" +
		"human 1 2;3 \\5\nmouse -1 1,4 5\nfly 2 3 -1\n";

	String out, err;
	int rc;
	/**
	 * Arguments placed before the test's own ones; a test may swap in CLASSES, and JUnit's new
	 * instance per test resets it to the jar.
	 */
	String[] launch = {"-jar", "target/orthofig.jar"};
	// the same program run from its classes, with no jar manifest
	static final String[] CLASSES = {"-cp", "target/classes", "edu.raltetro.bx.orthofig.OrthoFig"};

	/**
	 * Writes the text as UTF-8 under the given name in this test's folder and returns the file, so
	 * its path can be passed to run.
	 */
	File file (String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * The command is this JVM's own java binary, then launch, then args; output and errors go to
	 * fresh temp files rather than pipes, so a chatty child cannot stall on a full pipe, and
	 * waitFor blocks until it exits.
	 */
	void run (String... args) throws Exception {
		Vector cmd = new Vector();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		for (int i = 0; i < launch.length; i++) cmd.add(launch[i]);
		for (int i = 0; i < args.length; i++) cmd.add(args[i]);
		File o = tmp.newFile(), e = tmp.newFile();
		rc = new ProcessBuilder(cmd).redirectOutput(o).redirectError(e).start().waitFor();
		out = new String(Files.readAllBytes(o.toPath()), StandardCharsets.UTF_8);
		err = new String(Files.readAllBytes(e.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Searching again from i + 1 counts overlapping matches, e.g. count("aaa", "aa") is 2; an
	 * empty text gives 0.
	 */
	static int count (String text, String what) {
		int n = 0;
		for (int i = text.indexOf(what); i >= 0; i = text.indexOf(what, i + 1)) n++;
		return n;
	}

	static String fills (String eps) {
		StringBuffer sb = new StringBuffer();
		// (?m) lets ^ and $ match at each line, so a line "0.0 0.0 1.0 setrgbcolor" adds "0.0 0.0
		// 1.0|"; fills keep drawing order.
		Matcher m = Pattern.compile("(?m)^(.*) setrgbcolor$").matcher(eps);
		while (m.find()) sb.append(m.group(1)).append("|");
		return sb.toString();
	}

	/**
	 * Picks the first declared method with this name and argument count, invoked as static (null
	 * target); the cause of an InvocationTargetException is rethrown so tests can catch the
	 * helper's own IOException.
	 */
	static Object call (String cls, String name, Object... args) throws Throwable {
		Method[] ms = Class.forName("edu.raltetro.bx.orthofig." + cls).getDeclaredMethods();
		for (int i = 0; i < ms.length; i++) {
			if (ms[i].getName().equals(name) && ms[i].getParameterCount() == args.length) {
				ms[i].setAccessible(true);
				try {
					return ms[i].invoke(null, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	// O1
	@Test public void drawsFigure () throws Exception {
		run(file("t.fig", TABLE).getPath());
		assertEquals(err, 0, rc);
		assertTrue(out.startsWith("%!PS-Adobe-3.0 EPSF-3.0"));
		assertEquals(3, count(out, "rowstart baseline moveto"));
		String blue = "0.0 0.0 1.0", magenta = "1.0 0.27450982 1.0",
			green = "0.0 0.6666667 0.0", purple = "0.6 0.0 0.8",
			orange = "1.0 0.6 0.0", grey = "0.4 0.4 0.4";
		// Eleven fills are expected, in drawing order, with repeats.
		assertEquals(blue + "|" + magenta + "|" + green + "|" + purple + "|" +
			grey + "|" + blue + "|" + orange + "|" + purple + "|" +
			magenta + "|" + green + "|" + grey + "|", fills(out));
		assertEquals(1, count(out, "setdash"));
		// Exactly one dash pattern is set, and it comes before the human row label that follows
		// the first colour.
		assertTrue(out.indexOf("setdash") < out.indexOf("/label (human)", out.indexOf("setrgbcolor")));
		String[] labels = {"a", "b", "c", "human", "mouse", "fly"};
		for (int i = 0; i < labels.length; i++)
			assertTrue(labels[i], out.contains("/label (" + labels[i] + ") def"));
		assertTrue(out.contains("%%Trailer\n%%Pages: 1\n%%BoundingBox: 34 34 470 326 \n%%EOF"));
		// Same input run from the class directory, so drawing does not depend on the jar manifest.
		launch = CLASSES;
		run(file("u.fig", TABLE).getPath());
		assertEquals(err, 0, rc);
		assertEquals(3, count(out, "rowstart baseline moveto"));
	}

	// O2
	@Test public void layoutOptions () throws Exception {
		String t = file("t.fig", TABLE).getPath();
		// With -dpi 100 the origin of 1,1 inches becomes a 100,100 translate, and the 5 by 3 inch
		// size spans 100..600 by 100..400, widened by 2 on each side into the bounding box 98 98
		// 602 402.
		run("-dpi", "100", "-origin", "1", "1", "-size", "5", "3", "-gla", "90", t);
		assertEquals(err, 0, rc);
		assertTrue(out.contains("100.0 100.0 translate"));
		assertTrue(out.contains("%%BoundingBox: 98 98 602 402 "));
		assertTrue(out.contains("90.0 rotate"));
		// A column font size of 0 drops the column labels but keeps the row labels.
		run("-gfs", "0", t);
		assertEquals(0, rc);
		assertFalse(out.contains("/label (a)"));
		assertTrue(out.contains("/label (human)"));
		// Entries come in pairs: the argument list, then a one-element array holding the expected
		// error text; the loop steps by 2.
		String[][] bad = {
			{"-size", "0", "3", t}, {"widths, heights, and dpi must be > 0"},
			{"-sfs", "-1", t}, {"font sizes must be >= 0"},
			{"-gla", "100", t}, {"angle must be between 0 and 90"},
			{t, "-dpi"}, {"Missing parameter"},
			{"-gsize", "x", "1", t}, {"not a floating-point number"},
			{t, "extra"}, {"Unrecognized option"},
		};
		for (int i = 0; i < bad.length; i += 2) {
			run(bad[i]);
			assertEquals(bad[i + 1][0], 1, rc);
			assertTrue(err, err.contains(bad[i + 1][0]));
			// A rejected command line writes nothing to standard output.
			assertEquals("", out);
		}
	}

	// O3
	@Test public void customColors () throws Exception {
		// Two colours separated by a tab and spaces, followed by a # comment.
		String c = file("c.txt", "(0,0,255)\t(255,0,0)  # two colours\n").getPath();
		run("-colors", c, file("t.fig", "x -1 1 2\ny 2 3\n").getPath());
		assertEquals(err, 0, rc);
		// Five fills from a two-colour file: after the two listed colours come lighter shades, and
		// stderr carries two "Ran out of colors" warnings.
		assertEquals("0.0 0.0 1.0|1.0 0.0 0.0|1.0 0.6 0.6|1.0 0.6 0.6|1.0 0.8392157 0.8392157|", fills(out));
		assertEquals(2, count(err, "Ran out of colors"));
		String t = file("u.fig", TABLE).getPath();
		run("-colors", file("one.txt", "(1,2,3)\n").getPath(), t);
		assertEquals(1, rc);
		assertTrue(err.contains("fewer than two colors"));
		// 300 is outside 0-255, so loading fails and reports the range.
		run("-colors", file("bad.txt", "(0,0,255) (0,0,300)\n").getPath(), t);
		assertEquals(1, rc);
		assertTrue(err.contains("Error loading colors") && err.contains("range 0-255"));
	}

	// O4
	@Test public void helpAndUsage () throws Exception {
		// Help goes to stderr with exit code 0 and lists the default sizes, angle, dpi and
		// colours.
		run("-help");
		assertEquals(0, rc);
		assertTrue(err.contains("Usage:") && err.contains("-colors <color_file>"));
		assertTrue(err.contains("-gsize 30.0 20.0  -sfs 14.0  -gfs 12.0  -gla 0.0  -dpi 72.0"));
		assertTrue(err.contains("(102,102,102) (0,0,255)"));
		run("-help", "x.fig");
		assertEquals(1, rc);
		assertTrue(err.contains("-help option can only be used by itself"));
		run();
		assertEquals(1, rc);
		assertTrue(err.contains("No orthology file specified") && err.contains("Usage:"));
		// The path lies in the test folder but was never created.
		run(new File(tmp.getRoot(), "missing.fig").getPath());
		assertEquals(1, rc);
		assertTrue(err.contains("Can't find file") && err.contains("missing.fig"));
	}

	// O5
	@Test public void version () throws Exception {
		run("-version");
		assertEquals(0, rc);
		assertTrue(err.contains("Program Name:  OrthoFig\nVersion:  1.8 2011\n" +
			"Author:  Raltetro BX\nOrganization:\n        edu.raltetro.bx\n"));
		assertTrue(err.contains("Copyright 2011, all rights reserved."));
		// Version text is still printed when run from classes without the manifest.
		launch = CLASSES;
		run("-version");
		assertEquals(err, 0, rc);
		assertTrue(err.contains("Program Name:"));
	}

	@Test public void gzipTable () throws Exception {
		File gz = tmp.newFile("t.fig.gz");
		GZIPOutputStream z = new GZIPOutputStream(new FileOutputStream(gz));
		z.write(TABLE.getBytes(StandardCharsets.UTF_8));
		// Closing writes the gzip trailer; without it the child would read a truncated stream.
		z.close();
		run(gz.getPath());
		assertEquals(err, 0, rc);
		assertEquals(3, count(out, "rowstart baseline moveto"));
	}

	@Test public void geneBoxParsing () throws Exception {
		// A leading backslash marks the box pseudo, commas split names within a section,
		// semicolons split sections, and empty sections are dropped: "a,b;;c;" gives [[a, b],
		// [c]].
		GeneBox g = new GeneBox("\\a,b;;c;");
		assertEquals(Boolean.TRUE, field(g, "pseudo"));
		assertEquals("[[a, b], [c]]", field(g, "sections").toString());
		// A backslash that is not first is kept as text and does not escape the comma that follows
		// it.
		g = new GeneBox("x\\,,y");
		assertEquals(Boolean.FALSE, field(g, "pseudo"));
		assertEquals("[[x\\, y]]", field(g, "sections").toString());
	}

	/**
	 * getDeclaredField looks only at the object's own runtime class, not its superclasses.
	 */
	static Object field (Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test public void ranges () {
		// Bounds are put in order, so (5, 2) prints as [2..5]; ranges sharing one end intersect in
		// a one-point range, and disjoint ones give null.
		assertEquals("[2..5]", new Range(5, 2).toString());
		assertEquals(new Range(3, 3), new Range(1, 3).intersect(new Range(5, 3)));
		assertNull(new Range(1, 2).intersect(new Range(3, 5)));
		// Parsing accepts surrounding spaces and comma thousands separators, but needs square
		// brackets and ".." between the bounds, otherwise it returns null.
		assertEquals(new Range(1000, 2000), Range.fromString(" [1,000 .. 2,000] "));
		assertNull(Range.fromString("1..2"));
		assertNull(Range.fromString("[1-2]"));
		assertNull(Range.fromString("[a..2]"));
	}

	@Test public void colorAndCommentRules () throws Throwable {
		assertEquals(new Color(0, 0, 255), call("Util", "makeColor", " 0, 0 ,255"));
		// Spaces around numbers are allowed, but a tab, an empty part, a fourth part, values
		// outside 0-255, letters or a blank string each throw IOException.
		String[] bad = {"0,,255", "1,2,3,4", "0,0,256", "-1,0,0", "a,b,c", "0,\t0,0", " "};
		for (int i = 0; i < bad.length; i++) {
			try {
				call("Util", "makeColor", bad[i]);
				fail(bad[i]);
			} catch (java.io.IOException e) { }
		}
		// Text from a # outside double quotes is cut off; the space before it stays.
		assertEquals("(1,2,3) ", call("Util", "trimComment", "(1,2,3) # (4,5,6)"));
		assertEquals("\"a#b\" ", call("Util", "trimComment", "\"a#b\" # c"));
		// Lightening red by 0.5 moves green and blue half way to 255 (about 128); a factor of 0
		// leaves the colour as it is.
		assertEquals(new Color(255, 128, 128), call("Util", "lighten", Color.red, 0.5F));
		assertEquals(Color.blue, call("Util", "lighten", Color.blue, 0.0F));
	}

	@Test public void nonemptyLines () throws Throwable {
		// Blank lines, whitespace-only lines and lines starting with # after spaces are skipped;
		// the first real line comes back trimmed, and null at end of input.
		BufferedReader r = new BufferedReader(new StringReader("\n  \t\n # note\n  x y  \n#\n"));
		assertEquals("x y", call("IO", "getNonemptyLine", r));
		assertNull(call("IO", "getNonemptyLine", r));
	}
}
