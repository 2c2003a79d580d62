/*
 * Data holder describing a map for the web client: named points, marked routes, layers, width and
 * height, a minPoint and a maxPoint, and a laser points URL. It has only getters and setters, so
 * nothing here keeps width, height, minPoint and maxPoint consistent with one another; whoever
 * fills it must do that.
 */
package com.raltafen.rcs.web.plugin.map.model;

import java.util.List;

public class WebGraph {
    private List<WebGraphVertex> namePoints;
    private List<WebGraphEdge> markRoutes;
    private List<WebMapLayer> layers;
    /**
     * Plain doubles with no unit or range check; both stay 0.0 until set.
     */
    private double width;
    private double height;
    private WebGraphVertex minPoint;
    private WebGraphVertex maxPoint;

    /**
     * Kept as a plain string; nothing here checks or loads what it points to.
     */
    private String laserPointsUrl;

    /**
     * The list getters and setters share list references without copying.
     */
    public List<WebGraphVertex> getNamePoints() {
        return namePoints;
    }

    public void setNamePoints(List<WebGraphVertex> namePoints) {
        this.namePoints = namePoints;
    }

    public List<WebGraphEdge> getMarkRoutes() {
        return markRoutes;
    }

    public void setMarkRoutes(List<WebGraphEdge> markRoutes) {
        this.markRoutes = markRoutes;
    }

    public List<WebMapLayer> getLayers() {
        return layers;
    }

    public void setLayers(List<WebMapLayer> layers) {
        this.layers = layers;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public WebGraphVertex getMinPoint() {
        return minPoint;
    }

    public void setMinPoint(WebGraphVertex minPoint) {
        this.minPoint = minPoint;
    }

    public WebGraphVertex getMaxPoint() {
        return maxPoint;
    }

    public void setMaxPoint(WebGraphVertex maxPoint) {
        this.maxPoint = maxPoint;
    }

    public String getLaserPointsUrl() {
        return laserPointsUrl;
    }

    public void setLaserPointsUrl(String laserPointsUrl) {
        this.laserPointsUrl = laserPointsUrl;
    }
}
