/*
 * Builds a Swing window that puts a results panel beside a drawing canvas, holds the list of ovals
 * the canvas edits, and estimates how much area each overlap region covers by counting canvas
 * pixels. Either main or an applet host calls init, which runs setup on the event thread. VennPane
 * adds, deletes and moves ovals through this class, then calls updateOvals or doCalc. updateOvals
 * rescales and re-sorts the list before calling doCalc, which classifies each pixel by the set of
 * ovals that contain it and rebuilds the results panel. The Export button lists every oval's
 * settings in a dialog.
 */
package edu.raltetro.bx.venngen;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.plaf.FontUIResource;

/**
 * Venn diagram generator applet/application; main class.
 *
 */
public class VennMain extends JApplet {

    static final String rcsid = "$Revision: 1.3 $$Date: 2009/05/29 22:12:51 $";

    static final float TOP = 0.0f, LEFT = 0.0f, RIGHT = 1.0f;

    /**
     * Also serves as the XOR color for VennPane's drag outlines, so an outline drawn over plain
     * background shows in the oval's own color.
     */
    static final Color canvasBackground = Color.white;

    static final FontUIResource
        labelFont = new FontUIResource ("Dialog", Font.BOLD, 12),
        resultFont = new FontUIResource ("Monospaced", Font.PLAIN, 12);

    static final Border
        contentBorder = BorderFactory.createEmptyBorder (3, 0, 0, 0),
        resultBorder = BorderFactory.createEmptyBorder (15, 10, 12, 10);

    static final Insets mini = new Insets (0, 1, 0, 1);

    private static final Dimension
        vgap1 = new Dimension (0, 5),
        vgap2 = new Dimension (0, 10),
        vgap3 = new Dimension (0, 15),
        hgap1 = new Dimension (7, 0),
        hgap2 = new Dimension (10, 0),
        hgap3 = new Dimension (20, 0);

    /**
     * The export dialog is capped at this fraction of the screen bounds of the current frame, so
     * on a 1920x1080 screen a large table scrolls inside 1728x972.
     */
    static final double maxFrameSizeRatio = 0.9;

    /**
     * pause is the delay in milliseconds before a resize triggers a recount; intBits is the width
     * of a Java int and bounds how many ovals can get a bit in a region code.
     */
    static final int
        canvasSize = 450,
        resultWidth = 200,
        scrollBarWidth = 15,
        splitDividerWidth = 4,
        iconSize = 9,
        pause = 500,
        intBits = 32;

    /**
     * bitmask[i] is the bit for the oval at list position i. doCalc adds it to a pixel's code and
     * reportRegions tests it with &, so a code of 5 (bits 1 and 4) means the pixel lies in ovals 0
     * and 2.
     */
    static final int[] bitmask = new int[intBits];
    static {
        for (int i = 0 ; i < intBits ; i++) {
            bitmask[i] = Util.pow (2, i);
        }
    }

    /**
     * Shared with VennPane, which paints in this order and hit-tests from the end. After
     * updateOvals the list is sorted largest area first, so smaller ovals draw on top and are
     * picked first. List position also fixes each oval's bit in doCalc and reportRegions.
     */
    Vector ovals;

    private JPanel content;
    private VennPane canvas;
    private JPanel results;
    private JButton export;

    /**
     * True while a resize recount is pending.
     */
    boolean resized;

    /**
     * With -version the about text goes to stderr and the program exits; otherwise the applet
     * object is used as a plain application that opens its own frame.
     */
    public static void main (String[] argv) {
        if (argv.length > 0 && argv[0].equals ("-version")) {
            System.err.println ("\n" + Util.about());
            System.err.flush();
            System.exit (0);
        } else new VennMain().init();
    }

    /**
     * Swing components must be built on the event dispatch thread, so construction is queued there
     * rather than done on the calling thread.
     */
    public void init () {
        SwingUtilities.invokeLater (new Runnable() {
                                        public void run() {
                                            setup();
                                        }
                                    });
    }

    /**
     * Builds the whole UI. setDefaults runs first because UIManager fonts and sizes only affect
     * components created after it.
     */
    private void setup () {
        setDefaults();
        ovals = new Vector();
        canvas = new VennPane (this);
        canvas.setBorder (BorderFactory.createLoweredBevelBorder());
        canvas.setPreferredSize (new Dimension (canvasSize, canvasSize));
        results = new JPanel();
        results.setBorder (resultBorder);
        results.setLayout (new BoxLayout (results, BoxLayout.Y_AXIS));
        // Placeholder instructions, replaced by the first doCalc.
        results.add (new JLabel ("Right-click on the canvas"));
        results.add (new JLabel ("to create or modify ovals;"));
        results.add (new JLabel ("left-drag to move them."));

        JButton about = new JButton ("About");
        about.setMargin (mini);
        about.setFocusPainted (false);
        about.addActionListener (new ActionListener() {
                                     public void actionPerformed (ActionEvent e) {
                                         Util.showMessage
                                             (Util.about(), "About " + Util.title);
                                     }
                                 });
        results.add (Box.createRigidArea (vgap2));
        results.add (Box.createVerticalGlue());
        results.add (about);
        // Kept in a field but not added here: doCalc clears the results panel and adds this same
        // button back after each recount.
        export = new JButton ("Export");
        export.setMargin (mini);
        export.setFocusPainted (false);
        export.addActionListener (new ActionListener() {
                                      public void actionPerformed (ActionEvent e) {
                                          showOvalSettings();
                                      }
                                  });
        content = new JPanel();
        content.setBorder (contentBorder);
        content.setLayout (new BoxLayout (content, BoxLayout.X_AXIS));
        final JPanel right = new JPanel();
        right.setBorder (BorderFactory.createLineBorder (Color.gray));
        right.setLayout (new BoxLayout (right, BoxLayout.Y_AXIS));
        final JComponent rightScroll = new JScrollPane (results);
        rightScroll.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
        right.add (rightScroll);
        // Sets the starting width of the split's left side; the canvas side starts as a canvasSize
        // square.
        right.setPreferredSize (new Dimension (resultWidth, canvasSize));
        final JSplitPane split = new JSplitPane
            (JSplitPane.HORIZONTAL_SPLIT, right, canvas);
        content.add (split);
        final JFrame frame = new JFrame (Util.title);
        // Dialogs (errors, About, oval settings, OvalSpecChooser) use this frame as their parent,
        // and showOvalSettings reads its screen bounds.
        Util.currentFrame = frame;
        frame.setContentPane (content);
        frame.setDefaultCloseOperation (WindowConstants.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible (true);

        resized = false;
        // The first resize event sets the flag and a timer that runs one doCalc after pause. Events
        // that arrive before that doCalc clears the flag are dropped. Areas are pixel counts, so
        // they must be recounted whenever the canvas size changes.
        canvas.addComponentListener (new ComponentAdapter() {
                                         public void componentResized (ComponentEvent e) {
                                             if (! resized) {
                                                 resized = true;
                                                 final Timer timer = new Timer (pause, new ActionListener() {
                                                                                    public void actionPerformed (ActionEvent e) {
                                                                                        doCalc();
                                                                                        resized = false;
                                                                                    }
                                                                                });
                                                 timer.setRepeats (false);
                                                 timer.start();
                                             }
                                         }
                                     });
    }

    /**
     * Each step tolerates failure. If the cross-platform look and feel can't be set, only a
     * message is reported and the platform default stays.
     */
    static void setDefaults () {
        try {
            System.setProperty ("swing.metalTheme", "steel");
        } catch (Exception ignore) { }
        boolean failed = true;
        try {
            UIManager.setLookAndFeel (UIManager.getCrossPlatformLookAndFeelClassName());
            failed = false;
        } catch (Exception ignore) { }
        if (failed) Util.err ("Can't find/use cross-platform look & feel; using default.");
        // These UIManager entries become the defaults for labels, buttons, scroll bars and split
        // dividers created after this call.
        UIManager.put ("Label.font", labelFont);
        UIManager.put ("Button.font", labelFont);
        UIManager.put ("ScrollBar.width", new Integer (scrollBarWidth));
        UIManager.put ("SplitPane.dividerSize", new Integer (splitDividerWidth));
    }

    /** Adds a new oval to the list.
     */
    void addOval (final VennOval oval) {
        ovals.addElement (oval);
    }

    /** Removes an oval from the list.
     */
    void deleteOval (final VennOval oval) {
        // removeElement returns false when the oval isn't in the list, and that case shows an
        // error dialog.
        if (! ovals.removeElement (oval))
            Util.showError ("Error: can't find oval to delete.");
    }

    /** Returns an oval by tag, or null if not found.
     */
    VennOval getOval (final String tag) {
        // Linear scan in list order; the first oval whose tag matches is returned.
        for (final Enumeration e = ovals.elements() ; e.hasMoreElements() ; ) {
            final VennOval oval = (VennOval) e.nextElement();
            if (oval.tag.equals (tag)) return oval;
        }
        return null;
    }

    /** Returns the next available oval tag.
     * @throws BadInputException if all tags A-Z are in use.
     */
    String getNextTag() throws BadInputException {
        // Returns the lowest unused letter, so with A and C in use the next tag is B; deleting an
        // oval frees its letter for reuse.
        for (char next = 'A' ; next <= 'Z' ; next++) {
            final String tag = String.valueOf (next);
            if (getOval (tag) == null) return tag;
        }
        throw new BadInputException ("No remaining tags available.");
    }

    /** Adjusts ovals for change in scale, sorts, then does calculations
     * and displays results.
     */
    void updateOvals (final double scale) {
        // The canvas center is the fixed point of the rescale. Each oval's distance from it is
        // multiplied by sqrt(oldScale/newScale), the same factor applied to its radii, so the
        // layout shrinks or grows around the middle.
        final double x = canvas.getWidth()/2, y = canvas.getHeight()/2;
        for (final Enumeration e = ovals.elements() ; e.hasMoreElements() ; ) {
            VennOval oval = (VennOval) e.nextElement();
            oval.rescale (scale, x, y);
        }
        // Stored only after the loop because rescale reads the old VennOval.scale to compute that
        // factor. Going from scale 1 to 4 halves every radius and offset, so an oval of area 5000
        // covers 1250 pixels and still reports 5000.
        VennOval.scale = scale;
        // Sorts by stated area, largest first, and ties keep their order because Collections.sort
        // is stable. This gives the paint and pick order described at the ovals field.
        Collections.sort (ovals, new Comparator() {
                              public int compare (final Object o1, final Object o2) {
                                  VennOval v1 = (VennOval) o1, v2 = (VennOval) o2;
                                  final double
                                      a1 = v1.area, a2 = v2.area;
                                  return (a1 > a2) ? -1 : (a1 < a2) ? 1 : 0;
                              }
                          });
        doCalc();
    }

    /** Calculates regional areas within the ovals,
     * and updates the results panel.
     */
    void doCalc() {
        Util.setBusy (true);
        final int nox = ovals.size();
        // Each oval needs its own bit and counts has one slot per combination, so the count stops
        // with an error once the list outgrows the bits of an int; the results panel then keeps
        // its previous contents.
        if ((nox + 1) > intBits)
            Util.showError
                ("Too many ovals for calculating areas; limit is " + (intBits-1) + ".");
        else {
            // counts[code] is the number of pixels whose set of containing ovals is code.
            // counts[0] collects the pixels outside every oval and is never reported.
            final int[] counts = new int [Util.pow (2, nox)];
            final Shape[] ovalShapes = new Shape [nox];
            // Shapes are fetched once, so the per-pixel loop below reads an array instead of
            // calling into each oval.
            for (int i = 0 ; i < nox ; i++)
                ovalShapes[i] = ((VennOval) ovals.elementAt (i)).getShape();
            final int width = canvas.getWidth(), height = canvas.getHeight();
            // Every pixel is tested against every oval, so the work grows as width*height*nox; a
            // 450x450 canvas with 3 ovals makes 607,500 contains calls.
            for (int x = 0 ; x < width ; x++) {
                for (int y = 0 ; y < height ; y++) {
                    int code = 0;
                    for (int k = 0 ; k < nox ; k++) {
                        if (ovalShapes[k].contains (x, y)) code += bitmask[k];
                    }
                    counts[code]++;
                }
            }
            // Clears everything, including the instructions and About button added in setup; of
            // the setup controls, only the export button is added back below.
            results.removeAll();
            results.add (new JLabel ("Ovals"));
            results.add (reportOvals());
            results.add (Box.createRigidArea (vgap2));
            results.add (new JLabel ("Regions"));
            results.add (reportRegions (counts));
            results.add (Box.createRigidArea (vgap3));
            results.add (Box.createVerticalGlue());
            results.add (export);
            Util.adjustChildren (results, LEFT, TOP);
            // revalidate lets the scroll pane and split pane pick up the new size of the results
            // panel. repaint also redraws the canvas, which restores the fill of an oval after a
            // drag.
            content.revalidate();
            content.repaint();
            Util.setBusy (false);
        }
    }

    /** Returns a panel containing a tabular list
     * of each oval's color, tag, label, and area.
     */
    private JPanel reportOvals () {
        final JPanel panel = new JPanel();
        panel.setLayout (new BoxLayout (panel, BoxLayout.X_AXIS));
        final JPanel tags = new JPanel(), labels = new JPanel(), areas = new JPanel();
        tags.setLayout (new BoxLayout (tags, BoxLayout.Y_AXIS));
        labels.setLayout (new BoxLayout (labels, BoxLayout.Y_AXIS));
        areas.setLayout (new BoxLayout (areas, BoxLayout.Y_AXIS));
        panel.add (tags);
        panel.add (Box.createRigidArea (hgap2));
        panel.add (labels);
        panel.add (Box.createRigidArea (hgap3));
        panel.add (areas);
        final Vector v = (Vector) ovals.clone();
        Collections.sort (v, new Comparator() {
                              public int compare (final Object o1, final Object o2) {
                                  VennOval v1 = (VennOval) o1, v2 = (VennOval) o2;
                                  return v1.tag.compareTo (v2.tag);
                              }
                          });
        for (int k = 0 ; k < v.size() ; k++) {
            VennOval oval = (VennOval) v.elementAt (k);
            ImageIcon icon = Util.makeColorSwatch
                (canvas.toolkit, oval.color, iconSize, iconSize);
            JLabel t = new JLabel (oval.tag + ":");
            JLabel l = new JLabel (oval.label, icon, SwingConstants.LEFT);
            l.setIconTextGap (hgap1.width);
            // Shows the oval's stated area in user units, not the pixel count that doCalc
            // measured.
            JLabel a = new JLabel (Util.format (Util.round (oval.area)));
            t.setFont (resultFont);
            l.setFont (resultFont);
            a.setFont (resultFont);
            tags.add (t);
            labels.add (l);
            areas.add (a);
        }
        Util.adjustChildren (tags, LEFT, TOP);
        Util.adjustChildren (labels, LEFT, TOP);
        Util.adjustChildren (areas, RIGHT, TOP);
        return panel;
    }

    /** Returns a panel containing a tabular list
     * of each region's tag string and area.
     */
    private JPanel reportRegions (final int[] counts) {
        final JPanel panel = new JPanel();
        panel.setLayout (new BoxLayout (panel, BoxLayout.X_AXIS));
        final JPanel regions = new JPanel(), areas = new JPanel();
        regions.setLayout (new BoxLayout (regions, BoxLayout.Y_AXIS));
        areas.setLayout (new BoxLayout (areas, BoxLayout.Y_AXIS));
        panel.add (regions);
        panel.add (Box.createRigidArea (hgap3));
        panel.add (areas);
        // Orders names by length first, then alphabetically, giving A, B, AB, ABC rather than A,
        // AB, ABC, B.
        final TreeMap regionTags = new TreeMap (new Comparator() {
                                                    public int compare (final Object o1, final Object o2) {
                                                        String s1 = (String) o1, s2 = (String) o2;
                                                        final int
                                                            l1 = s1.length(), l2 = s2.length();
                                                        return (l1 < l2) ? -1 : (l1 > l2) ? 1 :
                                                            s1.compareTo (s2);
                                                    }
                                                });
        final int nox = ovals.size();
        // codeCount is 2^nox. Codes below it cover every combination of the current ovals.
        int codeCount = Util.pow (2, nox); // 2^nox
        // Starts at 1, so pixels outside every oval are skipped.
        for (int i = 1 ; i < codeCount ; i++) {
            if (counts[i] > 0) {
                Vector v = new Vector();
                for (int k = 0 ; k < nox ; k++) {
                    if ((i & bitmask[k]) != 0)
                        v.addElement (((VennOval) ovals.elementAt (k)).tag);
                }
                Collections.sort (v);
                StringBuffer sb = new StringBuffer (nox);
                for (final Enumeration e = v.elements() ; e.hasMoreElements() ; ) {
                    sb.append (e.nextElement());
                }
                // Pixel count times scale gives user units, so 1200 pixels at scale 2.5 report
                // 3000.
                regionTags.put (sb.toString(), Util.format (Util.round (counts[i]*VennOval.scale)));
            }
        }
        for (final Iterator it = regionTags.keySet().iterator() ; it.hasNext() ; ) {
            final String tag = (String) it.next();
            JLabel t = new JLabel (tag), a = new JLabel ((String) regionTags.get (tag));
            t.setFont (resultFont);
            a.setFont (resultFont);
            regions.add (t);
            areas.add (a);
        }
        Util.adjustChildren (regions, LEFT, TOP);
        Util.adjustChildren (areas, RIGHT, TOP);
        return panel;
    }

    /**
     * Shows a fixed-width text table of every oval's tag, label, color, area, axis ratio, angle
     * and center, sorted by tag on a cloned list so the main list order is kept. The scroll pane
     * holding it is shrunk to at most maxFrameSizeRatio of the screen in each direction, but only
     * when a frame exists to measure.
     */
    private void showOvalSettings () {
        final StringBuffer sb = new StringBuffer (ovals.size()*100);
        final Vector v = (Vector) ovals.clone();
        Collections.sort (v, new Comparator() {
                              public int compare (final Object o1, final Object o2) {
                                  VennOval v1 = (VennOval) o1, v2 = (VennOval) o2;
                                  return v1.tag.compareTo (v2.tag);
                              }
                          });
        sb.append (Util.format ("TAG", 5));
        sb.append (Util.format ("LABEL", 22));
        sb.append (Util.format ("COLOR", 11));
        sb.append (Util.format ("AREA", -12));
        sb.append (Util.format ("AXIS_RATIO", -12));
        sb.append (Util.format ("ANGLE", -7));
        sb.append (Util.format ("POSITION_X", -12));
        sb.append (Util.format ("POSITION_Y", -12));
        for (final Enumeration e = v.elements() ; e.hasMoreElements() ; ) {
            final VennOval oval = (VennOval) e.nextElement();
            sb.append ("\n");
            sb.append (" ");
            sb.append (Util.format (oval.tag, 2));
            sb.append ("  ");
            sb.append (Util.format (oval.label, 20));
            sb.append ("  ");
            sb.append (Util.format (Util.colorTriplet (oval.color), 11));
            sb.append ("  ");
            sb.append (Util.format (oval.area, 10));
            sb.append ("  ");
            sb.append (Util.format (oval.aspect, 7));
            sb.append ("  ");
            sb.append (Util.format (oval.orient, 7));
            sb.append ("  ");
            sb.append (Util.format (oval.getCenterX(), 8));
            sb.append ("  ");
            sb.append (Util.format (oval.getCenterY(), 10));
        }
        final MultiLineLabel info = new MultiLineLabel (sb.toString(), resultFont);
        final JComponent infoScroll = new JScrollPane (info);
        infoScroll.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
        if (Util.currentFrame != null) {
            final Rectangle rect = Util.currentFrame.getGraphicsConfiguration().getBounds();
            final int maxWidth = (int) (rect.width*maxFrameSizeRatio);
            final int maxHeight = (int) (rect.height*maxFrameSizeRatio);
            final Dimension size = infoScroll.getPreferredSize();
            infoScroll.setPreferredSize
                (new Dimension (Math.min (size.width, maxWidth),
                                Math.min (size.height, maxHeight)));
        }
        JOptionPane.showMessageDialog
            (Util.currentFrame, infoScroll, "Oval Settings", JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Applet hosts show this as the applet's description; it is the same about text the About
     * button shows.
     */
    public String getAppletInfo() {
        return Util.about();
    }

}
