/*
 * Draws the ovals held by VennMain and turns mouse input into edits of that list. A right-click or
 * shift-click opens OvalSpecChooser for the topmost oval under the cursor, or for a new oval, then
 * applies the result and has VennMain rescale and recount. A left press picks an oval, dragging
 * shows only its outline drawn in XOR mode, and the release moves the oval and triggers a recount.
 * The selected oval and the pick offset are state shared between press, drag, release and
 * painting.
 */
package edu.raltetro.bx.venngen;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The drawing pane (canvas).
 *
 */
public class VennPane extends JPanel
    implements MouseListener, MouseMotionListener {

    static final String rcsid = "$Revision: 1.2 $$Date: 2009/05/27 18:04:19 $";

    /**
     * Wide stroke for normal painting, thin stroke for the XOR drag outline.
     */
    static final BasicStroke
        paintStroke = new BasicStroke (2),
        xorStroke = new BasicStroke (1);

    /**
     * The XOR hints copy the paint hints but turn antialiasing off. Drawing the same outline twice
     * in XOR mode restores the background only if the same pixels are flipped both times, which
     * blended antialiased edges would not do.
     */
    static final RenderingHints
        paintHints = new RenderingHints (null),
        xorHints = new RenderingHints (null);
    static {
        paintHints.put (RenderingHints.KEY_RENDERING,
                        RenderingHints.VALUE_RENDER_QUALITY);
        paintHints.put (RenderingHints.KEY_STROKE_CONTROL,
                        RenderingHints.VALUE_STROKE_NORMALIZE);
        paintHints.put (RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
        xorHints.putAll (paintHints);
        xorHints.put (RenderingHints.KEY_ANTIALIASING,
                      RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    VennMain main;
    Toolkit toolkit;

    /**
     * The oval being dragged, or null. paintComponent leaves it out, so during a drag it appears
     * only as the XOR outline.
     */
    private VennOval selected;
    private double dx, dy; // drag pick point delta (x - center)

    /** Creates the pane in its initial empty state.
     */
    VennPane (final VennMain main) {
        this.main = main;
        // Used for sync after the dialog closes and by VennMain to make color swatches.
        toolkit = (new JPanel()).getToolkit();
        selected = null;
        dx = dy = 0;
        setBackground (VennMain.canvasBackground);
        addMouseListener (this);
        addMouseMotionListener (this);
    }

    public void paintComponent (final Graphics g) {
        super.paintComponent (g);
        final Graphics2D gfx = (Graphics2D) g;
        gfx.setPaintMode();
        gfx.setStroke (paintStroke);
        gfx.addRenderingHints (paintHints);
        // List order is drawing order, so later ovals cover earlier ones.
        for (final Enumeration e = main.ovals.elements() ; e.hasMoreElements() ; ) {
            final VennOval oval = (VennOval) e.nextElement();
            if (oval != selected) oval.paint (gfx, true);
        }
    }

    public void mouseClicked (final MouseEvent e) {
        if (SwingUtilities.isRightMouseButton (e) || e.isShiftDown()) {
            final Point pos = e.getPoint();
            VennOval oval = getSelected (pos);
            // A new oval isn't in the list until the dialog is accepted, so deleting it simply
            // discards it.
            final boolean isNew = (oval == null);
            if (isNew) {
                try {
                    oval = new VennOval (main.getNextTag(), pos);
                } catch (BadInputException fullTable) {
                    Util.showError (fullTable.toString());
                    return;
                }
            }
            final OvalSpecChooser dialog =
                new OvalSpecChooser (Util.currentFrame, main, oval);
            if (dialog.showDialog()) {
                // Flushes pending graphics operations before the list is updated.
                toolkit.sync();
                if (dialog.delete) {
                    if (! isNew) main.deleteOval (oval);
                } else {
                    oval.setValues (dialog.tag, dialog.label, dialog.area,
                                    dialog.aspect, dialog.orient,
                                    dialog.centerX, dialog.centerY,
                                    dialog.color);
                    if (isNew) main.addOval (oval);
                }
                // Runs for deletions too, so every oval is rescaled to the dialog's scale and the
                // areas are recounted.
                main.updateOvals (dialog.scale);
            }
        }
    }

    public void mouseEntered (final MouseEvent e) { }

    public void mouseExited (final MouseEvent e) { }

    public void mouseMoved (final MouseEvent e) { }

    /**
     * Records the offset from the oval's center to the press point, so the oval keeps its position
     * under the cursor instead of jumping to center on it. The canvas is repainted at once without
     * the selected oval, then its outline is XOR-drawn once. getGraphics can return null when the
     * pane isn't displayable, and then no outline is drawn.
     */
    public void mousePressed (final MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton (e)) {
            final Point pos = e.getPoint();
            selected = getSelected (pos);
            if (selected != null) {
                dx = pos.x - selected.getCenterX();
                dy = pos.y - selected.getCenterY();
                Util.paintImmediately (this);
                final Graphics2D gfx = (Graphics2D) getGraphics();
                if (gfx != null) {
                    gfx.setXORMode (VennMain.canvasBackground);
                    gfx.setStroke (xorStroke);
                    gfx.addRenderingHints (xorHints);
                    selected.paint (gfx, false);
                    gfx.dispose();
                }
            }
        }
    }

    /**
     * XOR-drawing the old outline again erases it, then the oval moves and the new outline is
     * drawn, so exactly one outline stays on screen.
     */
    public void mouseDragged (final MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton (e)) {
            if (selected != null) {
                final Graphics2D gfx = (Graphics2D) getGraphics();
                if (gfx != null) {
                    gfx.setXORMode (VennMain.canvasBackground);
                    gfx.setStroke (xorStroke);
                    gfx.addRenderingHints (xorHints);
                    selected.paint (gfx, false); // erase previous
                    Point pos = e.getPoint();
                    selected.move (pos.x-dx, pos.y-dy);
                    selected.paint (gfx, false); // draw new
                    gfx.dispose();
                }
            }
        }
    }

    /**
     * Applies the final position, ends the drag and recounts; the repaint in doCalc draws the oval
     * filled again. The list is not re-sorted, since a move doesn't change any area.
     */
    public void mouseReleased (final MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton (e)) {
            if (selected != null) {
                Point pos = e.getPoint();
                selected.move (pos.x-dx, pos.y-dy);
                selected = null;
                dx = dy = 0;
                main.doCalc();
            }
        }
    }

    /**
     * Searches from the end of the list, where the ovals drawn last and so on top sit, and returns
     * the first one that contains the point, or null.
     */
    private VennOval getSelected (final Point pos) {
        final Vector ovs = main.ovals;
        for (final ListIterator li = ovs.listIterator (ovs.size()) ;
             li.hasPrevious() ; ) {
            VennOval oval = (VennOval) li.previous();
            if (oval.contains (pos.x, pos.y)) return oval;
        }
        return null;
    }

}
