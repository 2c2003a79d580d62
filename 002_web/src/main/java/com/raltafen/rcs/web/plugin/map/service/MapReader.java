/*
 * Builds the web view of a stored topology map and reads point-cloud text files. read takes a map
 * id, fetches its TopologyMap from the shared Graph and converts vertices, edges, bounds and the
 * background image path into a WebGraph, scaling coordinates by 1000. readPointCloud parses a
 * resource line by line into 2D points. The constructor resolves and creates the static map
 * directory when the bean is built.
 */
package com.raltafen.rcs.web.plugin.map.service;

import com.raltafen.rcs.core.graph.Edge;
import com.raltafen.rcs.core.graph.Graph;
import com.raltafen.rcs.core.graph.TopologyMap;
import com.raltafen.rcs.core.graph.Vertex;
import com.raltafen.rcs.core.graph.model.TopologyMapPo;
import com.raltafen.rcs.web.plugin.map.config.FileStorageConfiguration;
import com.raltafen.rcs.web.plugin.map.model.WebGraph;
import com.raltafen.rcs.web.plugin.map.model.WebGraphEdge;
import com.raltafen.rcs.web.plugin.map.model.WebGraphVertex;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 地图读取服务
 *
 */
@Component
public class MapReader {
    @Resource
    private FileStorageService fileStorageService;

    @Resource
    private Graph graph;

    private FileStorageConfiguration configuration;

    private final Path fileStorageLocation;

    private final static Logger log = LoggerFactory.getLogger(MapReader.class);

    @Autowired
    public MapReader(FileStorageConfiguration fileStorageConfiguration) {
        this.configuration = fileStorageConfiguration;
        // The configured directory is made absolute and normalized so later paths resolve the same
        // way whatever the working directory is.
        this.fileStorageLocation = Paths.get(fileStorageConfiguration.getStaticMapDir()).toAbsolutePath().normalize();
        try {
            // Succeeds when the directory already exists; any failure is rethrown unchecked, so
            // the component cannot be created without a usable directory.
            Files.createDirectories(this.fileStorageLocation);
        } catch (Exception ex) {
            throw new RuntimeException("Could not create the directory where the uploaded files will be stored.", ex);
        }
    }

    public WebGraph read(String mapId) {
        // The id must be numeric text, since Long.parseLong throws on anything else.
        TopologyMap data = graph.getTopologyMap(Long.parseLong(mapId));
        TopologyMapPo mapPo = data.getMapPo();
        // A map without its persisted record yields null rather than an empty WebGraph, so callers
        // must check for it.
        if (mapPo == null) {
            return null;
        }
        WebGraph graph = new WebGraph();
        // set vertex
        List<Vertex> vertices = data.getVertexes();
        List<WebGraphVertex> webGraphVertices = new ArrayList<>();
        vertices.forEach(n -> {
            WebGraphVertex vertex = new WebGraphVertex();
            vertex.setId(n.getVertexPo().getCode());
            // Positions are scaled by 1000, so x = 1.25 becomes 1250.
            vertex.setX(n.getVertexPo().getX() * 1000);
            vertex.setY(n.getVertexPo().getY() * 1000);
            // The stored angle is in radians and is sent in degrees, so theta = π/2 becomes 90.
            vertex.setAngle(n.getVertexPo().getTheta() * 180.0 / Math.PI);
            vertex.setType(String.valueOf(n.getVertexPo().getType()));
            webGraphVertices.add(vertex);
        });
        graph.setNamePoints(webGraphVertices);

        // set edge
        List<Edge> edges = data.getEdges();
        List<WebGraphEdge> webGraphEdges = new ArrayList<>();
        edges.forEach(n -> {
            WebGraphEdge edge = new WebGraphEdge();
            edge.setHeadId(n.getEdgePo().getSource());
            edge.setTailId(n.getEdgePo().getTarget());
            edge.setLength(n.getEdgePo().getDistance());
            // Missing navigation mode, type or path width become 0 so the edge fields are always
            // set.
            edge.setMode(n.getEdgePo().getNavigationMode() == null ? 0 : n.getEdgePo().getNavigationMode().intValue());
            edge.setType(n.getEdgePo().getType() == null ? 0 : n.getEdgePo().getType().intValue());
            edge.setWidth(n.getEdgePo().getPathWidth() == null ? 0 : n.getEdgePo().getPathWidth().doubleValue());
            webGraphEdges.add(edge);
        });
        graph.setMarkRoutes(webGraphEdges);

        // 获取地图边界
        double minX = mapPo.getOriginX() * 1000;
        // The map's getWeight value is used as the upper x bound, scaled like the other
        // coordinates.
        double maxX = mapPo.getWeight() * 1000;
        double minY = mapPo.getOriginY() * 1000;
        double maxY = mapPo.getHeight() * 1000;

        WebGraphVertex minPoint = new WebGraphVertex();
        minPoint.setX(minX);
        minPoint.setY(minY);
        graph.setMinPoint(minPoint);

        WebGraphVertex maxPoint = new WebGraphVertex();
        maxPoint.setX(maxX);
        maxPoint.setY(maxY);
        graph.setMaxPoint(maxPoint);

        // When the bounds coincide the extent is set to 1, so height and width are never zero.
        graph.setHeight(maxY == minY ? 1 : maxY - minY);
        graph.setWidth(maxX == minX ? 1 : maxX - minX);
        String bgUrl = mapPo.getBackgroundImgUrl();
        // Every occurrence of "static" is removed, so "/static/maps/a.png" becomes "//maps/a.png";
        // a missing URL becomes an empty string.
        graph.setLaserPointsUrl(bgUrl == null ? "" : bgUrl.replace("static",""));
        graph.setLayers(new ArrayList<>());
        return graph;
    }

    /**
     * Returns the points read so far when an IOException occurs, since the error is only logged;
     * other exceptions, such as a failed number parse, propagate.
     */
    public ArrayList<Point2D> readPointCloud(org.springframework.core.io.Resource resource) {
        InputStream stream = null;
        InputStreamReader reader = null;
        BufferedReader br = null;
        ArrayList<Point2D> points = new ArrayList<Point2D>();
        try {
            String line = "";
            stream = resource.getInputStream();
            // No charset is given, so the platform default is used to decode the file.
            reader = new InputStreamReader(stream);
            br = new BufferedReader(reader);
            boolean isLaser = false;
            while ((line = br.readLine()) != null) {
                // Lines before the first "DATA" line are header and skipped; once seen, every
                // later line is a point candidate.
                if (!isLaser && "DATA".equals(line)) {
                    isLaser = true;
                }
                if (isLaser) {
                    String[] pointArray = line.split(" ");
                    // Only lines of exactly two single-space-separated tokens become points: "1.5
                    // -2.0" gives (1.5, -2.0), while the "DATA" line itself or a line with a
                    // double space is skipped.
                    if (pointArray.length == 2) {
                        double x = Double.parseDouble(pointArray[0]);
                        double y = Double.parseDouble(pointArray[1]);
                        Point2D point = new Point2D.Double();
                        point.setLocation(x, y);
                        points.add(point);
                    }
                }
            }
        } catch (IOException ex) {
            log.error(ex.getMessage());
        } finally {
            // Streams are closed from the outermost wrapper inward, each in its own try so one
            // failure does not stop the others.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return points;
    }
}
