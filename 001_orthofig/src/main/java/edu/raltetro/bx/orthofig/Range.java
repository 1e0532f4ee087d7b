/*
 * Holds an inclusive integer interval whose bounds the constructor orders. grow widens the range
 * in place, while pad and intersect return new ranges. Overlap, containment and clamping tests
 * work on the bounds, and fromString reads back the bracketed text that toString writes.
 */
package edu.raltetro.bx.orthofig;

/**
 *      <code>Range</code> represents a range of positions.  <p>
 *
 */
public class Range
{
    static final String rcsid =
        "$Revision: 1.2 $$Date: 2011/09/26 14:36:25 $";

    /**
     * Both bounds are inclusive, and each constructor stores them with start <= end.
     */
    int start, end;

    // creates ordered-precondition range
    public Range(int start, int end)
    {
        super();
        if (start <= end) {
            this.start = start;
            this.end = end;
        } else {
            // Reversed arguments are swapped, so new Range(9, 4) holds [4..9].
            this.start = end;
            this.end = start;
        }
    }

    public Range(Range r)
    {
        this.start = r.start;
        this.end = r.end;
    }

    public Range grow(Range r)
    {
        if (r != null) {
            // grow changes this object and returns it for chaining; a null argument leaves it
            // unchanged.
            start = Math.min(start, r.start);
            end = Math.max(end, r.end);
        }
        return this;
    }

    public Range pad(double ratio)
    {
        int size = this.end - this.start;
        // The compound assignment truncates toward zero: [10..20] with ratio 0.25 gives size 2, so
        // the result is [8..22].
        size *= ratio;
        return new Range(this.start - size, this.end + size);
    }

    public Range intersect(Range r)
    {
        Range intxn;
        // When r is null or the ranges do not overlap, the result is null rather than an empty
        // range.
        if ((r == null)||(!this.overlaps(r))) {
            intxn = null;
        } else {
            intxn = new Range(Math.max(this.start, r.start),
                              Math.min(this.end,   r.end  ));
        }
        return intxn;
    }

    public boolean overlaps(Range r)
    {
        return (r == null) ? false : Util.overlaps(this.start, this.end,
                                                   r.start,    r.end);
    }

    public boolean overlaps(int start, int end)
    {
        return Util.overlaps(this.start, this.end,
                             start,      end);
    }

    public boolean contains(int pos)
    {
        return (this.start <= pos) && (pos <= this.end);
    }

    public int clamp(int pos)
    {
        return Util.clamp(this.start, pos, this.end);
    }

    /** Returns length, which includes start and end. */
    public int length()
    {
        // Example: [3..5] has length 3.
        return this.end - this.start + 1;
    }

    public boolean equals(Object obj)
    {
        if ((obj != null) && (obj instanceof Range)) {
            Range r = (Range )obj;
            return (this.start == r.start) &&
                   (this.end == r.end) ;
        } else {
            return false;
        }
    }

    public String toString()
    {
        return "[" + start + ".." + end + "]";
    }

    public static Range fromString(String s)
    {
        s = Util.stripChar(' ',s);      // allow spaces
        if( Util.isEmpty(s) 
                || !s.startsWith("[") || !s.endsWith("]") 
          )
        {
            return null;
        }
        // The brackets are removed and the text is split at the first "..", so "[1,000..2,000]"
        // parses to [1000..2000] once commas are stripped.
        s = Util.drop(Util.take(s, s.length()-1), 1);
        int i = s.indexOf("..");
        if (i < 0) { return null; }
        try {
            final int start = Integer.parseInt(
                                  Util.stripChar(',',Util.take(s,i)));
            final int end = Integer.parseInt(
                                Util.stripChar(',',Util.drop(s,i+2)));
            return new Range(start,end);
        } catch (NumberFormatException e) { }
        return null;
    }
}
