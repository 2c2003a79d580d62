/*
 * Extends the base map parser with fuller vertex and edge parsing for .lxmap archives. Overriding
 * the no-argument setters makes prepareParse install EVertexParse and EEdgeParse on every parse.
 * Each of these runs the base assignment first and then reads its extra fields from the same
 * extraction result.
 */
package com.raltafen.rcs.core.graph;

import com.raltafen.rcs.core.graph.model.EdgePo;
import com.raltafen.rcs.core.graph.model.VertexPo;

public class LxNewMapParse extends LxMapParse{

    private static final String SUPPORT_FILE_SUFFIX = ".lxmap";

    public String getSupportSuffix() {
        return SUPPORT_FILE_SUFFIX;
    }

    /**
     * prepareParse calls this, so the choice replaces the base parser each time parse runs.
     */
    public void setVertexParse(){
        setVertexParse(new EVertexParse());
    }

    public void setEdgeParse(){
        setEdgeParse(new EEdgeParse());
    }
    @Override
    protected void extendProcess(String record) {
        super.extendProcess(record);
    }

    /**
     * Adds docking and outbound poses, the back and park flags, and the trailing extension text to
     * the base vertex fields.
     */
    protected class EVertexParse extends BaseVertexParse{

        private static final int INBOUND = 12;
        private static final int OUTBOUND = 13;
        private static final int FORBIDDEN_BACK = 14;
        private static final int ALLOW_PARK = 15;
        private static final int VERTEX_EXTENDS = 22;

        protected EVertexParse() {
            super();
        }

        @Override
        public VertexPo assignment(StringTemplateExtractor.ExtractResult result, VertexPo spot) {

            super.assignment(result, spot);

            String inbound = result.extractValue(INBOUND);
            // A pose must be exactly three comma-separated numbers: "1.5,2.0,90" sets x 1.5, y 2.0
            // and theta 90, while an empty field or any other count leaves the pose unset.
            String[] inboundArray = inbound.split(",");
            if (inboundArray.length == 3) {
                spot.setDockingX(Double.parseDouble(inboundArray[0]));
                spot.setDockingY(Double.parseDouble(inboundArray[1]));
                spot.setDockingTheta(Double.parseDouble(inboundArray[2]));
            }

            String outbound = result.extractValue(OUTBOUND);
            String[] outboundArray = outbound.split(",");
            if (outboundArray.length == 3) {
                spot.setOutboundX(Double.parseDouble(outboundArray[0]));
                spot.setOutboundY(Double.parseDouble(outboundArray[1]));
                spot.setOutboundTheta(Double.parseDouble(outboundArray[2]));
            }

            // A missing or blank field defaults to 0, so this flag is on only when the line gives
            // an explicit value.
            String forbiddenBack = (result.extractValue(FORBIDDEN_BACK) == null || "".equals(result.extractValue(FORBIDDEN_BACK).trim())) ? "0": result.extractValue(FORBIDDEN_BACK);
            spot.setForbiddenBack(Integer.parseInt(forbiddenBack));

            // A missing or blank field defaults to 1, the opposite of the back flag's default
            // above.
            String allowPark = (result.extractValue(ALLOW_PARK) == null || "".equals(result.extractValue(ALLOW_PARK).trim())) ? "1" : result.extractValue(ALLOW_PARK);
            spot.setAllowPark(Integer.parseInt(allowPark));

            // Kept as raw text with no parsing.
            spot.setExtend(result.extractValue(VERTEX_EXTENDS));
            return spot;
        }
    }

    /**
     * Adds speed, safe distance, the mode fields and the extension text to the base edge fields;
     * each numeric field must parse, or the line throws NumberFormatException.
     */
    protected class EEdgeParse extends BaseEdgeParse {
        private static final int MAX_SPEED = 8;
        private static final int SAFE_DISTANCE = 9;
        private static final int POINT_MODE = 10;
        private static final int IS_AVOIDANCE = 11;
        private static final int AVOVIDANCE_MODE = 12;
        private static final int EXPANSION_MODE = 13;
        private static final int NAVIGATION_MODE = 15;
        private static final int TURNING_MODE = 16;
        private static final int EDGE_EXTENDS = 22;

        protected EEdgeParse() {
            super();
        }

        @Override
        public EdgePo assignment(StringTemplateExtractor.ExtractResult result, EdgePo line) {
            EdgePo assignment = super.assignment(result, line);
            assignment.setMaxSpeed(Double.parseDouble(result.extractValue(MAX_SPEED)));
            assignment.setSafeDistance(Double.parseDouble(result.extractValue(SAFE_DISTANCE)));
            assignment.setPointMode(Integer.parseInt(result.extractValue(POINT_MODE)));
            assignment.setIsAvoidance(Integer.parseInt(result.extractValue(IS_AVOIDANCE)));
            assignment.setAvoidanceMode(Integer.parseInt(result.extractValue(AVOVIDANCE_MODE)));
            assignment.setExpansionMode(Integer.parseInt(result.extractValue(EXPANSION_MODE)));
            assignment.setNavigationMode(Integer.parseInt(result.extractValue(NAVIGATION_MODE)));
            assignment.setTurningMode(Integer.parseInt(result.extractValue(TURNING_MODE)));
            assignment.setExtend(result.extractValue(EDGE_EXTENDS));
            return assignment;
        }
    }
}
