package com.sdk.kit;

/**
 * Stand-in for the crash-reporting kit's start-up kit, which KitManager.start is given.
 */
public class StartupKit {
}
