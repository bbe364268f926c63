attribute vec4 position;
attribute vec4 inputTextureCoordinate;
uniform float texelWidthOffset;
uniform float texelHeightOffset;
varying vec2 blurCoordinates[5];

void main() {
    gl_Position = position;
    vec2 offset = vec2(texelWidthOffset, texelHeightOffset);
    blurCoordinates[0] = inputTextureCoordinate.xy;
    blurCoordinates[1] = inputTextureCoordinate.xy - offset * 1.5;
    blurCoordinates[2] = inputTextureCoordinate.xy + offset * 1.5;
    blurCoordinates[3] = inputTextureCoordinate.xy - offset * 3.5;
    blurCoordinates[4] = inputTextureCoordinate.xy + offset * 3.5;
}
