uniform sampler2D inputImageTexture;
uniform highp vec2 vignetteCenter;
uniform highp float vignetteStart;
uniform highp float vignetteEnd;
varying highp vec2 blurCoordinates[5];

// Blurs along one axis, more the further a pixel lies from the vignette centre.
void main() {
    lowp vec4 sharp = texture2D(inputImageTexture, blurCoordinates[0]);
    lowp vec4 blurred = sharp * 0.2
            + (texture2D(inputImageTexture, blurCoordinates[1]) + texture2D(inputImageTexture, blurCoordinates[2])) * 0.3
            + (texture2D(inputImageTexture, blurCoordinates[3]) + texture2D(inputImageTexture, blurCoordinates[4])) * 0.1;
    highp float d = distance(blurCoordinates[0], vignetteCenter);
    gl_FragColor = mix(sharp, blurred, smoothstep(vignetteStart, vignetteEnd, d));
}
