// Stand-in for the outside library com.pf.makeupcam: the brow shape (head, tail and arch points and the shape level) sent with a live eyebrow effect.
package com.pf.makeupcam.camera;

public class EyebrowParams {
    private final int headX;
    private final int headY;
    private final int tailX;
    private final int tailY;
    private final int archX;
    private final int archY;
    private final int shapeLevel;

    private EyebrowParams(Builder builder) {
        headX = builder.headX;
        headY = builder.headY;
        tailX = builder.tailX;
        tailY = builder.tailY;
        archX = builder.archX;
        archY = builder.archY;
        shapeLevel = builder.shapeLevel;
    }

    public int getShapeLevel() {
        return shapeLevel;
    }

    public static class Builder {
        private int headX;
        private int headY;
        private int tailX;
        private int tailY;
        private int archX;
        private int archY;
        private int shapeLevel;

        public Builder setHeadX(int headX) {
            this.headX = headX;
            return this;
        }

        public Builder setHeadY(int headY) {
            this.headY = headY;
            return this;
        }

        public Builder setTailX(int tailX) {
            this.tailX = tailX;
            return this;
        }

        public Builder setTailY(int tailY) {
            this.tailY = tailY;
            return this;
        }

        public Builder setArchX(int archX) {
            this.archX = archX;
            return this;
        }

        public Builder setArchY(int archY) {
            this.archY = archY;
            return this;
        }

        public Builder setShapeLevel(int shapeLevel) {
            this.shapeLevel = shapeLevel;
            return this;
        }

        public EyebrowParams build() {
            return new EyebrowParams(this);
        }
    }
}
