/*
 * Outlines each attached grid cell with a white stroke drawn after the children, so the frame sits
 * on top of the cell's content.
 */
package com.mivorio.dev666190.app666054;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Draws a thin frame over each grid cell, so the cells stand apart without changing their size. */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
   private final Paint paint = new Paint();

   public GridItemDecoration(Context context) {
      paint.setColor(Color.WHITE);
      paint.setStyle(Paint.Style.STROKE);
      // Density is pixels per dp, so the stroke is one dp wide: 3 px at density 3.0.
      paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
   }

   @Override
   public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
      for (int i = 0; i < parent.getChildCount(); i++) {
         View child = parent.getChildAt(i);
         // Uses layout bounds, which leave out translation; the stroke is centred on the edges, so
         // half of it falls outside the cell.
         canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), paint);
      }
   }
}
