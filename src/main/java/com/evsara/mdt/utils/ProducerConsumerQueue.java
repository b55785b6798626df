/*
 * Passes objects between threads through an unbounded LinkedBlockingQueue. dequeue blocks until an
 * item exists, tryDequeue returns null at once when the queue is empty, and drain empties the
 * queue into a list.
 */
package com.evsara.mdt.utils;

import com.evsara.mdt.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ProducerConsumerQueue {

    private BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();

    public Object dequeue() throws InterruptedException {
        return queue.take();
    }

    public List<Object> drain() {
        ArrayList<Object> target = new ArrayList<Object>();
        int originalSize = getSize();
        // Items added concurrently after drainTo may remain; the before and after sizes in the log
        // show this.
        queue.drainTo(target);
        Logger.log(Logger.debug, "queue drained, current size:{}, original size:{}",getSize(), originalSize);
        return target;
    }

    public void enqueue(Object item) throws InterruptedException {
        queue.put(item);
        Logger.log(Logger.trace, "added queue element, queue size:{}",getSize());
    }

    public int getSize() {
        return queue.size();
    }

    public Object tryDequeue() throws InterruptedException {
        return queue.poll(0, TimeUnit.MILLISECONDS);
    }

}
