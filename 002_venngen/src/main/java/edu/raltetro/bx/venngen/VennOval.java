package edu.raltetro.bx.venngen;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;

/**
 * A Venn-diagram oval.
 *
 */
public class VennOval {

    static final String rcsid = "$Revision: 1.2 $$Date: 2009/05/27 18:04:19 $";

    static final String noname = "NoName";

    static final int defaultArea = 5000;
    /**
     * 255 * 40 / 100 in integer arithmetic gives an alpha of 102.
     */
    static final int sheer = 0xff * 40 / 100; // fill alpha, 40% opaque
    static final Color defaultColor = new Color (0xcc, 0xcc, 0xcc);

    /** Scale factor converting pixel area into user area units.
     */
    static double scale = 1.0;

    String tag, label;
    double area, aspect, orient;
    Color color;

    private double radiusX, radiusY, angle;
    private Color fillColor;
    private Ellipse2D ellipse = new Ellipse2D.Double (0, 0, 0, 0);
    private Shape shape;

    VennOval (final String tag, final Point pos) {
        // defaultArea*scale gives every new oval 5000 pixels on screen, whatever the current
        // scale.
        setValues (tag, noname, defaultArea*scale, 1, 0, pos.x, pos.y, defaultColor);
    }

    /** Sets the oval's parameters, then calls move() to set the oval
     * at the desired position.
     */
    void setValues (final String tag, final String label,
                    final double area, final double aspect, final double orient,
                    final double centerX, final double centerY,
                    final Color color) {
        this.tag = tag;
        this.label = label;
        this.area = area;
        this.aspect = aspect;
        this.orient = orient;
        this.color = color;
        // Pixel area area/scale equals PI*rx*ry with ry = rx/aspect. For area 5000, scale 1 and
        // aspect 1 this gives rx = ry of about 39.9 pixels.
        radiusX = Math.sqrt (area/scale * aspect/Math.PI);
        radiusY = radiusX/aspect;
        // negated because screen y axis points down
        angle = 0.0 - Math.toRadians (orient);
        fillColor = new Color (color.getRed(),
                               color.getGreen(),
                               color.getBlue(),
                               sheer);
        move (centerX, centerY);
    }

    /** Sets the oval to given center point.
     */
    void move (final double centerX, final double centerY) {
        // ellipse holds the unrotated frame and is the source of getCenterX/getCenterY. Rotating
        // about the center leaves that center unchanged.
        ellipse.setFrame (centerX-radiusX,
                          centerY-radiusY,
                          radiusX*2,
                          radiusY*2);
        // Create AffineTransform to rotate it around its center.
        AffineTransform rotater =
            AffineTransform.getRotateInstance (angle, centerX, centerY);
        // Now apply the transformation.
        shape = rotater.createTransformedShape (ellipse);
    }

    /** Rescales given center x,y of oval; also re-adjusts axis lengths.
     */
    void rescale (final double newScale, final double originX, final double originY) {
        radiusX = Math.sqrt (area/newScale * aspect/Math.PI);
        radiusY = radiusX/aspect;
        // Lengths scale with the square root of area. Going from scale 1 to 4 halves both the
        // radii and the offsets from the origin, so the layout keeps its shape.
        final double x1 = ellipse.getCenterX(), y1 = ellipse.getCenterY();
        move (originX + Math.sqrt (scale/newScale) * (x1 - originX),
              originY + Math.sqrt (scale/newScale) * (y1 - originY));
    }

    double getCenterX () {
        return ellipse.getCenterX();
    }

    double getCenterY () {
        return ellipse.getCenterY();
    }

    boolean contains (final double x, final double y) {
        return shape.contains (x, y);
    }

    Shape getShape () {
        return shape;
    }

    /** Paints the oval outline, optionally filling it.
     */
    void paint (final Graphics2D gfx, final boolean fill) {
        if (fill) {
            gfx.setColor (fillColor);
            gfx.fill (shape);
        }
        gfx.setColor (color);
        gfx.draw (shape);
    }

}
