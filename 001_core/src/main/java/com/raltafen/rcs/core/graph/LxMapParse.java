/*
 * Reads a zipped map archive into a TopologyMap. parse calls prepareParse first, which builds an
 * empty map, loads the stored map for the id, and resets the lookup tables and line parsers.
 * doParse then walks every zip entry, feeds each line of the .lxmap and .yaml entries to process,
 * and records the .png entry size. process tests each line for markers and fills in the map
 * header, vertices and edges; vertex lines record a ref id to code mapping that later edge lines
 * use to name their ends. All of this state lives in fields, so one instance must not run two
 * parses at once.
 */
package com.raltafen.rcs.core.graph;

import com.raltafen.rcs.core.base.Pair;
import com.raltafen.rcs.core.graph.model.EdgePo;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.core.graph.model.VertexPo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;

public class LxMapParse implements MapParser {
    public static final String DESCRIPTION = "Description:";
    public static final String RECT = "Rect:";
    public static final String VERTEX_FLAG = "Cairn: Goal";
    public static final String EDGE_FLAG = "Cairn: Route";
    public static final String RESOLUTION = "resolution";
    private static final String SUPPORT_FILE_SUFFIX = ".lxmap";
    private static final String BACKGROUND_FILE_SUFFIX = ".png";
    private static final String YAML_FILE_SUFFIX = ".yaml";

    /**
     * Line parsers; prepareParse replaces both through the no-argument setters, so a subclass
     * picks them by overriding those setters.
     */
    private BaseVertexParse vertexParse;
    private BaseEdgeParse edgeParse;
    private TopologyMap topologyMap;

    /**
     * Stored vertex records keyed by code, and stored edge records keyed by (source, target);
     * process uses them to carry stored ids onto parsed records.
     */
    private Map<String, VertexPo> vertexPoMap;
    private Map<Pair<String, String>, EdgePo> edgePoMap;

    private Long mapId;

    /**
     * Maps a vertex line's ref id to its code; BaseVertexParse.parse fills it and BaseEdgeParse
     * reads it to name edge ends.
     */
    private Map<String, String> refIdToName;

    public String getSupportSuffix() {
        return SUPPORT_FILE_SUFFIX;
    }

    public void setVertexParse(BaseVertexParse vertexParse) {
        this.vertexParse = vertexParse;
    }

    public void setEdgeParse(BaseEdgeParse edgeParse) {
        this.edgeParse = edgeParse;
    }

    /**
     * Installs the default vertex parser; prepareParse calls this on every parse, so a subclass
     * that overrides it decides which parser is used.
     */
    public void setVertexParse() {
        vertexParse = new BaseVertexParse();
    }

    public void setEdgeParse() {
        edgeParse = new BaseEdgeParse();
    }

    /**
     * prepareParse must run before doParse, because process reads the map, lookup tables and
     * parsers that it sets up.
     */
    public TopologyMap parse(File file, Long mapId) {
        prepareParse(mapId);
        doParse(file);
        return topologyMap;
    }

    protected void doParse(File file) {
        TopologyMapPo mapPo = topologyMap.getMapPo();
        try (ZipFile zipFile = new ZipFile(file)) {
            // The file size is the archive's length in megabytes, the unit the map upload stores.
            mapPo.setFileSize(file.length() / (1024.0 * 1024.0));
            // Entries are handled in archive order, so an edge line read before the vertex lines
            // it refers to finds no name for its ends.
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                if (zipEntry.getName().endsWith(getSupportSuffix())) {
                    InputStream fin = zipFile.getInputStream(zipEntry);
                    BufferedReader br = new BufferedReader(new InputStreamReader(fin));
                    String line;
                    while ((line = br.readLine()) != null) {
                        process(line);
                    }
                } else if (zipEntry.getName().endsWith(YAML_FILE_SUFFIX)) {
                    InputStream fin = zipFile.getInputStream(zipEntry);
                    BufferedReader br = new BufferedReader(new InputStreamReader(fin));
                    String line;
                    while ((line = br.readLine()) != null) {
                        process(line);
                    }
                } else if (zipEntry.getName().endsWith(BACKGROUND_FILE_SUFFIX)) {
                    // Stores the uncompressed size the zip entry reports, in bytes;
                    // ZipEntry.getSize gives -1 when that size is unknown.
                    mapPo.setBackgroundImgSize((double) (zipEntry.getSize()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The name is set from the archive's file name after parsing, so it replaces any name on a
        // reused stored record.
        String name = file.getName();
        mapPo.setName(name);
    }

    protected void prepareParse(Long mapId) {
        topologyMap = new TopologyMap();
        topologyMap.setVertexes(new ArrayList<>());
        topologyMap.setEdges(new ArrayList<>());

        // When the id has a stored map, its record object is reused and its vertices and edges are
        // indexed so that parsed items keep their stored ids; otherwise everything starts empty.
        TopologyMap dbTopologyMap = TopologyMap.get(mapId);
        if (dbTopologyMap.getMapPo() != null) {
            this.mapId = mapId;
            topologyMap.setMapPo(dbTopologyMap.getMapPo());

            List<Vertex> vertexes = dbTopologyMap.getVertexes();
            // Collectors.toMap throws IllegalStateException if two stored vertices share a code,
            // and likewise if two stored edges share the same source and target.
            vertexPoMap = vertexes.stream().collect(Collectors.toMap(e -> e.getVertexPo().getCode(), Vertex::getVertexPo));

            List<Edge> edges = dbTopologyMap.getEdges();
            edgePoMap = edges.stream().collect(
                    Collectors.toMap(e -> new Pair<>(e.getEdgePo().getSource(), e.getEdgePo().getTarget()), Edge::getEdgePo));
        } else {
            this.mapId = mapId;
            topologyMap.setMapPo(new TopologyMapPo());
            vertexPoMap = new HashMap<>();
            edgePoMap = new HashMap<>();
        }

        // Reset on each parse so that ref ids from an earlier file do not carry over into this
        // one.
        refIdToName = new HashMap<>();

        setVertexParse();
        setEdgeParse();

    }

    /**
     * The marker checks are independent rather than else-if, so a line holding several markers
     * runs every matching branch; extendProcess always runs last.
     */
    protected void process(String record) {
        if (record.contains(DESCRIPTION)) {
            TopologyMapPo mapPo = topologyMap.getMapPo();
            // Keeps the text after the marker. "Description: x" gives " x", and a line ending
            // with the marker gives "".
            mapPo.setDescription(record.substring(record.indexOf(DESCRIPTION) + DESCRIPTION.length()));
        }
        if (record.contains(VERTEX_FLAG)) {
            VertexPo parse = vertexParse.parse(record);
            parse.setMapId(mapId);
            // A vertex whose code already exists on the stored map takes that row's id; a new code
            // leaves the id unset.
            VertexPo vertexPo = vertexPoMap.get(parse.getCode());
            if (vertexPo != null) {
                parse.setId(vertexPo.getId());
            }

            List<Vertex> vertexes = topologyMap.getVertexes();
            vertexes.add(new Vertex(parse));
        }
        if (record.contains(EDGE_FLAG)) {
            EdgePo parse = edgeParse.parse(record);
            parse.setMapId(mapId);

            // Edges are matched on their (source, target) names, so A to B and B to A are
            // different edges.
            EdgePo edgePo = edgePoMap.get(new Pair<>(parse.getSource(), parse.getTarget()));
            if (edgePo != null) {
                parse.setId(edgePo.getId());
            }

            List<Edge> edges = topologyMap.getEdges();
            edges.add(new Edge(parse));
        }
        // Expects "Rect: a b c d" split on single spaces: a and b become the origin, c the weight
        // and d the height, so "Rect: 0 0 50 30" gives origin (0,0), weight 50 and height 30.
        if (record.contains(RECT)) {
            String[] split = record.split(" ");
            TopologyMapPo mapPo = topologyMap.getMapPo();
            mapPo.setOriginX(Double.parseDouble(split[1]));
            mapPo.setOriginY(Double.parseDouble(split[2]));
            mapPo.setWeight(Double.parseDouble(split[3]));
            mapPo.setHeight(Double.parseDouble(split[4]));
        }

        // Expects "resolution: 0.05"; splitting on ":" leaves " 0.05", and Double.parseDouble
        // ignores the leading space, giving 0.05.
        if (record.contains(RESOLUTION)) {
            String[] split = record.split(":");
            TopologyMapPo mapPo = topologyMap.getMapPo();
            mapPo.setResolution(Double.parseDouble(split[1]));
        }

        extendProcess(record);
    }

    /**
     * Hook called for every line after the built-in branches; it does nothing here.
     */
    protected void extendProcess(String record) {

    }


    /**
     * Turns a vertex line into a VertexPo; the index constants pick fields from the regex
     * extraction, and subclasses add fields by overriding assignment.
     */
    protected class BaseVertexParse {
        private static final int REFID_IDX = 0;
        static final int CODE_IDX = 1;
        static final int ALIAS_IDX = 2;
        static final int DESCRIPTION_IDX = 3;
        static final int X_IDX = 4;
        static final int Y_IDX = 5;
        static final int DIR_IDX = 6;
        static final int TYPE_IDX = 7;
        static final int LAYINGOFF_IDX = 8;
        static final int ORIENT_IDX = 9;
        /**
         * Quoted groups let text fields contain spaces, unquoted fields are separated by single
         * spaces, and the optional tail allows extra text after the last fixed field.
         */
        private static final String regEx = "Cairn: Goal (.*?) (.*?) \"(.*?)\" \"(.*?)\" (.*?) (.*?) (.*?) (.*?) (.*?) (.*?) (.*?) \"(.*?)\" \"(.*?)\" \"(.*?)\" \"(.*?)\" \"(.*?)\" (.*?) (.*?) (.*?) (.*?) (.*?) ([^ ]*)( (.*))?";

        VertexPo parse(String content) {
            StringTemplateExtractor.ExtractResult result = getStringTemplateExtractor().extract(content);
            VertexPo spot = new VertexPo();
            assignment(result, spot);
            // Recorded after assignment so the code is already known; a later vertex with the same
            // ref id replaces the earlier entry.
            refIdToName.put(result.extractValue(REFID_IDX), spot.getCode());
            return spot;
        }

        StringTemplateExtractor getStringTemplateExtractor() {
            return new StringTemplateExtractor(regEx);
        }

        protected VertexPo assignment(StringTemplateExtractor.ExtractResult result, VertexPo spot) {
            spot.setCode(result.extractValue(CODE_IDX));
            spot.setAlias(result.extractValue(ALIAS_IDX));
            spot.setDescription(result.extractValue(DESCRIPTION_IDX));
            spot.setX(Double.parseDouble(result.extractValue(X_IDX)));
            spot.setY(Double.parseDouble(result.extractValue(Y_IDX)));
            spot.setTheta(Double.parseDouble(result.extractValue(DIR_IDX)));
            spot.setType(Integer.parseInt(result.extractValue(TYPE_IDX)));
            spot.setLoading(Integer.parseInt(result.extractValue(LAYINGOFF_IDX)));
            spot.setDockingDirection(Integer.parseInt(result.extractValue(ORIENT_IDX)));
            return spot;
        }
    }

    /**
     * Turns an edge line into an EdgePo, naming its ends through refIdToName and computing its
     * length from the end coordinates.
     */
    protected class BaseEdgeParse {
        static final int START_POINT_REFID_IDX = 1;
        static final int END_POINT_REFID_IDX = 2;
        static final int START_POINT_X_IDX = 3;
        static final int START_POINT_Y_IDX = 4;
        static final int END_POINT_X_IDX = 5;
        static final int END_POINT_Y_IDX = 6;
        static final int FORBID_EMPTY = 18;
        static final int FORBID_FULL = 21;
        private static final String REGEX = "Cairn: Route (.*?) (.*?) (.*?) (.*?) (.*?) (.*?) (.*?) (.*?) (.*?) (.*?) (.*?) (.*?) (.*?) (.*?) \"(.*?)\" \"(.*?)\" \"(.*?)\" \"(.*?)\" \"(.*?)\" (.*?) ([^ ]*)( ([^ ]*))?( (.*))?";
        private static final double DEFAULT_WEIGHT = 1.0;

        EdgePo parse(String content) {
            StringTemplateExtractor.ExtractResult result = getStringTemplateExtractor().extract(content);
            EdgePo line = new EdgePo();
            assignment(result, line);
            return line;
        }

        public StringTemplateExtractor getStringTemplateExtractor() {
            return new StringTemplateExtractor(REGEX);
        }

        public EdgePo assignment(StringTemplateExtractor.ExtractResult result, EdgePo line) {
            // An end whose ref id no earlier vertex line recorded gets a null name.
            line.setSource(refIdToName.get(result.extractValue(START_POINT_REFID_IDX)));
            line.setTarget(refIdToName.get(result.extractValue(END_POINT_REFID_IDX)));
            double deltaX = Double.parseDouble(result.extractValue(START_POINT_X_IDX)) - Double.parseDouble(result.extractValue(END_POINT_X_IDX));
            double deltaY = Double.parseDouble(result.extractValue(START_POINT_Y_IDX)) - Double.parseDouble(result.extractValue(END_POINT_Y_IDX));
            // Straight-line distance between the end points: start (0,0) and end (3,4) give sqrt(9
            // + 16) = 5.
            line.setDistance(Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2)));
            // Cost is always 1.0, whatever the distance.
            line.setCost(DEFAULT_WEIGHT);
            // Empty or zero-valued fields give 0; anything else is read as an int, so "0.0" gives
            // 0 and "2" gives 2.
            line.setForbiddenEmpty(isEmptyOrZero(result.extractValue(FORBID_EMPTY)) ? 0 : Integer.parseInt(result.extractValue(FORBID_EMPTY)));
            line.setForbiddenFull(isEmptyOrZero(result.extractValue(FORBID_FULL)) ? 0 : Integer.parseInt(result.extractValue(FORBID_FULL)));
            return line;
        }

        /**
         * Blank text, or any number equal to zero, counts as empty; non-numeric text makes
         * Double.parseDouble throw NumberFormatException.
         */
        private boolean isEmptyOrZero(String doubleValueStr){
            return StringUtils.isEmpty(doubleValueStr)||Double.parseDouble(doubleValueStr)==0;
        }
    }


}
