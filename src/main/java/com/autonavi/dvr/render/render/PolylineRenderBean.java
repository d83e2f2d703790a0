/*
 * Holds the buffers for one polyline draw: vertex positions and texture coordinates as float
 * buffers, a short index buffer and an index count. The class only stores and hands these values
 * back. clearBuffer drops the buffers.
 */
package com.autonavi.dvr.render.render;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class PolylineRenderBean {

    private FloatBuffer vertex;
    private FloatBuffer texture;
    private ShortBuffer indice;
    private int indiceCount;

    public PolylineRenderBean() {}

    public FloatBuffer getVertex() {
        return vertex;
    }

    public void setVertex(FloatBuffer vertex) {
        this.vertex = vertex;
    }

    public FloatBuffer getTexture() {
        return texture;
    }

    public void setTexture(FloatBuffer texture) {
        this.texture = texture;
    }

    public ShortBuffer getIndice() {
        return indice;
    }

    public void setIndice(ShortBuffer indice) {
        this.indice = indice;
    }

    public int getIndiceCount() {
        return indiceCount;
    }

    public void setIndiceCount(int indiceCount) {
        this.indiceCount = indiceCount;
    }

    /**
     * Buffer.clear only resets position and limit. Nulling each reference is what lets the buffers
     * be freed. indiceCount is left unchanged.
     */
    public void clearBuffer() {
        if (this.vertex != null) {
            vertex.clear();
            vertex = null;
        }
        if (this.texture != null) {
            texture.clear();
            texture = null;
        }
        if (this.indice != null) {
            indice.clear();
            indice = null;
        }
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PolylineRenderBean bean = (PolylineRenderBean) o;

        if (indiceCount != bean.indiceCount) return false;
        // Buffer.equals compares only the elements between position and limit, so two beans are
        // equal when those contents and the counts match. hashCode also depends on them, so moving
        // or writing a buffer changes the bean's hash.
        if (vertex != null ? !vertex.equals(bean.vertex) : bean.vertex != null) return false;
        if (texture != null ? !texture.equals(bean.texture) : bean.texture != null) return false;
        return indice != null ? indice.equals(bean.indice) : bean.indice == null;

    }

    @Override public int hashCode() {
        int result = vertex != null ? vertex.hashCode() : 0;
        result = 31 * result + (texture != null ? texture.hashCode() : 0);
        result = 31 * result + (indice != null ? indice.hashCode() : 0);
        result = 31 * result + indiceCount;
        return result;
    }
}
