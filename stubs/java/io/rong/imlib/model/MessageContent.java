package io.rong.imlib.model;

/** Stand-in for the RongCloud IM SDK's MessageContent (not served on Maven Central): what a message carries. */
public abstract class MessageContent {
}
