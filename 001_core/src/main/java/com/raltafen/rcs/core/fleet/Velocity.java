package com.raltafen.rcs.core.fleet;

public class Velocity {
    private double vx;
    private double vth;

    public Velocity(double vx, double vth) {
        this.vx = vx;
        this.vth = vth;
    }

    /**
     * Combines the x and y velocities into one linear velocity; vw becomes the angular velocity.
     *
     * @param vx the x velocity
     * @param vy the y velocity
     * @param vw the angular velocity
     */
    public Velocity(double vx, double vy, double vw) {
        // Only the speed is kept, not its direction. (3, 4) gives vx 5, and (-3, 0) gives 3.
        this.vx = Math.sqrt(vx * vx + vy * vy);
        this.vth = vw;
    }

    public double getVx() {
        return vx;
    }

    public double getVth() {
        return vth;
    }

    @Override
    public String toString() {
        return "Velocity[" +
                "vx=" + vx +
                ", vth=" + vth +
                ']';
    }
}
