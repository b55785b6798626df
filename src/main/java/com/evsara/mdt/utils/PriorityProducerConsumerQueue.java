/*
 * Makes TaskPriorityQueue usable across threads by wrapping each operation in one ReentrantLock,
 * and lets consumers block until work arrives. enqueue signals the nonEmptyQueue condition that
 * dequeue waits on, so each added task wakes at most one blocked consumer.
 */
package com.evsara.mdt.utils;

import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PriorityProducerConsumerQueue extends TaskPriorityQueue {

    Lock lock = null;
    Condition nonEmptyQueue = null;

    public PriorityProducerConsumerQueue(int capacity) {
        super(capacity);
        lock = new ReentrantLock();
        nonEmptyQueue = lock.newCondition();
    }

    @Override
    public QueueTask dequeue() {
        lock.lock();
        try {
            // A loop, not an if, rechecks the size after every wakeup, because await can return
            // spuriously or another consumer may take the task first.
            while (super.getSize() <= 0) {
                nonEmptyQueue.await();
            }

            return super.dequeue();
        } catch (InterruptedException e) {
            // An interrupt while waiting surfaces as an unchecked RuntimeException that holds only
            // the message.
            throw new RuntimeException(e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public List<QueueTask> drain() {
        lock.lock();
        try {
            return super.drain();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public QueueTask enqueue(QueueTask item) {
        lock.lock();
        try {
            QueueTask returnTask = super.enqueue(item);
            nonEmptyQueue.signal();
            return returnTask;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getSize() {
        lock.lock();
        try {
            return super.getSize();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public QueueTask peek() {
        lock.lock();
        try {
            return super.peek();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public String toString() {
        return "PriorityProducerConsumerQueue{" +
                "lock=" + lock +
                ", nonEmptyQueue=" + nonEmptyQueue +
                '}';
    }

    public QueueTask tryDequeue() {
        QueueTask returnTask = null;
        // Returns null at once if another thread holds the lock instead of waiting for it, and
        // never waits for a task to arrive.
        if (lock.tryLock()) {
            try {
                returnTask = super.dequeue();
            } finally {
                lock.unlock();
            }
        }
        return returnTask;
    }

}
