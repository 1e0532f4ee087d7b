package edu.raltetro.bx.orthofig;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <b>OrthoFig</b> takes an orthology table as input and outputs a figure
 * illustrating the orthology relationships.  The figure is output as a
 * stand-alone PostScript file.  (Technically, it's an Encapsulated PostScript
 * file, but it doesn't contain a preview.)  The main features of the figure
 * are colored rectangles representing genes, colored by orthology group,
 * arranged in order on parallel horizontal sequence strands (one strand
 * per species).
 *
 * @see edu.raltetro.bx.orthofig.PackageInfo
 * @see edu.raltetro.bx.orthofig.BadInputException
 */

public class OrthoFig {
	static final String rcsid =
		"$Revision: 1.8 $$Date: 2011/09/26 14:36:25 $";

	static final String LABELS = "gene_name";	// species tag for gene labels
	static final String PSEUDO = "\\";		// name starts w/ for pseudogene

	/*
	 * Beware that defaults here should agree with value processing below and
	 * documentation in usage() and defaults() methods below the main() method.
	 */

	// Layout parameters:

	static double dpi = 72;			// points/inch
	static double x = 0.5;			// x-inches
	static double y = 0.5;			// y-inches
	static double w = 6.0;			// width, inches
	static double h = 4.0;			// height, inches
	static double bbx;			// x-inches * dpi
	static double bby;			// y-inches * dpi
	static double bbwidth;			// w * dpi
	static double bbheight;			// h * dpi
	static double bbmarg = 2;		// PostScript arithmetic error margin

	static double gene_width = 30;		// gene box width
	static double gene_height = 20;		// gene box height - before labels
	static String species_font = "Helvetica";
	static String gene_font = "Helvetica-Oblique";
	static double species_font_size = 14;	// 0 = no labels
	static double gene_font_size = 12;
	static double font_fudge = 0;		// adjust gene box for label height

	static double dip_factor = 0.265;	// fudge factor for baseline height

	static double species_gap_factor = 0.5;	// hgap / species_font_size
	static double gene_gap_factor = 0.6;	// vgap / gene_font_size (if angle=0)

	static double gene_label_angle = 0.0;	// gene label angle, 0 to 90 degrees
	static double seqline_thickness = 1.0;
	static double gene_border_thickness = 2.0;


	// Pseudogene box parameters:

	static double pseudo_dash_length = 3.0;
	static double pseudo_dash_gap = 4.0;
	static double pseudo_shade = 1.0;	// gray level for blanking the border
	/**
	 * This is compared as a string key, so a code must match "-1" exactly to get the no-ortholog
	 * color.
	 */
	static String no_orth = "-1";		// group code for no ortholog


	// Colors; the first is used for the no-ortholog code:

	static Vector color_list = new Vector();
	static {
		color_list.addElement(new Color(102, 102, 102));  // grey
		color_list.addElement(new Color(  0,   0, 255));  // blue
		color_list.addElement(new Color(255,  70, 255));  // magenta
		color_list.addElement(new Color(  0, 170,   0));  // dark green
		color_list.addElement(new Color(153,   0, 204));  // purple
		color_list.addElement(new Color(255, 153,   0));  // orange
		color_list.addElement(new Color(  0, 204, 255));  // turquoise
		color_list.addElement(new Color(153,   0,   0));  // dark red
		color_list.addElement(new Color(255, 230,   0));  // yellow
		color_list.addElement(new Color(  0, 125, 180));  // sky blue
		color_list.addElement(new Color(153, 102,  51));  // brown
		color_list.addElement(new Color(204, 153, 255));  // light purple
		color_list.addElement(new Color(220,  30,  30));  // red
		color_list.trimToSize();
	}
	static float lighten_by = 0.6F;


	/**
	  * OrthoFig runs from the command line on one orthology file argument.
	  */

	public static void main (String args[]) {
		String ortho_file = "";
		String color_file = "";


		// Read in the command-line options and arguments:
		//
		// (You'll be sorry if you change the option, color, or usage lists and
		// don't update the others to match.)

		try {
			for (int i = 0; i < args.length; i++) {
				// -version exits at once whatever else is given, while -help must be the only
				// argument.
				if (args[i].equals("-version")) {
					Log.msg(PackageInfo.about());
					System.exit(0);
				}
				else if (args[i].equals("-help")) {
					if (args.length > 1) {
						throw new BadInputException("The -help option can only" +
							" be used by itself.");
					}
					Log.msg(usage(true));
					System.exit(0);
				}
				else if (args[i].equals("-origin")) {
					// Reading past the end of args throws ArrayIndexOutOfBoundsException, which
					// the catch below reports as a missing parameter.
					i++;
					x = Double.parseDouble(args[i]);
					i++;
					y = Double.parseDouble(args[i]);
				}
				else if (args[i].equals("-size")) {
					i++;
					w = Double.parseDouble(args[i]);
					i++;
					h = Double.parseDouble(args[i]);
				}
				else if (args[i].equals("-gsize")) {
					i++;
					gene_width = Double.parseDouble(args[i]);
					i++;
					gene_height = Double.parseDouble(args[i]);
				}
				else if (args[i].equals("-sfs")) {
					i++;
					species_font_size = Double.parseDouble(args[i]);
				}
				else if (args[i].equals("-gfs")) {
					i++;
					gene_font_size = Double.parseDouble(args[i]);
				}
				else if (args[i].equals("-gla")) {
					i++;
					gene_label_angle = Double.parseDouble(args[i]);
				}
				else if (args[i].equals("-dpi")) {
					i++;
					dpi = Double.parseDouble(args[i]);
				}
				else if (args[i].equals("-colors")) {
					i++;
					color_file = args[i];
				}
				else {
					if (!ortho_file.equals("")) {
						throw new BadInputException("Unrecognized option.\n\n" +
							usage(false));
					}
					ortho_file = args[i];
				}
			}

			if (w <= 0 || h <= 0 || gene_width <= 0 || gene_height <= 0 ||
			    dpi <= 0) {
				throw new BadInputException("Invalid parameter: widths, heights" +
				  ", and dpi must be > 0.");
			}
			if (species_font_size < 0 || gene_font_size < 0) {
				throw new BadInputException("Invalid parameter: font sizes must" +
				  " be >= 0.");
			}
			if (gene_label_angle < 0 || gene_label_angle > 90) {
				throw new BadInputException("Invalid parameter: angle must be" +
				  " between 0 and 90 degrees, inclusive.");
			}

			// These are converted after the whole option loop, so -dpi scales -origin and -size
			// wherever it appears. Example: an origin of 0.5 at 72 dpi gives bbx = 36.
			bbx = x * dpi;
			bby = y * dpi;
			bbwidth = w * dpi;
			bbheight = h * dpi;
		}
		catch (ArrayIndexOutOfBoundsException e) {
			Log.err("Missing parameter: not enough tokens for option.\n\n" +
			  usage(false));
			System.exit(1);
		}
		catch (NumberFormatException e) {
			Log.err("Invalid parameter: not a floating-point number" +
			  " (or not an integer).\n\n" + usage(false));
			System.exit(1);
		}
		catch (BadInputException e) {
			Log.err(e.getMessage());
			System.exit(1);
		}
		if (Util.isEmpty(ortho_file)) {
			Log.err("No orthology file specified.\n\n" + usage(false));
			System.exit(1);
		}


		// Do everything:

		new OrthoFig(ortho_file, color_file).print();
	}


/**************************************************************
 *						High-Level					 *
 **************************************************************/


	private Vector rows = new Vector();		// row: species & genes
	private Vector labels = new Vector();	// gene labels (for first row)
	private Hashtable colors = new Hashtable();	// group code -> PS color


	/**
	* Construct an <b>OrthoFig</b> object that loads the specified orthology
	* file and assigns colors from the specified color file.
	*/

	public OrthoFig (String ortho_file, String color_file) {
		loadOrtho(ortho_file);
		if (!Util.isEmpty(color_file)) {
			loadColors(color_file);
		}
		assignColors();
	}


	/*
	 * Read the orthology file.  Each line has a species name followed by the
	 * genes on its sequence strand, in drawing order.  A line starting with
	 * the gene-label tag instead lists the gene labels.
	 */

	private void loadOrtho (String fname) {
		BufferedReader r;
		String in;
		StringTokenizer st;
		SpeciesRow species_row;
		String label;

		fname = IO.getFullName(fname);
		try {
			r = IO.getReader(fname);
			while ((in = IO.getNonemptyLine(r)) != null) {
				st = new StringTokenizer(in);
				label = st.nextToken();
				// Several label lines all append to one list. Every other line becomes a row, and
				// rows are drawn top to bottom in file order.
				if (label.equals(LABELS)) {
					while (st.hasMoreTokens()) {
						labels.addElement(st.nextToken());
					}
				}
				else {
					species_row = new SpeciesRow(label, st);
					rows.addElement(species_row);
				}
			}
			r.close();
		}
		catch (IOException e) {
			Log.err("Error loading orthology from file \"" + fname + "\":\n" + e);
			System.exit(1);
		}
		rows.trimToSize();
		labels.trimToSize();
	}


	/*
	 * Read the color file: a list of parenthesized RGB triplets, replacing
	 * the default colors.  Comments are allowed at end-of-line.
	 */

	private void loadColors (String fname) {
		BufferedReader r;
		String in;
		StringTokenizer st;
		String color_string;

		color_list.clear();
		fname = IO.getFullName(fname);
		try {
			r = IO.getReader(fname);
			while ((in = IO.getNonemptyLine(r)) != null) {
				// Parentheses are the delimiters, so each triplet's contents become one token. The
				// whitespace between triplets becomes blank tokens, which are skipped below.
				st = new StringTokenizer(Util.trimComment(in), "()");
				while (st.hasMoreTokens()) {
					color_string = st.nextToken().trim();
					if (!Util.isEmpty(color_string)) {
						color_list.addElement(Util.makeColor(color_string));
					}
				}
			}
			r.close();
		}
		catch (IOException e) {
			Log.err("Error loading colors from file \"" + fname + "\":\n" + e);
			System.exit(1);
		}
		color_list.trimToSize();
	}


	/*
	 * Translate all group codes into colors for later use.  Assign the first
	 * color on the list to the default (no-ortholog) code, and the remainder in
	 * list order upon finding the codes in the orthology file.  If there aren't
	 * enough colors listed, add lighter versions of the ones listed.
	 */

	private void assignColors() {
		Enumeration r, g, s, c;
		SpeciesRow species_row;
		GeneBox gene_box;
		Vector sect;
		String code;
		int i = 0;
		Range new_colors_range;

		// At least two colors are needed. Index 0 goes to the no-ortholog code, and with only one
		// color the lightening range 1..0 would add nothing when more colors are needed.
		if (color_list.size() < 2) {
			Log.err("Color list has fewer than two colors.");
			System.exit(1);
		}
		// This is the inclusive index range that the next lightening round copies.
		// createMoreColors advances it in place, so each round lightens the previous round's
		// output, and color 0 is never lightened.
		new_colors_range = new Range(1, color_list.size() - 1);
		colors.put(no_orth, psColor((Color)(color_list.get(i++))));
		for (r = rows.elements(); r.hasMoreElements(); ) {
			species_row = (SpeciesRow) r.nextElement();
			for (g = species_row.genes.elements(); g.hasMoreElements(); ) {
				gene_box = (GeneBox) g.nextElement();
				for (s = gene_box.sections.elements(); s.hasMoreElements(); ) {
					sect = (Vector) s.nextElement();
					for (c = sect.elements(); c.hasMoreElements(); ) {
						code = (String) c.nextElement();
						// Codes get colors in order of first appearance, scanning rows, genes,
						// sections, then segments. Reordering the file or these loops changes
						// which group gets which color. The no-ortholog code is already mapped, so
						// it keeps color 0.
						if (colors.get(code) == null) {
							if (i >= color_list.size()) {
								Log.err("Ran out of colors; creating more by lighte" +
								  "ning the initial ones.\n(Note that you can al" +
								  "so specify custom colors.)");
								createMoreColors(new_colors_range);
							}
							colors.put(code, psColor((Color)(color_list.get(i++))));
						}
					}
				}
			}
		}
	}


	/*
	 * Output PostScript RGB triplet for specified color
	 */

	private String psColor (Color c) {
		float[] clist;

		if (c == null) {
			Log.fatalBug("OrthoFig.psColor(): Null argument.");
		}
		// Components come back in 0..1, the range setrgbcolor expects. For example, (0, 0, 255)
		// becomes "0.0 0.0 1.0".
		clist = c.getRGBColorComponents(null);
		return clist[0] + " " + clist[1] + " " + clist[2];
	}


	/**
	 * Amplify list of colors on demand by lightening them.
	 */

	private void createMoreColors (Range range) {
		int i;

		// With the 13 default colors, the first round appends lightened copies of indices 1..12 as
		// 13..24, and the range then becomes 13..24.
		for (i = range.start; i <= range.end; i++) {
			color_list.addElement(Util.lighten((Color) color_list.get(i),
			  lighten_by));
		}
		range.start = range.end + 1;
		range.end = color_list.size() - 1;
		color_list.trimToSize();
	}


	/**
	 * print() is the public interface to OrthoFig, which calls the others in
	 * turn.
	 */

	public void print () {
		int row, ntracks;

		ntracks = rows.size();
		// This is checked against the unshrunk row height. The PostScript from computeHeightLayout
		// warns again after any shrinking.
		if (gene_height > bbheight / ntracks) {
			Log.err("Warning: gene_height is too large for diagram size.");
		}
		printHeader();
		computeHeightLayout();
		computeRowstart();
		computeRowend();
		for (row = 0; row < ntracks; row++) {
			drawRow((SpeciesRow) rows.get(row), row == 0 ? labels : null);
		}
		printTrailer();
	}


/**************************************************************
 *					PostScript Output					 *
 **************************************************************/


	/*
	 * Output the PostScript header comments and page setup.  The
	 * "mark count save" sequence leaves a mark, the operand count and a save
	 * object on the operand stack; the def's following move the save object
	 * and the count into a dictionary so the trailer can restore and check
	 * them.
	 */

	private void printHeader () {
		System.out.println("%!PS-Adobe-3.0 EPSF-3.0");
		System.out.println("%%LanguageLevel: 2");
		System.out.println("%%Creator: " + Log.programName + " (" +
		  PackageInfo.version + ")");
		System.out.println("%%Title: Diagram of orthology relationships");
		System.out.println("%%CreationDate: " +
		  DateFormat.getDateInstance().format(new Date()));
		System.out.println("%%DocumentNeededResources: font " + species_font +
		  " " + gene_font);
		System.out.println("%%Requirements: color");
		System.out.println("%%ProofMode: NotifyMe");
		System.out.println("%%Pages: (atend)");
		System.out.println("%%BoundingBox: (atend)");
		System.out.println("%%EndComments");
		System.out.println("%%BeginProlog");
		System.out.println("%%EndProlog");
		System.out.println("%%BeginSetup");
		System.out.println("%%IncludeResource: font " + species_font);
		System.out.println("%%IncludeResource: font " + gene_font);
		System.out.println("%%EndSetup");
		System.out.println("%%Page: 1 1");
		System.out.println("%%BeginPageSetup");
		System.out.println("mark count save");
		System.out.println("20 dict begin");
		// The save object is on top of the stack, so it must be defined before the count beneath
		// it. Swapping these two lines would store each under the other's name.
		System.out.println("/pgsave exch def");
		System.out.println("/opcount exch def");
		// setstrokeadjust is a Level 2 operator, matching the LanguageLevel comment above.
		System.out.println("true setstrokeadjust");
		// Every later coordinate is relative to (bbx, bby), which is why the bounds checks compare
		// against 0, bbwidth and bbheight.
		System.out.println(arg(bbx) + arg(bby) + "translate");
		System.out.println("%%EndPageSetup");
	}


	/*
	 * Compute vertical layout (has horizontal component for inclined text).
	 * Set rowheight and base line (baseline) for drawing each row.  Warn if
	 * anything is too big for the specified diagram size and
	 * degrade gracefully by shrinking the layout.
	 */

	private void computeHeightLayout () {
		int ntracks = rows.size();
		Enumeration e;
		String label;

		// These two defs stand alone when gene labels are off. Otherwise baseline is redefined at
		// the end of this method.
		System.out.println("/rowheight " + (bbheight / ntracks) + " def");
		System.out.println("/baseline " + bbheight +
		  " rowheight 2 div sub def");

		if (gene_font_size == 0) return;

		// grestore undoes only the font change. The def's go into the dictionary opened in the
		// header and stay visible to later code.
		System.out.println("gsave");
		System.out.println("/" + gene_font + " findfont");
		System.out.println(gene_font_size + " scalefont setfont");

		// At the default gene font size, angle 0 gives 0.6 * 12 = 7.2 and angle 90 gives 3.6.
		// Angles in between use the border thickness. The next line keeps vgap at least
		// gene_border_thickness so a label never touches the stroked border.
		System.out.println("/vgap " +
		  ((gene_label_angle == 0) ? gene_font_size * gene_gap_factor :
		    (gene_label_angle == 90) ? gene_font_size * gene_gap_factor / 2 :
		    gene_border_thickness) +
		  " def");
		System.out.println("vgap " + gene_border_thickness + " lt" +
		  " {/vgap " + gene_border_thickness + " def} if");

		System.out.println("/rise 0 def");
		for (e = labels.elements(); e.hasMoreElements(); ) {
			label = (String) e.nextElement();
			System.out.println("/label (" + label + ") def");
			System.out.println("/lw label stringwidth pop def");
			// PostScript sin and cos take degrees, so the angle is emitted unconverted. rise
			// becomes the tallest label's vertical extent. At angle 0 every dy is 0, and the next
			// step makes rise 12 * 1.5 = 18.
			System.out.println("/dy " + gene_label_angle + " sin lw mul def");
			System.out.println("dy rise gt {/rise dy def} if");
		}
		System.out.println("/rise rise " + gene_label_angle +
		  " cos " + gene_font_size + " mul 1.5 mul add def");
			// Must match label output code below.

		System.out.println("/top " + (gene_height / 2) +
		  " vgap add rise add vgap add " + font_fudge + " add def");
			// The intention here is to deal gracefully with too much material
			// for a row.  The top of the gene box is the sum of the half gene
			// height above the baseline, the vertical gap, the rise, another
			// vertical gap, and the font fudge (which may be negative).
		System.out.println("top rowheight 2 div gt {/rowheight " + bbheight +
		  " top sub " + (ntracks - 0.5) + " div def} if");
			// Shrink the rows if the material above the baseline takes more
			// than half a row.
		System.out.println("rowheight " + gene_height + " lt" +
		  " {(Warning: gene height and/or labels are too large for" +
		    " diagram size.\\n)" + " print flush} if");
		// Example: 4 inches at 72 dpi with three rows gives rowheight 96 and baseline 240, the
		// same as the default set above. If top is 60, rowheight shrinks to (288 - 60) / 2.5 =
		// 91.2 and baseline to 228, so the first row's material ends exactly at 288.
		System.out.println("/baseline rowheight " + (ntracks - 0.5) +
		  " mul def");
			// The first baseline is half a row below the top of the stacked rows.

		System.out.println("grestore");
	}


	/*
	 * Compute the left edge of the sequence strands (rowstart) to make long
	 * species names fit nicely.  Warn if the names are too wide.
	 */

	private void computeRowstart () {
		Enumeration e;
		SpeciesRow row;
		String label;

		System.out.println("/rowstart 0 def");

		// With species labels off, rowstart stays 0 and hgap is never defined. drawSpeciesLabel
		// then returns early, so hgap is not needed.
		if (species_font_size == 0) return;

		System.out.println("gsave");
		System.out.println("/" + species_font + " findfont");
		System.out.println(species_font_size + " scalefont setfont");

		for (e = rows.elements(); e.hasMoreElements(); ) {
			row = (SpeciesRow) e.nextElement();
			label = row.species;
			System.out.println("/label (" + label + ") def");
			System.out.println("/lw label stringwidth pop def");
			System.out.println("lw rowstart gt {/rowstart lw def} if");
		}
		System.out.println("/hgap " + (species_font_size * species_gap_factor) +
		  " def");
		// rowstart = bbmarg + widest species label + hgap. Example: a 60-point-wide name at size
		// 14 gives hgap 7 and rowstart 69. drawSpeciesLabel right-aligns names at rowstart - hgap,
		// so the widest name starts at bbmarg.
		System.out.println("/rowstart " + bbmarg + " rowstart add hgap add def");
		System.out.println("rowstart " + bbwidth + " ge" +
		  " {(Warning: species labels are too wide for diagram size.\\n)" +
		    " print flush} if");
		System.out.println("grestore");
	}


	/*
	 * Compute the right edge of the sequence strands (rowend) so that the gene
	 * labels fit in the figure width.  Vertical labels need no adjustment.
	 */

	private void computeRowend () {
		int i;
		String label;

		System.out.println("/rowend " + bbwidth + " def");

		if (gene_font_size == 0 || gene_label_angle == 90) return;

		System.out.println("gsave");
		System.out.println("/" + gene_font + " findfont");
		System.out.println(gene_font_size + " scalefont setfont");

		// n is the gene-label count, which drawRow requires to equal the first row's gene count.
		// The resulting rowend is shared by all rows.
		System.out.println("/n " + labels.size() + " def");
		for (i = 0; i < labels.size(); i++) {
			label = (String) labels.get(i);
			System.out.println("/label (" + label + ") def");
			System.out.println("/lw label stringwidth pop def");
			if (gene_label_angle == 0) {
				// For a centered label, the gene's center must lie no farther right than bbwidth -
				// bbmarg - lw/2.
				System.out.println("/g0 " + bbwidth + " " + bbmarg + " sub" +
				  " lw 2 div sub " + gene_width + " 2 div sub def");
			}
			else {
				System.out.println("/dx " + gene_label_angle + " cos lw mul def");
				// drawGeneLabel anchors an inclined label gene_font_size * sin(angle) right of the
				// box edge, and the label reaches dx further. Subtracting the full font size
				// bounds that offset, since the sine never exceeds 1 in 0..90.
				System.out.println("/g0 " + bbwidth + " " + bbmarg + " sub dx" +
				  " sub " + gene_font_size + " sub def");
			}
			// This solves drawRow's spacing for the gap that puts gene i's left edge at g0, where
			// that edge is rowstart + (i+1)*sep + i*gene_width. It then derives the strand end
			// that gap implies. rowend only ever shrinks, so the tightest label wins.
			System.out.println("/sep g0 rowstart sub " + gene_width + " " + i +
			  " mul sub " + (i + 1) + " div def");
			System.out.println("/rend rowstart " + gene_width + " n mul add sep n" +
			  " 1 add mul add def");
			System.out.println("rend rowend lt {/rowend rend def} if");
		}
		System.out.println("grestore");
	}


	/*
	 * Draw a species row: sequence strand with genes and label.
	 */

	private void drawRow (SpeciesRow row, Vector gene_labels) {
		int gene, section, seg;
		double section_width, seg_height, dash_offset;
		String color, code;
		GeneBox gene_box;
		Vector seg_vec;

		// A mismatched label list is dropped for this row only, and the row is still drawn.
		if (gene_labels != null && gene_labels.size() != row.genes.size()) {
			Log.err("Wrong number of gene labels for species row.");
			gene_labels = null;
		}

		System.out.println("/gy0 baseline " + (gene_height / 2) + " sub def");
		System.out.println("/gy1 baseline " + (gene_height / 2) + " add def");

		// Sequence strand:
		System.out.println("gsave");
		System.out.println("newpath");
		System.out.println("rowstart baseline moveto");
		System.out.println("rowend baseline lineto");
		System.out.println(seqline_thickness + " setlinewidth");
		System.out.println("stroke");
		System.out.println("rowstart " + bbwidth + " gt" +
		  " {(Warning: bounding box exceeded [row start].\\n)" +
		    " print flush} if");
		System.out.println("grestore");

		System.out.println("/n " + row.genes.size() + " def");
		// This leaves equal gaps before, between and after the genes. Example: rowstart 69, rowend
		// 432, gene_width 30 and three genes give sep = (363 - 90) / 4 = 68.25. After the loop gx0
		// is 432, equal to rowend, which the check after the loop relies on.
		System.out.println("/sep rowend rowstart sub " + gene_width + " n mul sub" +
		  " n 1 add div def");
		System.out.println("sep 0 lt" +
		  " {(Warning: gene width and/or labels are too large for diagram size." +
		    "\\n) print flush}" +
		  " if");
		System.out.println("/gx0 rowstart sep add def");
		System.out.println("/gx1 gx0 " + gene_width + " add def");

		for (gene = 0; gene < row.genes.size(); gene++) {
			gene_box = (GeneBox) row.genes.get(gene);
			// Sections split the box width, and segments within a section split its height. Two
			// sections of three codes each make cells 15 wide and 20/3 high. The fills come before
			// the border so the stroke covers the cell seams.
			section_width = gene_width / gene_box.sections.size();
			for (section = 0; section < gene_box.sections.size(); section++) {
				seg_vec = (Vector) gene_box.sections.get(section);
				seg_height = gene_height / seg_vec.size();
				// arg() supplies the trailing space, so this emits e.g. "/x0 gx0 15.0 1 mul add
				// def".
				System.out.println("/x0 gx0 " + arg(section_width) +
				  section + " mul add def");
				System.out.println("/x1 x0 " + section_width + " add def");
				for (seg = 0; seg < seg_vec.size(); seg++) {
					code = (String) seg_vec.get(seg);
					color = (String) colors.get(code);
					if (color == null) {
						Log.fatalBug("OrthoFig.drawRow(): Missing color.");
					}
					System.out.println("/y0 gy0 " + arg(seg_height) +
					  seg + " mul add def");
					System.out.println("/y1 y0 " + seg_height + " add def");
					System.out.println("gsave");
					System.out.println("newpath");
					System.out.println("x0 y0 moveto");
					System.out.println("x0 y1 lineto");
					System.out.println("x1 y1 lineto");
					System.out.println("x1 y0 lineto");
					System.out.println("closepath");
					System.out.println(color + " setrgbcolor");
					System.out.println("fill");
					System.out.println("grestore");
				}
			}

			// Gene box:
			System.out.println("gsave");
			System.out.println("newpath");
			System.out.println("gx0 gy0 moveto");
			System.out.println("gx0 gy1 lineto");
			System.out.println("gx1 gy1 lineto");
			System.out.println("gx1 gy0 lineto");
			System.out.println("closepath");
			System.out.println(gene_border_thickness + " setlinewidth");
			if (gene_box.pseudo) {

				// Pseudogene: blank the border in the background shade, then
				// stroke its four edges dashed.

				System.out.println("gsave");
				// With pseudo_shade 1.0 this is white, erasing the full border so the dashes drawn
				// next show gaps.
				System.out.println(pseudo_shade + " setgray");
				System.out.println("stroke");
				System.out.println("grestore");

				System.out.println("/ext " + gene_border_thickness + " 2 div def");
				System.out.println("newpath");
				// Each edge is its own subpath, shifted ext (half the line width) along its
				// direction of travel. Each edge overruns its end corner by ext, so the four
				// dashed edges together cover the corners. The dash pattern restarts at each
				// subpath.
				System.out.println("gx0 gy0 ext add moveto gx0 gy1 ext add lineto");
				System.out.println("gx0 ext add gy1 moveto gx1 ext add gy1 lineto");
				System.out.println("gx1 gy1 ext sub moveto gx1 gy0 ext sub lineto");
				System.out.println("gx1 ext sub gy0 moveto gx0 ext sub gy0 lineto");

				dash_offset = -gene_border_thickness;
				System.out.println("[ " + arg(pseudo_dash_length) +
				  arg(pseudo_dash_gap) + "] " + arg(dash_offset) + "setdash");
			}
			System.out.println("stroke");
			System.out.println(
				"gx0 0 lt gx1 " + bbwidth + " gt or gy0 0 lt or gy1 " +
				  bbheight + " gt or\n" +
				  " {(Warning: bounding box exceeded [gene box].\\n)" +
				    " print flush}" +
				  " if");
			System.out.println("grestore");

			if (gene_labels != null) {
				drawGeneLabel((String) gene_labels.get(gene));
			}

			System.out.println("/gx0 gx1 sep add def");
			System.out.println("/gx1 gx0 " + gene_width + " add def");
		}
		System.out.println("gx0 rowend sub abs " + bbmarg + " gt" +
		  " {(Warning: internal error in gene layout.\\n)" +
		    " print flush} if");
			// Just notify if internal error so figure is still produced

		drawSpeciesLabel(row.species);
		// This moves down one row, so the next row is drawn below this one.
		System.out.println("/baseline baseline rowheight sub def");
	}


	/*
	 * Draw the gene label above the current gene box, positioned from the
	 * gene box and "vgap".  Warn about possible errors to user but put the
	 * label in anyway.
	 */

	private void drawGeneLabel (String label) {
		if (gene_font_size == 0) return;

		System.out.println("gsave");
		System.out.println("/" + gene_font + " findfont");
		System.out.println(gene_font_size + " scalefont setfont");
		System.out.println("/label (" + label + ") def");
		System.out.println("/lw label stringwidth pop def");
		System.out.println("/centerx gx0 gx1 add 2 div def");
		// The label baseline sits vgap above the top of the gene box.
		System.out.println("/basey baseline " + (gene_height / 2) + " add vgap add def");
		if (gene_label_angle == 0) {
			System.out.println("/lx centerx lw 2 div sub def");
			System.out.println("lx lw add " + bbwidth + " gt {/lx " + bbwidth +
			  " lw sub " + bbmarg + " sub def} if");
				// Keep the label inside the right edge.
			System.out.println("lx 0 lt {/lx 0 def} if");
				// Keep the label inside the left edge.
			System.out.println("/ly basey def");
			// Bounds are checked only for horizontal labels. After the rotate below, lx and ly are
			// in rotated coordinates, where a comparison with bbwidth means nothing.
			checkLabelBounds();
		}
		else {
			// For 90, anchor on the gene midpoint; for less than 90, anchor
			// near the left edge of the box.
			String orig;
			double lift;
			if (gene_label_angle == 90) {
				orig = "centerx";
				// In the rotated frame, negative y points right on the page. Lowering the baseline
				// by gene_font_size * dip_factor (12 * 0.265 = 3.18) centers the upright glyphs on
				// the box midline.
				lift = gene_font_size * dip_factor;
			}
			else {
				orig = "gx0 " + gene_font_size + " " + gene_label_angle +
				  " sin mul add";
				lift = 0;
			}
			System.out.println(orig + " basey translate");
			System.out.println(gene_label_angle + " rotate");
			System.out.println("/lx 0 def");
			System.out.println("/ly " + (0 - lift) + " def");
		}
		System.out.println("lx ly moveto");
		System.out.println("label show");
		System.out.println("grestore");
	}


	/*
	 * Draw the species label at the left side of the row, positioned by using
	 * rowstart and baseline calculated above.
	 */

	private void drawSpeciesLabel (String label) {
		if (species_font_size == 0) return;

		System.out.println("gsave");
		System.out.println("/" + species_font + " findfont");
		System.out.println(species_font_size + " scalefont setfont");
		System.out.println("/label (" + label + ") def");
		System.out.println("/lw label stringwidth pop def");
		System.out.println("/lx rowstart hgap sub lw sub def");
		System.out.println("/ly baseline " + (species_font_size * dip_factor) + " sub def");
			// Lower the text so it sits centered on the strand.
		System.out.println("lx ly moveto");
		System.out.println("label show");
		checkLabelBounds();
		System.out.println("grestore");
	}


	/*
	 * Append code that gets the font bounding box and checks that the label
	 * didn't exceed the figure when drawn.  It's up to the user to check for
	 * clipping at the document edge.
	 */

	private void checkLabelBounds () {
		// FontMatrix entries scale the glyph-space FontBBox to user space, and scalefont folds the
		// point size into them, so these extents follow the current size. Callers must set the
		// font and define lx, ly and lw first.
		System.out.println(
			"/ascent currentfont /FontBBox get 3 get currentfont /FontMatrix get 3" +
			    " get mul def");
		System.out.println(
			"/descent currentfont /FontBBox get 1 get currentfont /FontMatrix get 3" +
			    " get mul def");
		System.out.println(
			"/left currentfont /FontBBox get 0 get currentfont /FontMatrix get 0" +
			    " get mul def");
		System.out.println(
			"/right currentfont /FontBBox get 2 get currentfont /FontMatrix get 0" +
			    " get mul def");
		System.out.println("lx lw add " + bbwidth + " gt" +
		  " {(Warning: bounding box exceeded [label end].\\n)" +
		  " print flush} if");
		System.out.println("ly descent add 0 lt" +
		  " {(Warning: bounding box exceeded [label bottom].\\n)" +
		  " print flush} if");
		System.out.println("ly ascent add " + bbheight + " gt" +
		  " {(Warning: bounding box exceeded [label top].\\n)" +
		  " print flush} if");
	}


	/*
	 * Output PostScript code after the rows are drawn: restore the state saved
	 * in the header, warn if the operand stack doesn't match, and give the
	 * bounding box, padded by bbmarg to allow for rounding.
	 */

	private void printTrailer () {
		int bbllx, bblly, bburx, bbury;
		// bbmarg pads every side, and the box is rounded outward to integers. Example: bbx 36 and
		// bbwidth 432 give llx = floor(34) = 34 and urx = ceil(470) = 470.
		bbllx = (int) Math.floor(bbx - bbmarg);
		bblly = (int) Math.floor(bby - bbmarg);
		bburx = (int) Math.ceil(bbx + bbwidth + bbmarg);
		bbury = (int) Math.ceil(bby + bbheight + bbmarg);
		System.out.println("%%PageTrailer");
		// Both values must be fetched before end pops the dictionary that holds them. restore then
		// consumes pgsave, leaving opcount above the mark.
		System.out.println("opcount pgsave");
		System.out.println("end");
		System.out.println("restore");
		// opcount was taken after the mark was pushed, so it already counts the mark. With nothing
		// left over, the stack now holds the original operands, the mark and this sum, so count
		// equals opcount + 1. Example: on an empty page stack opcount is 1, and here the stack
		// holds the mark and 2, so count is 2.
		System.out.println("1 add count ne {(Warning: wrong ending stack size.\\n)" +
		  " print flush} if");
		System.out.println("counttomark 0 gt {(Warning: leftover operands.\\n)" +
		  " print flush} if");
		System.out.println("cleartomark");
		System.out.println("showpage");
		System.out.println("%%Trailer");
		System.out.println("%%Pages: 1");
		System.out.println("%%BoundingBox: " + arg(bbllx) + arg(bblly) +
		  arg(bburx) + arg(bbury));
		System.out.println("%%EOF");
	}


	/*
	 * Format a number followed by a space, for use as a PostScript operand.
	 */

	private static String arg (double x) {
		return x + " ";
	}

	private static String arg (int x) {
		return x + " ";
	}


/**************************************************************
 *						Usage Messages					 *
 **************************************************************/


	/*
	 * Explain program usage, optionally including the defaults message.  (The
	 * defaults message is so long that not everyone wants to see it every
	 * time.)
	 */

	public static String usage (boolean with_defaults) {
		final String jar = Log.programName.toLowerCase() + ".jar";

		return "Usage:\n" +
			"   java -jar <path>/" + jar + "\n" +
			"       [-version] [-help] [-origin <x> <y>] [-size <width> <height>]" + "\n" +
			"       [-gsize <gene_width> <gene_height>]" + "\n" +
			"       [-sfs <species_fontsize>] [-gfs <gene_fontsize>] [-gla <degrees>]" + "\n" +
			"       [-dpi <resolution>] [-colors <color_file>] <orthology_file>" + "\n" +
			"\n" +
			"   * all parameters except filenames are floating-point numbers" + "\n" +
			"   * origin and diagram size are inches; other measures are in points" + "\n" +
			"   * origin sets the position of the lower-left corner on the page" + "\n" +
			"   * size will be padded slightly to accommodate rounding" + "\n" +
			"   * gla sets the gene label angle, counter-clockwise from horizontal" + "\n" +
			"   * dpi sets the base PostScript resolution (point size) here,"+ "\n" +
			"      but the output can still be scaled later by graphics software" + "\n" +
			"   * color file gives a list of available colors for genes, specified" + "\n" +
			"      as RGB triplets (e.g. \"(0,0,255)\") and separated by whitespace;" + "\n" +
			"      the first of these is used for group code \"" + no_orth +
				"\" (no ortholog)" +
				"\n" +
			"   * orthology file is from the ortho-fig.sh script" + "\n" +
			"\n" +
			(with_defaults ? defaults() + "\n" : "") +
			"Example:  java -jar ../" + jar +	" ortho_content.fig > ortho_content.eps" + "\n";
	}


	/*
	 * Message listing the default parameter values and colors.
	 */

	public static String defaults () {
		final String indent = Util.blank(6);
		Enumeration e;
		String color_string;
		int num_cols;
		StringBuffer colors = new StringBuffer(indent);

		// Format colors, wrapping lines at 60 columns:
		num_cols = indent.length();
		for (e = color_list.elements(); e.hasMoreElements(); ) {
			color_string = "(" + Util.colorTriplet((Color) e.nextElement()) + ") ";
			if ((num_cols += color_string.length()) > Config.messageCols) {
				colors.append("\n" + indent);
				num_cols = indent.length() + color_string.length();
			}
			colors.append(color_string);
		}

		return "Defaults:\n" +
			"   -origin " + arg(x) + arg(y) +
				" -size " + arg(w) + arg(h) + "\n" +
			"   -gsize " + arg(gene_width) + arg(gene_height) +
				" -sfs " + arg(species_font_size) + " -gfs " +
				arg(gene_font_size) + " -gla " + arg(gene_label_angle) +
				" -dpi " + arg(dpi) + "\n" +
			"   -colors:" + "\n" + colors + " # end-of-line comments ok" + "\n";
	}
}
