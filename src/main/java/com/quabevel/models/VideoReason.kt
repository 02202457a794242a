/*
 * Lists the reasons a video call can end or fail, each with the string key that stands for it.
 */
package com.quabevel.models

enum class VideoReason(val key: String) {
	USER_END_CALL("user-end-call"),
	CONNECTION_LOST("connection-lost"),
	VIDEO_CONNECTION_ERROR("video-connection-error"),
	NO_CAMERA("no-camera"),
	NO_CAMERA_PERMISSION("no-camera-permissions"),
	CONNECTION_TIMEOUT("connection-timeout"),
	REJECT("reject"),
	ALREADY_IN_VIDEO_CALL("already-in-video-call")
}
