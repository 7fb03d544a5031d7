package com.syverio.client.api.callback;

/**
 * Handed in by the game with a share; nothing calls a member of it.
 */
public interface ShareCallBack {
}
