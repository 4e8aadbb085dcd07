/*
 * Divides a square of side innerSize into a list of rectangular cells, one arrangement per style
 * number, and passes every cell through cellRect so that each one is inset by the margin before it
 * is added. The constructor fixes the style, margin and inner side. Each build method then reads
 * those fields and fills a new DrawableList, and the method chosen sets the cell count: one for
 * the single layout, two for split, three for half, four for alt, five for main and six for
 * complex. Every coordinate is a fixed fraction of innerSize (halves, thirds, quarters, fifths,
 * sevenths or eighths), measured from 0 to innerSize on both axes. The build methods share no
 * state besides the three fields, so they can be called in any order and any number of times.
 */
package com.belterix.photoiadesign.collage;

/**
 * In the shown code, only the constructor writes the three fields. They are package-private and
 * not final, and every build method reads them when it is called, so cells always reflect the
 * values current at that moment.
 */
public final class CollageLayout {
    /**
     * Picks the arrangement inside each build method. Each method reads the same number against
     * its own table: main and complex handle 1 to 34, alt handles 1 to 21, and half and split
     * handle 1 to 5. Any other value, including 0 and negatives, falls to that method's default
     * arrangement.
     */
    int layoutStyle;
    /**
     * Side of the square coordinate space that all cell fractions are taken from. It is a float so
     * that thirds, fifths and sevenths keep their fractional part: with 980, a third is about
     * 326.67 rather than 326.
     */
    float innerSize;
    /**
     * Inset, in the same units as innerSize, that cellRect applies on every side of every cell. It
     * is also passed on to each CellRect.
     */
    int margin;

    /**
     * The width is taken as the side of the whole square, and borderWidth is used both for the
     * outer trim and for the per-cell inset.
     */
    public CollageLayout(int style, int borderWidth, int width) {
        this.layoutStyle = style;
        // This must run before the next line. If it ran after, margin would still hold its default
        // of 0, and innerSize would come out equal to width.
        this.margin = borderWidth;
        // Computed in int arithmetic and only then widened to float. For example, width 1000 with
        // border 10 gives 1000 - 20 = 980. A border of more than half the width makes innerSize
        // negative, and every cell then has right below left.
        this.innerSize = width - margin * 2;
    }

    // Insets the cell by the margin on every side.
    private CellRect cellRect(float left, float top, float right, float bottom) {
        // Because both sides of a shared edge move inward, two neighbours that meet at x end at x
        // - margin and start at x + margin, which leaves 2 * margin between them. With innerSize
        // 980 and margin 10, a full-size cell becomes 10..970. Any span shorter than 2 * margin
        // comes out with right < left or bottom < top.
        return new CellRect(left + margin, top + margin, right - margin, bottom - margin, margin);
    }

    /**
     * Builds a five-cell arrangement for every style. Each case adds its cells in a fixed order,
     * and that order sets each cell's index in the returned list, so reordering the lines inside a
     * case changes which slot gets which rectangle.
     */
    public final DrawableList buildMainLayout() {
        // A new list is created on each call, so callers never share one returned list between
        // calls.
        DrawableList list = new DrawableList();
        switch (layoutStyle) {
            // The right third is a single full-height cell. The left two thirds are split at half
            // height, and each half is split into two columns a third wide. The cells run
            // top-left, top-middle, right column, bottom-left, bottom-middle.
            case 1:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, this.innerSize / 2.0f));
                // Every two-thirds boundary in this file is written as (innerSize * 2) / 3.
                // Because the expression is always the same, both neighbours of that edge get the
                // identical float, for example 653.3333 for 980, and no sliver opens or overlaps
                // between them.
                list.add(cellRect(this.innerSize / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize));
                // innerSize * 1.0f is exactly innerSize in float arithmetic, so (innerSize * 1.0f)
                // / 3.0f is bit-for-bit the same as innerSize / 3.0f, and this cell lines up with
                // the one above it.
                list.add(cellRect(0.0f, this.innerSize / 2.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                break;
            // The left third is one full-height cell. The right two thirds form a two-by-two grid
            // split at half height, added as top-middle, top-right, bottom-middle, bottom-right.
            case 2:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(this.innerSize / 3.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                break;
            // There are four corner squares a quarter of the side across and one centre square
            // from a quarter to three quarters. With 980, the corners span 0..245 and 735..980 and
            // the centre spans 245..735. The cross-shaped strips between the corners lie in no
            // cell. The centre square is added last.
            case 3:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 4.0f, this.innerSize / 4.0f));
                list.add(cellRect((this.innerSize * 3.0f) / 4.0f, 0.0f, this.innerSize, this.innerSize / 4.0f));
                list.add(cellRect(0.0f, (this.innerSize * 3.0f) / 4.0f, this.innerSize / 4.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 3.0f) / 4.0f, (this.innerSize * 3.0f) / 4.0f, this.innerSize, this.innerSize));
                list.add(cellRect((this.innerSize * 1.0f) / 4.0f, (this.innerSize * 1.0f) / 4.0f, (this.innerSize * 3.0f) / 4.0f, (this.innerSize * 3.0f) / 4.0f));
                break;
            // The left half is split at two thirds of the height into a tall top cell and a short
            // bottom cell. The right half is split into three equal rows, added top to bottom
            // after the left pair.
            case 4:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, this.innerSize / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, this.innerSize / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // The left half has three equal rows and the right half has a tall cell down to two
            // thirds above a bottom third. The right tall cell is added second, between the left
            // top and left middle cells, so list order does not follow columns.
            case 5:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, this.innerSize / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // Styles 6 and 24 share this arrangement. The top and bottom thirds are each split
            // into two halves, with a full-width band across the middle third, giving the order
            // top-left, top-right, band, bottom-left, bottom-right.
            case 6:
            case 24:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, this.innerSize / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, this.innerSize / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // The top third holds two halves. Below it, the left half is split at two thirds of
            // the height, while the right half is one cell running from a third of the height down
            // to the bottom.
            case 7:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, this.innerSize / 3.0f, this.innerSize, this.innerSize));
                break;
            // The top third is three equal squares, followed by two full-width bands for the
            // middle and bottom thirds.
            case 8:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, this.innerSize / 3.0f));
                list.add(cellRect(this.innerSize / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // This mirrors style 7 across the vertical centre line. Under two top halves, the left
            // half is one cell from a third down to the bottom, and the right half is split at two
            // thirds.
            case 9:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, this.innerSize / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // A full-width band fills the top third, three equal cells fill the middle third, and
            // another full-width band fills the bottom third.
            case 10:
                list.add(cellRect(0.0f, 0.0f, this.innerSize, this.innerSize / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 3.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // The left half is three equal rows, and the right half is split at half height. The
            // right top cell is added second and the right bottom cell last.
            case 11:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, this.innerSize / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                break;
            // The left column is a third-sized square above a cell from a third down to the
            // bottom. The middle column is a tall cell down to two thirds above a bottom third.
            // The right column is one full-height cell.
            case 12:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, this.innerSize / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize));
                break;
            // The top two thirds of the height hold two half-width cells. The bottom third is
            // split into three equal columns.
            case 13:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // The left column is three equal squares stacked top to bottom. The middle and right
            // thirds are each one full-height cell.
            case 14:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, this.innerSize / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize));
                break;
            // A third-sized square sits top-left, with a wide cell to its right spanning the top
            // half. Under the square, a strip runs from a third to half the height, which is
            // 326.67..490 for 980, a sixth of the side. The lower half is split at two thirds of
            // the width.
            case 15:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, this.innerSize / 3.0f));
                list.add(cellRect(this.innerSize / 3.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize / 3.0f, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                break;
            // The outer thirds are full-height columns. The middle third is split into three equal
            // rows. Order is left, the middle rows top to bottom, then right.
            case 16:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 3.0f));
                list.add(cellRect(this.innerSize / 3.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize));
                break;
            // This matches style 15 above half height. The lower half is instead split at one
            // third of the width, so the wide cell sits on the right.
            case 17:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, this.innerSize / 3.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                break;
            // The left and middle thirds are full-height columns. The right third is split into
            // three equal rows, added top to bottom.
            case 18:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // A wide cell covers the top half across two thirds of the width. The right third
            // above half height is split at one third into a top cell and a sixth-high strip. The
            // lower half is split at one third of the width.
            case 19:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                break;
            // A full-width band fills the top third. The middle and bottom thirds are each split
            // into two halves.
            case 20:
                list.add(cellRect(0.0f, 0.0f, this.innerSize, this.innerSize / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, this.innerSize / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // The top half is split at one third of the width. In the bottom half, a
            // two-thirds-wide cell sits on the left, and the right third is split at three
            // quarters of the height, which is 735 for 980, into two quarter-high cells.
            case 21:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize / 2.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize, (this.innerSize * 3.0f) / 4.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 3.0f) / 4.0f, this.innerSize, this.innerSize));
                break;
            // The outer thirds are each split at half height, and the middle third is one
            // full-height cell. Order is left top, left bottom, middle, right top, right bottom.
            case 22:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                break;
            // The top half is split at one third of the width. In the bottom half, the left third
            // is split at two thirds of the height into a sixth-high strip and a bottom third, and
            // the right two thirds is one cell added last.
            case 23:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize / 2.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                break;
            // This is style 23 with the top half split at two thirds of the width instead of one
            // third. The bottom half is identical.
            case 25:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                break;
            // The top half is three equal columns and the bottom half is two equal columns, so the
            // vertical seams do not line up across the middle.
            case 26:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, this.innerSize / 2.0f));
                list.add(cellRect(this.innerSize / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                break;
            // The top half is split at two thirds of the width. The bottom half repeats style 21,
            // with a left two-thirds cell and a right third split at three quarters of the height.
            case 27:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize, (this.innerSize * 3.0f) / 4.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 3.0f) / 4.0f, this.innerSize, this.innerSize));
                break;
            // The left half is split into two equal cells. The right half is split into three
            // equal rows, added after the left pair.
            case 28:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, this.innerSize / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, this.innerSize / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // A large square covers the top-left two thirds. The right third is split at a quarter
            // of the height, 245 for 980, into a short top cell and a cell reaching 653.33. The
            // bottom third is split into halves.
            case 29:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 4.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 4.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // Rows are measured in sevenths here. Two rows of halves each take 2/7 of the height,
            // 0..280 and 280..560 for 980. A full-width cell then fills the last 3/7, 560..980.
            case 30:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 7.0f));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, (this.innerSize * 2.0f) / 7.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 7.0f, this.innerSize / 2.0f, (this.innerSize * 4.0f) / 7.0f));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 2.0f) / 7.0f, this.innerSize, (this.innerSize * 4.0f) / 7.0f));
                list.add(cellRect(0.0f, (this.innerSize * 4.0f) / 7.0f, this.innerSize, this.innerSize));
                break;
            // A quarter-sized square sits top-left. A large cell to its right runs from a quarter
            // of the width to the edge and down to two thirds of the height. Under the square, a
            // strip runs from a quarter to two thirds of the height. The bottom third is split
            // into halves.
            case 31:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 4.0f, this.innerSize / 4.0f));
                list.add(cellRect(this.innerSize / 4.0f, 0.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 4.0f, this.innerSize / 4.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // This is style 26 turned upside down: two equal columns in the top half and three
            // equal columns in the bottom half.
            case 32:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, this.innerSize / 2.0f));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                break;
            // The top third holds two halves. Below it, a two-thirds-wide cell runs to the bottom
            // on the left, and the right third is split at two thirds of the height.
            case 33:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, this.innerSize / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, this.innerSize / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // The top third holds two halves. Below it, the left third is split at two thirds of
            // the height, and a single cell covers everything from one third across and one third
            // down to the far corner.
            case 34:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, this.innerSize / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, this.innerSize / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, this.innerSize / 3.0f, this.innerSize, this.innerSize));
                break;
            // Covers style 0, negatives and anything above 34. Four bars wind around a central
            // square from a third to two thirds: a top bar two thirds wide, a full-height left bar
            // below it, a right bar down to two thirds, and a bottom bar from one third across.
            default:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
        }
        // Every case and the default add exactly five cells, so the returned list always has five
        // entries.
        return list;
    }

    /**
     * Builds a four-cell arrangement. Every case, and the default, adds exactly four cells through
     * cellRect in a fixed order.
     */
    public final DrawableList buildAltLayout() {
        DrawableList list = new DrawableList();
        switch (layoutStyle) {
            // Two halves sit in the top third, followed by two full-width bands for the middle and
            // bottom thirds.
            case 1:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, this.innerSize / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, this.innerSize / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // The left third is split at half height. The middle and right thirds are each one
            // full-height cell.
            case 2:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize));
                break;
            // The left third is one full-height cell. The right two thirds are split into three
            // equal rows.
            case 3:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, 0.0f, this.innerSize, this.innerSize / 3.0f));
                list.add(cellRect(this.innerSize / 3.0f, this.innerSize / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // There are four full-height columns, each a quarter wide: 0..245, 245..490, 490..735
            // and 735..980 for 980, before the inset.
            case 4:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 4.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 4.0f, 0.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, (this.innerSize * 3.0f) / 4.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 3.0f) / 4.0f, 0.0f, this.innerSize, this.innerSize));
                break;
            // The left two thirds are split into three equal rows. The right third is one
            // full-height cell, added last.
            case 5:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize));
                break;
            // A full-width band fills the top third. Below it, the left half is one cell to the
            // bottom, and the right half is split at two thirds of the height.
            case 6:
                list.add(cellRect(0.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // A full-width band fills the top third, and the rest is split into three equal
            // full-depth columns.
            case 7:
                list.add(cellRect(0.0f, 0.0f, this.innerSize, this.innerSize / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 3.0f, this.innerSize, this.innerSize));
                break;
            // A full-width band fills the top third. Below it, the left half is split at two
            // thirds, and the right half is one cell to the bottom. The left bottom cell is added
            // last, after the right cell.
            case 8:
                list.add(cellRect(0.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize, this.innerSize));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize));
                break;
            // Full-width bands fill the top and bottom thirds, with the middle third split into
            // two halves.
            case 9:
                list.add(cellRect(0.0f, 0.0f, this.innerSize, this.innerSize / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, this.innerSize / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // The left half has two third-high cells stacked in the top two thirds, and the right
            // half is one cell covering the same depth. A full-width band fills the bottom third.
            case 10:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // The top half is split at two thirds of the width and the bottom half at one third,
            // which staggers the seams like brickwork.
            case 11:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                break;
            // The left half is a tall cell down to two thirds of the height, and a full-width band
            // fills the bottom third, added second. The right half above the band is split into
            // two third-high cells.
            case 12:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                break;
            // The left half is split at two thirds of the height and the right half at one third,
            // so the two horizontal seams do not meet.
            case 13:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, this.innerSize / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, this.innerSize / 3.0f, this.innerSize, this.innerSize));
                break;
            // The left half is split at one third of the height and the right half at two thirds.
            // The cells are added as left top, right top, left bottom, right bottom.
            case 14:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // The left and middle thirds are full-height columns. The right third is split at half
            // height.
            case 15:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                break;
            // The top half is split at one third of the width and the bottom half at two thirds,
            // the reverse of style 11's stagger.
            case 16:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize / 2.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                break;
            // Two full-width bands fill the top and middle thirds, and the bottom third is split
            // into two halves.
            case 17:
                list.add(cellRect(0.0f, 0.0f, this.innerSize, this.innerSize / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // There are four full-width bands, each a quarter high, stacked top to bottom.
            case 18:
                list.add(cellRect(0.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 4.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 4.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, this.innerSize, (this.innerSize * 3.0f) / 4.0f));
                list.add(cellRect(0.0f, (this.innerSize * 3.0f) / 4.0f, this.innerSize, this.innerSize));
                break;
            // Three equal columns fill the top two thirds of the height, above a full-width band
            // in the bottom third.
            case 19:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(this.innerSize / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // A full-width cell fills the top two thirds, and the bottom third is split into three
            // equal columns.
            case 20:
                list.add(cellRect(0.0f, 0.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // Three third-sized squares fill the top row, above one full-width cell covering the
            // remaining two thirds of the height.
            case 21:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // Covers style 0, negatives and anything above 21 with a plain two-by-two grid of
            // equal quarters.
            default:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, this.innerSize / 2.0f));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                break;
        }
        // Every case adds exactly four cells, so the list always has four entries.
        return list;
    }

    /**
     * Builds one cell over the whole square, ignoring layoutStyle. With innerSize 980 and margin
     * 10, it spans 10..970 on both axes.
     */
    public final DrawableList buildSingleLayout() {
        DrawableList list = new DrawableList();
        list.add(cellRect(0.0f, 0.0f, this.innerSize, this.innerSize));
        return list;
    }

    /**
     * Builds a six-cell arrangement. Every case, and the default, adds exactly six cells through
     * cellRect in a fixed order.
     */
    public final DrawableList buildComplexLayout() {
        DrawableList list = new DrawableList();
        switch (layoutStyle) {
            // Three equal squares fill the top third. Below them, a large square covers the left
            // two thirds, and the right third is split into two third-high cells.
            case 1:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // Rows are measured in fifths. The left third is split at 1/5, 2/5 and 4/5, which is
            // 196, 392 and 784 for 980, so its third cell is two fifths high. The right two thirds
            // are split at 3/5 (588).
            case 2:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 5.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 5.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 5.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 4.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 4.0f) / 5.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, (this.innerSize * 3.0f) / 5.0f, this.innerSize, this.innerSize));
                break;
            // The height is split into three bands. The width is split at one third in the top
            // band, at two thirds in the middle band, and at one third again in the bottom band,
            // so the seams zigzag.
            case 3:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // A three-by-two grid: three equal columns in each of two equal rows, added top row
            // first.
            case 4:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 2.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 2.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 2.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 2.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 2.0f, this.innerSize, this.innerSize));
                break;
            // This is the reverse zigzag of style 3: the width is split at two thirds in the top
            // band, at one third in the middle band, and at two thirds in the bottom band.
            case 5:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // A two-by-three grid: two equal columns in each of three equal rows, added row by
            // row.
            case 6:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 2.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 2.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize / 2.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 2.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 2.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 1.0f) / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // The outer columns are each a tall cell down to two thirds above a bottom third. The
            // middle column is a top third above a cell to the bottom. The three top pieces are
            // added first, then the three lower ones.
            case 7:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // Rows are measured in sevenths. A full-width band covers 0..3/7 (420 for 980), two
            // halves cover 3/7..5/7 (420..700), and three equal columns fill the rest.
            case 8:
                list.add(cellRect(0.0f, 0.0f, this.innerSize, (this.innerSize * 3.0f) / 7.0f));
                list.add(cellRect(0.0f, (this.innerSize * 3.0f) / 7.0f, this.innerSize / 2.0f, (this.innerSize * 5.0f) / 7.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 2.0f, (this.innerSize * 3.0f) / 7.0f, this.innerSize, (this.innerSize * 5.0f) / 7.0f));
                list.add(cellRect(0.0f, (this.innerSize * 5.0f) / 7.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, (this.innerSize * 5.0f) / 7.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 5.0f) / 7.0f, this.innerSize, this.innerSize));
                break;
            // The outer columns have a top third above a cell to the bottom, while the middle
            // column has a tall cell down to two thirds above a bottom third. This is style 7 with
            // the middle and outer columns swapped.
            case 9:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // Two halves fill the top third. A full-width band runs from a third down to 5/7
            // (326.67..700 for 980), and three equal columns fill the rest.
            case 10:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 2.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 2.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize, (this.innerSize * 5.0f) / 7.0f));
                list.add(cellRect(0.0f, (this.innerSize * 5.0f) / 7.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, (this.innerSize * 5.0f) / 7.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 5.0f) / 7.0f, this.innerSize, this.innerSize));
                break;
            // Rows are measured in eighths. The left half is split at 3/8 (367.5 for 980) and ends
            // at 6/8, while the right half is one cell down to 6/8 (735). Three equal columns fill
            // the bottom quarter.
            case 11:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 2.0f, (this.innerSize * 3.0f) / 8.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 2.0f, 0.0f, this.innerSize, (this.innerSize * 6.0f) / 8.0f));
                list.add(cellRect(0.0f, (this.innerSize * 3.0f) / 8.0f, this.innerSize / 2.0f, (this.innerSize * 6.0f) / 8.0f));
                list.add(cellRect(0.0f, (this.innerSize * 6.0f) / 8.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, (this.innerSize * 6.0f) / 8.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 6.0f) / 8.0f, this.innerSize, this.innerSize));
                break;
            // Two halves fill the top third. Three equal columns run from a third down to 4/7 (560
            // for 980), and a full-width cell fills the rest.
            case 12:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 2.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 2.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize / 3.0f, (this.innerSize * 4.0f) / 7.0f));
                list.add(cellRect(this.innerSize / 3.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 4.0f) / 7.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize, (this.innerSize * 4.0f) / 7.0f));
                list.add(cellRect(0.0f, (this.innerSize * 4.0f) / 7.0f, this.innerSize, this.innerSize));
                break;
            // This mirrors style 11: the left half is one cell down to 6/8, and the right half is
            // split at 3/8. The bottom quarter is three equal columns.
            case 13:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 2.0f, (this.innerSize * 6.0f) / 8.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 2.0f, 0.0f, this.innerSize, (this.innerSize * 3.0f) / 8.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 2.0f, (this.innerSize * 3.0f) / 8.0f, this.innerSize, (this.innerSize * 6.0f) / 8.0f));
                list.add(cellRect(0.0f, (this.innerSize * 6.0f) / 8.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, (this.innerSize * 6.0f) / 8.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 6.0f) / 8.0f, this.innerSize, this.innerSize));
                break;
            // A full-width band covers the top 3/7. Three equal columns run from 3/7 to 5/7, and
            // two halves fill the rest.
            case 14:
                list.add(cellRect(0.0f, 0.0f, this.innerSize, (this.innerSize * 3.0f) / 7.0f));
                list.add(cellRect(0.0f, (this.innerSize * 3.0f) / 7.0f, this.innerSize / 3.0f, (this.innerSize * 5.0f) / 7.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, (this.innerSize * 3.0f) / 7.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 5.0f) / 7.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 3.0f) / 7.0f, this.innerSize, (this.innerSize * 5.0f) / 7.0f));
                list.add(cellRect(0.0f, (this.innerSize * 5.0f) / 7.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 5.0f) / 7.0f, this.innerSize, this.innerSize));
                break;
            // Three equal columns fill the top 2/8 (245 for 980). Below them, the left half is
            // split at 5/8 (612.5), and the right half is one cell down to the bottom.
            case 15:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 2.0f) / 8.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 8.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 2.0f) / 8.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 8.0f, (this.innerSize * 1.0f) / 2.0f, (this.innerSize * 5.0f) / 8.0f));
                list.add(cellRect(0.0f, (this.innerSize * 5.0f) / 8.0f, (this.innerSize * 1.0f) / 2.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 1.0f) / 2.0f, (this.innerSize * 2.0f) / 8.0f, this.innerSize, this.innerSize));
                break;
            // Three equal columns fill the top 2/7 (280 for 980). A full-width band runs to 5/7
            // (700), and two halves fill the rest.
            case 16:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 7.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 7.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 2.0f) / 7.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 7.0f, this.innerSize, (this.innerSize * 5.0f) / 7.0f));
                list.add(cellRect(0.0f, (this.innerSize * 5.0f) / 7.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 5.0f) / 7.0f, this.innerSize, this.innerSize));
                break;
            // Three equal columns fill the top 2/8. Below them, the left half is one cell to the
            // bottom, and the right half is split at 5/8. This mirrors style 15.
            case 17:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 2.0f) / 8.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 8.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 2.0f) / 8.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 8.0f, (this.innerSize * 1.0f) / 2.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 1.0f) / 2.0f, (this.innerSize * 2.0f) / 8.0f, this.innerSize, (this.innerSize * 5.0f) / 8.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 2.0f, (this.innerSize * 5.0f) / 8.0f, this.innerSize, this.innerSize));
                break;
            // Three equal columns fill the top 2/7. Two halves run from 2/7 to 4/7 (280..560 for
            // 980), and a full-width cell fills the rest.
            case 18:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 7.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 7.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 2.0f) / 7.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 7.0f, this.innerSize / 2.0f, (this.innerSize * 4.0f) / 7.0f));
                list.add(cellRect(this.innerSize / 2.0f, (this.innerSize * 2.0f) / 7.0f, this.innerSize, (this.innerSize * 4.0f) / 7.0f));
                list.add(cellRect(0.0f, (this.innerSize * 4.0f) / 7.0f, this.innerSize, this.innerSize));
                break;
            // In the top 3/5, the left third has three fifth-high cells and the right two thirds
            // is one cell. The bottom 2/5 is split at two thirds of the width, and its two cells
            // are added last.
            case 19:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 5.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 5.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 5.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 3.0f) / 5.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 3.0f) / 5.0f, this.innerSize, this.innerSize));
                break;
            // The left two thirds are split at half height. The right third is four quarter-high
            // cells. The left bottom cell is added fourth, between the second and third right
            // cells.
            case 20:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 4.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 4.0f, this.innerSize, (this.innerSize * 1.0f) / 2.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize, (this.innerSize * 3.0f) / 4.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 3.0f) / 4.0f, this.innerSize, this.innerSize));
                break;
            // The left third is split at 1/5, 2/5 and 3/5, so its last cell is two fifths high.
            // The right two thirds are split at 3/5.
            case 21:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 5.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 5.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 5.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 3.0f) / 5.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, (this.innerSize * 3.0f) / 5.0f, this.innerSize, this.innerSize));
                break;
            // The left third is four quarter-high cells and the right two thirds are split at half
            // height. The left bottom quarter is added last, after the right bottom half.
            case 22:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize / 4.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 4.0f, this.innerSize / 3.0f, (this.innerSize * 1.0f) / 2.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 2.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 3.0f) / 4.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                list.add(cellRect(0.0f, (this.innerSize * 3.0f) / 4.0f, this.innerSize / 3.0f, this.innerSize));
                break;
            // In the top 3/5, a large cell fills the left two thirds and the right third has three
            // fifth-high cells. The bottom 2/5 is split at one third of the width.
            case 23:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 5.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 5.0f, this.innerSize, (this.innerSize * 2.0f) / 5.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 5.0f, this.innerSize, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 3.0f) / 5.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, (this.innerSize * 3.0f) / 5.0f, this.innerSize, this.innerSize));
                break;
            // In the top half, the left third is split at a quarter of the height and the right
            // two thirds is one cell. In the bottom half, a two-thirds cell sits on the left and
            // the right third is split at three quarters.
            case 24:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize / 4.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 4.0f, this.innerSize / 3.0f, (this.innerSize * 1.0f) / 2.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 2.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize, (this.innerSize * 3.0f) / 4.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 3.0f) / 4.0f, this.innerSize, this.innerSize));
                break;
            // The top 3/5 matches style 23. The bottom 2/5 is split at two thirds of the width
            // instead of one third.
            case 25:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 5.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 5.0f, this.innerSize, (this.innerSize * 2.0f) / 5.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 5.0f, this.innerSize, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 3.0f) / 5.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 3.0f) / 5.0f, this.innerSize, this.innerSize));
                break;
            // In the top half, a two-thirds cell sits on the left and the right third is split at
            // a quarter. In the bottom half, the left third is split at three quarters, and the
            // right two thirds is one cell added last.
            case 26:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 4.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 4.0f, this.innerSize, (this.innerSize * 1.0f) / 2.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 2.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 3.0f) / 4.0f));
                list.add(cellRect(0.0f, (this.innerSize * 3.0f) / 4.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                break;
            // In the top 3/5, the left third is split at 1/5 and the right two thirds is one cell.
            // In the bottom 2/5, a two-thirds cell sits on the left and the right third is split
            // at 4/5.
            case 27:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 5.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 5.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 3.0f) / 5.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 3.0f) / 5.0f, this.innerSize, (this.innerSize * 4.0f) / 5.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 4.0f) / 5.0f, this.innerSize, this.innerSize));
                break;
            // A large square covers the top-left two thirds, with the right third beside it split
            // into two third-high cells. Three equal columns fill the bottom third.
            case 28:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // The left third is split at 1/5, 3/5 and 4/5, so its second cell is two fifths high.
            // The right two thirds are split at 3/5, and the lower right cell is added last.
            case 29:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 5.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 5.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 3.0f) / 5.0f, this.innerSize / 3.0f, (this.innerSize * 4.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 4.0f) / 5.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, (this.innerSize * 3.0f) / 5.0f, this.innerSize, this.innerSize));
                break;
            // A third-sized square sits top-left, and a large cell to its right runs down to two
            // thirds. Under the square is one more third-sized square, and three equal columns
            // fill the bottom third.
            case 30:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                break;
            // In the top 3/5, a two-thirds cell sits on the left and the right third is split at
            // 1/5. In the bottom 2/5, the left third is split at 4/5 and the right two thirds is
            // one cell.
            case 31:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 5.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 5.0f, this.innerSize, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 3.0f) / 5.0f, this.innerSize / 3.0f, (this.innerSize * 4.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 4.0f) / 5.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, (this.innerSize * 3.0f) / 5.0f, this.innerSize, this.innerSize));
                break;
            // Three equal squares fill the top third, with one more square under the top-left one.
            // A large cell covers everything from one third across and one third down. The
            // bottom-left square is added last.
            case 32:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, (this.innerSize * 1.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect((this.innerSize * 1.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize, this.innerSize));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 3.0f, this.innerSize));
                break;
            // The top 3/5 matches style 31. In the bottom 2/5, a two-thirds cell sits on the left
            // and the right third is split at 4/5.
            case 33:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 5.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 5.0f, this.innerSize, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 3.0f) / 5.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 3.0f) / 5.0f, this.innerSize, (this.innerSize * 4.0f) / 5.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 4.0f) / 5.0f, this.innerSize, this.innerSize));
                break;
            // The left two thirds are split at 3/5. The right third is split at 1/5, 2/5 and 4/5,
            // so its third cell is two fifths high. The left bottom cell is added fifth, between
            // the two lowest right cells.
            case 34:
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 3.0f) / 5.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 5.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 1.0f) / 5.0f, this.innerSize, (this.innerSize * 2.0f) / 5.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 5.0f, this.innerSize, (this.innerSize * 4.0f) / 5.0f));
                list.add(cellRect(0.0f, (this.innerSize * 3.0f) / 5.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 4.0f) / 5.0f, this.innerSize, this.innerSize));
                break;
            // Covers style 0, negatives and anything above 34: two full-height columns a third
            // wide, with the right third split into four quarter-high cells.
            default:
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize / 4.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 4.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, this.innerSize / 2.0f, this.innerSize, (this.innerSize * 3.0f) / 4.0f));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 3.0f) / 4.0f, this.innerSize, this.innerSize));
                break;
        }
        // Every case adds exactly six cells, so the returned list always has six entries.
        return list;
    }


    /**
     * Builds a three-cell arrangement with a chain of if branches instead of a switch. Every
     * branch adds exactly three cells.
     */
    public final DrawableList buildHalfLayout() {
        DrawableList list = new DrawableList();
        // Style 0 skips the chain, and values outside 1 to 5 pass through it without a match. Both
        // reach the same default arrangement below.
        if (layoutStyle != 0) {
            // Three equal full-height columns.
            if (layoutStyle == 1) {
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 3.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize));
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, 0.0f, this.innerSize, this.innerSize));
                // Each branch returns straight away. Without these returns, execution would
                // continue into the default additions below and the list would hold six cells.
                return list;
            } else if (layoutStyle == 2) {
                // Three equal full-width bands stacked top to bottom.
                list.add(cellRect(0.0f, 0.0f, this.innerSize, this.innerSize / 3.0f));
                list.add(cellRect(0.0f, this.innerSize / 3.0f, this.innerSize, (this.innerSize * 2.0f) / 3.0f));
                list.add(cellRect(0.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                return list;
            } else if (layoutStyle == 3) {
                // The left half is split at half height, and the right half is one full-height
                // cell added last.
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, this.innerSize));
                return list;
            } else if (layoutStyle == 4) {
                // The left half is one full-height cell, and the right half is split at half
                // height.
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, this.innerSize));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(this.innerSize / 2.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                return list;
            } else if (layoutStyle == 5) {
                // Two halves fill the top half, above a full-width cell filling the bottom half.
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, this.innerSize / 2.0f));
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                return list;
            }
        }
        // Reached for style 0 or any value outside 1 to 5: a full-width cell over the top half,
        // with two halves below it.
        list.add(cellRect(0.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
        list.add(cellRect(0.0f, this.innerSize / 2.0f, this.innerSize / 2.0f, this.innerSize));
        list.add(cellRect(this.innerSize / 2.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
        return list;
    }

    /**
     * Builds a two-cell arrangement with the same branch-and-return pattern as buildHalfLayout.
     * Style 0 and values outside 1 to 5 both reach the default pair at the end.
     */
    public final DrawableList buildSplitLayout() {
        DrawableList list = new DrawableList();
        if (layoutStyle != 0) {
            if (layoutStyle == 1) {
                // The square is split at half height into top and bottom cells.
                list.add(cellRect(0.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                return list;
            } else if (layoutStyle == 2) {
                // Only two diagonal quarters become cells: top-right first, then bottom-left. The
                // top-left and bottom-right quarters lie in no cell.
                list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, this.innerSize / 2.0f));
                list.add(cellRect(0.0f, this.innerSize / 2.0f, this.innerSize / 2.0f, this.innerSize));
                return list;
            } else if (layoutStyle == 3) {
                // Also diagonal quarters, but the bottom-right quarter is added first and the
                // top-left second, so index 0 is the lower cell.
                list.add(cellRect(this.innerSize / 2.0f, this.innerSize / 2.0f, this.innerSize, this.innerSize));
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, this.innerSize / 2.0f));
                return list;
            } else if (layoutStyle == 4) {
                // A large square from a third to the far corner (326.67..980 for 980) is added
                // first, then a small third-sized square at the top-left. The L-shaped strips
                // beside the small square lie in neither cell.
                list.add(cellRect(this.innerSize / 3.0f, this.innerSize / 3.0f, this.innerSize, this.innerSize));
                list.add(cellRect(0.0f, 0.0f, this.innerSize / 3.0f, this.innerSize / 3.0f));
                return list;
            } else if (layoutStyle == 5) {
                // A small third-sized square at the bottom-right, from two thirds to the edge, is
                // added first. A large two-thirds square at the top-left is added second.
                list.add(cellRect((this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f, this.innerSize, this.innerSize));
                list.add(cellRect(0.0f, 0.0f, (this.innerSize * 2.0f) / 3.0f, (this.innerSize * 2.0f) / 3.0f));
                return list;
            }
        }
        // Reached for style 0 or any value outside 1 to 5: the square is split at half width into
        // left and right cells.
        list.add(cellRect(0.0f, 0.0f, this.innerSize / 2.0f, this.innerSize));
        list.add(cellRect(this.innerSize / 2.0f, 0.0f, this.innerSize, this.innerSize));
        return list;
    }

}
