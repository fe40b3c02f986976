/**
 * Places a cell cursor on a six-column grid of 16-pixel cells and clears its state, falling and
 * color counters.
 */
public final class GridCursor
{
      int stageTicks;
      int falling;
      int xPos;
      int yPos;
      int color;
      int stage;
      int state;

      public final void setCell(int i)
      {
            state = 0;
            falling = 0;
            color = 0;
            if(i == 0) {
                xPos = (i * 16) - 96;
                yPos = 16;
                return;
            } else {
                // six cells per row, 16 pixels each
                int j = i / 6;
                // For i = 8, j = 1, so xPos = 128 - 96 = 32 and yPos = 16.
                xPos = (i * 16) - (j * 96);
                yPos = j * 16;
                return;
            }
        }
}
