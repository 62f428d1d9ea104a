/*
 * Holds the settings createArt reads; its default brightness and color values make createArt skip
 * colorMixer.
 */
package com.bradano.wallartphoto;

public class WallArtComp {
    public String frame = "01.png";
    public String background = "01.jpg";
    public int brightness = 100;
    public int red = 300;
    public int green = 300;
    public int blue = 300;
    public String effectPhoto = PhotoEffect.NORMAL;
}
