package com.jalvedex.ui;

/**
 * Marks an object that uses the shared network and cache resources. ConnectionManager, WebCache
 * and DatabaseManager keep their resources while at least one consumer is registered.
 */
public interface ResourceConsumer {
}
