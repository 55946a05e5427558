/*
 * Adds no methods to VideoControl. The inner video surface implements it.
 */
package com.zaltalia.app.player.player;

public interface ExtendedVideoControl extends VideoControl {
}
