/*
 * Turns a polygon string into an android Path scaled by ratio. A string whose first non-space
 * character is a digit is read as space-separated "x,y" pairs joined by straight lines. Any other
 * string is read by the shared parser as commands, and the shared drawer builds the path from
 * them.
 */
package com.selrabex.imjlib.imjprintsdk.draws.HzGraph;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

class HwPolygonParser {
    protected HwSVGDrawer mdrawer = null;

    protected HwSVGParser mparser = null;

    public HwPolygonParser(HwSVGParser parser, HwSVGDrawer drawer) {
        mparser = parser;
        mdrawer = drawer;
    }

    public Path parsePolygonStr(String pstr, double ratio) {

        // Leading spaces are removed so the digit test below sees real content; an empty or
        // all-space string throws StringIndexOutOfBoundsException here.
        while (pstr.charAt(0) == ' ')
            pstr = pstr.substring(1);

        Path polygon = new Path();

        char c = pstr.charAt(0);
        // The first character chooses the format: "10,20 30,40" takes this branch, while "M10 20"
        // or a leading '-' or '.' goes to the parser.
        if (c >= '0' && c <= '9') {
            String[] ptset = pstr.split("[ ]+");

            List<String> temptsets = new ArrayList<>();
            for (String item : ptset) {
                item = item.trim();
                if (!item.equals("")) temptsets.add(item);
            }

            for (int i = 0; i < temptsets.size(); i++) {
                String item = temptsets.get(i);
                String[] ptxy = item.split(",");
                float pointx = Float.parseFloat(ptxy[0].trim());
                float pointy = Float.parseFloat(ptxy[1].trim());
                pointx *= ratio;
                pointy *= ratio;
                // Example with ratio 0.5 and "0,0 100,0 100,50": moveTo(0,0), lineTo(50,0),
                // lineTo(50,25), then close joins back to the start.
                if (i == 0) polygon.moveTo(pointx, pointy);
                else polygon.lineTo(pointx, pointy);
            }
            polygon.close();
        } else {
            // Resetting replaces the shared parser's input, so any earlier read position is lost.
            mparser.resetString(pstr);

            List<HwSVGDrawer.HwCmd> cmdlst = new ArrayList<>();
            while (true) {
                HwSVGDrawer.HwCmd cmd = mparser.nextCmd();
                if (cmd == null) break;

                cmdlst.add(cmd);
            }

            // 缩放
            for (HwSVGDrawer.HwCmd item : cmdlst) {
                for (HwSVGDrawer.HwPoint pt : item.points) {
                    pt.x *= ratio;
                    pt.y *= ratio;
                }
            }

            polygon.set(mdrawer.makePath(cmdlst));
        }

        return polygon;
    }
}
