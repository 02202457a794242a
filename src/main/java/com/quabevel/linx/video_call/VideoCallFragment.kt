package com.quabevel.linx.video_call

/**
 * Log tag for this file; Android log tags are meant to stay short.
 */
private const val TAG = "VideoCallFragment"
