/*
 * Declares an OpenGL renderer that is bound to a GLSurfaceView, draws frames and can be asked to
 * redraw.
 */
package com.zallarix.video.api;

import android.opengl.GLSurfaceView;

import com.zallarix.video.frame.BaseFrame;

public interface GlRenderer {

    void init();

    void bindView(GLSurfaceView glView);

    void render(BaseFrame frame);

    boolean isReady();

    void release();

    void requestRender();

}
