package com.selrabex.imjlib.imjprintsdk.draws.HzGraph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns parsed SVG path commands into an android Path and draws them. Each HwCmd holds an
 * upper-case command letter and its points in absolute coordinates: M and L one point, Q two
 * (control, end), C three (two controls, end), Z none.
 */
public class HwSVGDrawer {

    public static class HwPoint {
        public double x;
        public double y;

        public HwPoint(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class HwCmd {
        public char cmd;
        public List<HwPoint> points = new ArrayList<>();

        public HwCmd(char cmd) {
            this.cmd = cmd;
        }
    }

    public Path makePath(List<HwCmd> cmds) {
        Path path = new Path();
        for (HwCmd c : cmds) {
            List<HwPoint> p = c.points;
            switch (c.cmd) {
                case 'M':
                    path.moveTo((float) p.get(0).x, (float) p.get(0).y);
                    break;
                case 'L':
                    path.lineTo((float) p.get(0).x, (float) p.get(0).y);
                    break;
                case 'Q':
                    path.quadTo((float) p.get(0).x, (float) p.get(0).y, (float) p.get(1).x, (float) p.get(1).y);
                    break;
                case 'C':
                    path.cubicTo((float) p.get(0).x, (float) p.get(0).y, (float) p.get(1).x, (float) p.get(1).y,
                            (float) p.get(2).x, (float) p.get(2).y);
                    break;
                case 'Z':
                    path.close();
                    break;
                default:
                    break;
            }
        }
        return path;
    }

    /**
     * evenOdd fills overlapping sub-paths by the even-odd rule, so the inner outline of a glyph
     * cuts a hole; otherwise the non-zero winding rule is used.
     */
    public void drawPath(Canvas canvas, List<HwCmd> cmds, Paint paint, boolean evenOdd) {
        Path path = makePath(cmds);
        path.setFillType(evenOdd ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
        canvas.drawPath(path, paint);
    }
}
