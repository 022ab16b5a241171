package com.jalvedex.ui;

import java.util.ArrayList;

public class ResourceConsumerList {
  private ArrayList consumers;

  public ResourceConsumerList() {
    consumers = new ArrayList(10);
  }

  public synchronized void registerResourceConsumer(ResourceConsumer consumer) {
    StringUtil.add(consumers, consumer);
  }

  public synchronized int size() {
    StringUtil.clearReferences(consumers);
    return consumers.size();
  }

  public synchronized void unregisterResourceConsumer(ResourceConsumer consumer) {
    StringUtil.remove(consumers, consumer);
  }
}
