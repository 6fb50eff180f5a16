package com.norbelia.total.bean

/**
 * One file sent with a feedback: its key in the file store.
 */
data class FeedbackFilesType(val isVideo: Boolean, val qiniuKey: String)
