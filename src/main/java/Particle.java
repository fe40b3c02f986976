/**
 * Holds one particle's active flag, position, velocity, type and three trail points.
 */
public final class Particle
{
      int active;
      int x;
      int y;
      int velX;
      int velY;
      int type;
      int trailX1;
      int trailX2;
      int trailX3;
      int trailY1;
      int trailY2;
      int trailY3;
}
