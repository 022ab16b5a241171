/*
 * Keeps a list of resource consumers in which registering, removing and counting all lock on the
 * instance. size runs StringUtils.clearReferences on the list before counting it.
 */
package com.jalvedex.ui;

import java.util.ArrayList;

public class ResourceConsumerList {
  private ArrayList consumers;

  public ResourceConsumerList() {
    consumers = new ArrayList(10);
  }

  public synchronized void registerResourceConsumer(ResourceConsumer consumer) {
    StringUtils.add(consumers, consumer);
  }

  public synchronized int size() {
    StringUtils.clearReferences(consumers);
    return consumers.size();
  }

  public synchronized void unregisterResourceConsumer(ResourceConsumer consumer) {
    StringUtils.remove(consumers, consumer);
  }
}
