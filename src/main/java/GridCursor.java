public final class GridCursor
{
      int lastRow;
      int selected;
      int xPos;
      int yPos;
      int scrollOffset;
      int pageSize;
      int index;

      public final void setCell(int i)
      {
            // Cells run six to a row, 16 pixels apart. Cell 8 gives j=1, xPos=32 and yPos=16. Cell
            // 0 gives xPos -96 and yPos 16.
            index = 0;
            selected = 0;
            scrollOffset = 0;
            if(i == 0) {
                xPos = (i * 16) - 96;
                yPos = 16;
                return;
            } else {
                // six cells per row, 16 pixels each
                int j = i / 6;
                xPos = (i * 16) - (j * 96);
                yPos = j * 16;
                return;
            }
        }
}
