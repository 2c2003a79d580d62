/*
 * Wraps the list of loaded materials an AMR reports. Each entry gives the cargo codes, the slot
 * position and extra info. isPresent treats a null or empty list as no load.
 */
package com.raltafen.rcs.core.fleet;

import java.util.List;

/**
 * 车辆上报的载货信息.
 */
public class Materials {

    private final List<Material> materials;

    public Materials(List<Material> materials) {
        this.materials = materials;
    }

    /**
     * 上报了载货即为有货
     */
    public boolean isPresent() {
        // The null check comes first, so a Materials built from null reports no load instead of
        // throwing.
        return materials != null && !materials.isEmpty();
    }

    public List<Material> getMaterials() {
        return materials;
    }

    @Override
    public String toString() {
        // Relies on List.toString, giving for example Materials[Material[codes=[A1], position=1,
        // info=null]], or Materialsnull for a null list.
        return "Materials" + materials;
    }

    /**
     * 一个货位上的货物: 货物编码, 货位, 附加信息.
     */
    public static class Material {

        private final List<String> codes;

        private final int position;

        private final String info;

        public Material(List<String> codes, int position, String info) {
            this.codes = codes;
            this.position = position;
            this.info = info;
        }

        public List<String> getCodes() {
            return codes;
        }

        public int getPosition() {
            return position;
        }

        public String getInfo() {
            return info;
        }

        @Override
        public String toString() {
            return "Material[" +
                    "codes=" + codes +
                    ", position=" + position +
                    ", info=" + info +
                    ']';
        }
    }
}
