/*
 * FIFO of objects on an unbounded deque; enqueueAtHead lets an item jump to the front.
 */
package com.evsara.mdt.utils;

import java.util.concurrent.LinkedBlockingDeque;

public class Queue {

    private LinkedBlockingDeque queue = null;

    public Queue() {
        queue = new LinkedBlockingDeque();
    }

    /**
     * Synchronized so peek and remove act as one step among dequeue callers; an empty queue
     * returns null.
     */
    public synchronized Object dequeue() {
        if (queue.peek() == null)
            return null;
        return queue.remove();
    }

    public void enqueue(Object item) {
        queue.addLast(item);
    }

    public void enqueueAtHead(Object item) {
        queue.addFirst(item);
    }

    public int getSize() {
        return queue.size();
    }

}
