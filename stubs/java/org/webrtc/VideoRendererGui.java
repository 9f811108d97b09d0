/*
 * Plain stand-in for the WebRTC video renderer: no video is drawn. It keeps the scaling type and
 * the camera the call screen asks for.
 */
package org.webrtc;

public class VideoRendererGui {

	public enum ScalingType {
		SCALE_ASPECT_FIT,
		SCALE_ASPECT_FILL
	}

	private static ScalingType s_ScalingType = ScalingType.SCALE_ASPECT_FILL;
	private static boolean s_FrontCamera = true;

	public static void setScalingType(ScalingType p_type) {
		s_ScalingType = p_type;
	}

	public static ScalingType getScalingType() {
		return s_ScalingType;
	}

	public static void switchCamera() {
		s_FrontCamera = !s_FrontCamera;
	}

	public static boolean isFrontCamera() {
		return s_FrontCamera;
	}
}
