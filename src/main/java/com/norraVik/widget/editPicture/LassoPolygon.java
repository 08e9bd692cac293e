/*
 * Tests whether a point lies inside a polygon given as an ordered vertex list. It copies the
 * vertices into coordinate arrays once, so contains can be called repeatedly.
 */
package com.norraVik.widget.editPicture;

import android.graphics.PointF;
import android.util.Log;

import java.util.List;

/**
 * to compute contains relationship of point to polygon
 */
class LassoPolygon {

    private int nodes;
    private float[] vertx = null;
    private float[] verty = null;

    public LassoPolygon(List<PointF> pts) {

        nodes = pts.size();
        vertx = new float[nodes];
        verty = new float[nodes];

        for (int i = 0; i < nodes; i++) {
            vertx[i] = pts.get(i).x;
            verty[i] = pts.get(i).y;
        }

        Log.d("lasso", "lasso size:" + nodes);
    }

    public boolean contains(float testx, float testy) {
        
        // 如果 pNode 落在 poly 内返回 TRUE, 否则返回 FALSE 
        
        int i, j;
        boolean c = false;
        // Walks each edge from j to i, where j trails i and wraps to the last vertex, and toggles
        // on each crossing left of testx, so an odd count means inside. The straddle test keeps
        // verty[i] != verty[j], so the division never hits zero. An empty list returns false.
        for (i = 0, j = nodes - 1; i < nodes; j = i++) {

            if ( ((verty[i] < testy) && (verty[j] >= testy)) 
            		|| (verty[j] < testy) && (verty[i] >= testy)) {
            	
                if ( (vertx[i] + (testy - verty[i]) / (verty[j] - verty[i]) * (vertx[j] - vertx[i])) < testx) {
                	c = !c;
                }
            }
        }
        
        return c;
    }

}
