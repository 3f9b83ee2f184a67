// Stand-in for the camera SDK's AncdaNode.
package com.ancda.sdk;

public class AncdaNode {
	public String Key;
}
