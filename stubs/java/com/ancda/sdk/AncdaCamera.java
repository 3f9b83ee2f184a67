// Stand-in for the camera SDK's AncdaCamera.
package com.ancda.sdk;

public class AncdaCamera {
	public String Name;
	public String Key;
}
