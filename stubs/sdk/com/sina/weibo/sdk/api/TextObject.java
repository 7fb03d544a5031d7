/*
 * Stand-in for the Weibo SDK's TextObject (no registry serves the Weibo SDK): a message's text.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
