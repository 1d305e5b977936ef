/*
 * Parses SVG path data incrementally. resetString loads a string and clears the cursor and pen
 * state, then each nextCmd call reads one command and returns it with absolute points, until it
 * returns null. The parser tracks the current point, the start of the sub-path, the last control
 * point and the previous output command. Relative coordinates, Z and the smooth S and T forms
 * depend on this state. A coordinate group with no letter reuses the last letter, with M continued
 * as L.
 */
package com.selrabex.imjlib.imjprintsdk.draws.HzGraph;

/**
 * Reads SVG path data ("M318,251C325,288,...z") one command at a time. Absolute and relative
 * forms of M, L, H, V, C, S, Q, T and Z are read; the result is always absolute, with H and V
 * given as L and S and T with their reflected control point as C and Q. Repeated coordinate
 * groups after a command repeat it (after M they are lines).
 */
public class HwSVGParser {
    private String s = "";
    /**
     * Index of the next unread character in s.
     */
    private int pos;
    /**
     * The last command letter as written, case kept, used for implicit repeats; it is 0 before the
     * first command.
     */
    private char last = 0;
    /**
     * curX/curY is the pen after the last command, startX/startY is the last M point that Z
     * returns to, and ctrlX/ctrlY is the last C's second control or the last Q's control.
     */
    private double curX, curY, startX, startY, ctrlX, ctrlY;
    /**
     * The output letter of the last command; S and T reflect the control point only when it
     * matches.
     */
    private char prevCmd = 0;

    /**
     * Must be called before parsing a new string, since all state carries over otherwise; null is
     * read as empty.
     */
    public void resetString(String str) {
        s = str == null ? "" : str;
        pos = 0;
        last = 0;
        curX = curY = startX = startY = ctrlX = ctrlY = 0;
        prevCmd = 0;
    }

    /**
     * Returns null at the end of the data or at anything that is not path syntax.
     */
    public HwSVGDrawer.HwCmd nextCmd() {
        skipSeparators();
        if (pos >= s.length())
            return null;
        char c = s.charAt(pos);
        if (Character.isLetter(c)) {
            pos++;
        } else if (last != 0 && last != 'Z' && last != 'z') {
            // Extra pairs after a moveto are line segments, and the relative or absolute case is
            // kept.
            c = (last == 'M') ? 'L' : (last == 'm') ? 'l' : last;
        } else {
            return null;
        }
        last = c;
        boolean rel = Character.isLowerCase(c);
        char up = Character.toUpperCase(c);
        // Relative commands add to the current point: at (10,20), "l5,5" yields L(15,25).
        double ox = rel ? curX : 0, oy = rel ? curY : 0;
        HwSVGDrawer.HwCmd cmd;
        try {
            switch (up) {
                case 'M':
                case 'L': {
                    cmd = new HwSVGDrawer.HwCmd(up);
                    curX = ox + number();
                    curY = oy + number();
                    if (up == 'M') {
                        startX = curX;
                        startY = curY;
                    }
                    cmd.points.add(new HwSVGDrawer.HwPoint(curX, curY));
                    break;
                }
                case 'H':
                case 'V': {
                    cmd = new HwSVGDrawer.HwCmd('L');
                    if (up == 'H') curX = ox + number();
                    else curY = oy + number();
                    cmd.points.add(new HwSVGDrawer.HwPoint(curX, curY));
                    break;
                }
                case 'C':
                case 'S': {
                    cmd = new HwSVGDrawer.HwCmd('C');
                    double x1, y1;
                    if (up == 'S') {
                        // Reflection only follows a cubic: at current (50,50) with last control
                        // (40,30) the first control is (60,70); otherwise it is the current point.
                        boolean smooth = prevCmd == 'C';
                        x1 = smooth ? 2 * curX - ctrlX : curX;
                        y1 = smooth ? 2 * curY - ctrlY : curY;
                    } else {
                        x1 = ox + number();
                        y1 = oy + number();
                    }
                    // Kept in ctrlX/ctrlY so that a following S can reflect it.
                    ctrlX = ox + number();
                    ctrlY = oy + number();
                    double x = ox + number(), y = oy + number();
                    cmd.points.add(new HwSVGDrawer.HwPoint(x1, y1));
                    cmd.points.add(new HwSVGDrawer.HwPoint(ctrlX, ctrlY));
                    cmd.points.add(new HwSVGDrawer.HwPoint(x, y));
                    curX = x;
                    curY = y;
                    break;
                }
                case 'Q':
                case 'T': {
                    cmd = new HwSVGDrawer.HwCmd('Q');
                    if (up == 'T') {
                        boolean smooth = prevCmd == 'Q';
                        // Because a T is output as Q, a T after a T also reflects, chaining smooth
                        // curves.
                        ctrlX = smooth ? 2 * curX - ctrlX : curX;
                        ctrlY = smooth ? 2 * curY - ctrlY : curY;
                    } else {
                        ctrlX = ox + number();
                        ctrlY = oy + number();
                    }
                    double x = ox + number(), y = oy + number();
                    cmd.points.add(new HwSVGDrawer.HwPoint(ctrlX, ctrlY));
                    cmd.points.add(new HwSVGDrawer.HwPoint(x, y));
                    curX = x;
                    curY = y;
                    break;
                }
                // Takes no numbers; the pen returns to the sub-path start for the next relative
                // command.
                case 'Z':
                    cmd = new HwSVGDrawer.HwCmd('Z');
                    curX = startX;
                    curY = startY;
                    break;
                default:
                    return null;
            }
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            return null;
        }
        // Stores the output letter, so H and V count as L, and S counts as C.
        prevCmd = cmd.cmd;
        return cmd;
    }

    private void skipSeparators() {
        while (pos < s.length() && (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == ','))
            pos++;
    }

    /**
     * Reads a signed decimal with at most one dot and an optional exponent, stopping at any other
     * character: "10-5" reads as 10 then -5, and ".5.5" as .5 then .5.
     */
    private double number() {
        skipSeparators();
        int start = pos;
        if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+'))
            pos++;
        boolean dot = false;
        while (pos < s.length()) {
            char ch = s.charAt(pos);
            if (Character.isDigit(ch)) {
                pos++;
            } else if (ch == '.' && !dot) {
                dot = true;
                pos++;
            } else if ((ch == 'e' || ch == 'E') && pos + 1 < s.length()) {
                pos++;
                if (s.charAt(pos) == '-' || s.charAt(pos) == '+')
                    pos++;
            } else {
                break;
            }
        }
        // An empty token, as when a letter stands where a number should, throws
        // NumberFormatException, which nextCmd turns into null.
        return Double.parseDouble(s.substring(start, pos));
    }
}
