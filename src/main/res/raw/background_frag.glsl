precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform int type;
uniform vec4 color;

void main()
{
    if (type == 0) {
        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
    } else {
        gl_FragColor = color;
    }
}
