/*
 * Chooses a parser for a map file from a fixed list, which the constructor fills with one
 * LxNewMapParse. Both methods ask each parser in turn whether it supports the file. parse hands
 * the file to the getTranscript result of the first match and returns null when none matches.
 */
package com.raltafen.rcs.core.graph;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapParserManager implements MapParser{

    private List<MapParser> parsers = new ArrayList<>();

    public MapParserManager() {
        parsers.add(new LxNewMapParse());
    }

    @Override
    public boolean isSupport(File file) {
        if (parsers == null) {
            return false;
        } else {
            for (MapParser parser : parsers) {
                if (parser.isSupport(file)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public TopologyMap parse(File file, Long mapId) {
        if (parsers == null) {
            return null;
        } else {
            for (MapParser parser : parsers) {
                if (parser.isSupport(file)) {
                    return parser.getTranscript().parse(file, mapId);
                }
            }
        }
        return null;
    }
}
