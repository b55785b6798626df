/*
 * Keeps QueueTask objects in a TreeSet ordered by priority, with the highest priority at the last
 * end. dequeue, peek and drain read from that end. enqueue evicts from the first end, the lowest
 * priority, once the size goes over a positive capacity. Because the comparator never returns 0,
 * tasks of equal priority are all kept, and a task added later sorts after equal ones already
 * present.
 */
package com.evsara.mdt.utils;

import com.evsara.mdt.logger.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class TaskPriorityQueue {

    private TreeSet<QueueTask> priorityQueue;
    /**
     * Any value of 0 or less, including the default -1, turns the size limit off.
     */
    private int                                   capacityLimit = -1;

    /**
     * 
     * Orders tasks by ascending priority (highest priority last); never returns 0,
     * so tasks of equal priority are all kept
     *
     */
    public class MDTQueueTaskComparator implements Comparator<QueueTask> {
        @Override
        public int compare(QueueTask task1, QueueTask task2) {
            // For example, priorities 3 and 5 give compare(3, 5) = -1, so 5 sorts after 3. For two
            // 4s the result is 1, so the newly added task goes after the older one and is dequeued
            // first.
            return task1.getPriority().getValue() >= task2.getPriority().getValue() ? 1 : -1;            
        }
    }

    public QueueTask dequeue() {
        // returns null if queue is empty
        return priorityQueue.pollLast();
    }

    /**
     * Tasks are returned highest priority first, and the queue is left empty.
     */
    public List<QueueTask> drain() {
        List<QueueTask> uploadTasks = new ArrayList<QueueTask>();

        while (getSize() > 0)
            uploadTasks.add(dequeue());

        return uploadTasks;
    }

    public QueueTask enqueue(QueueTask uploadTask) {
        priorityQueue.add(uploadTask);

        // Example with capacity 2 holding priorities 5 and 3: enqueue of 1 brings the size to 3,
        // which is more than 2, so pollFirst removes and returns that priority-1 task itself.
        // Otherwise the method returns null.
        if (capacityLimit > 0 && priorityQueue.size() > capacityLimit) {
            Logger.log(Logger.debug, "queue size limit of {} exceeded ... removing lowest priority task", capacityLimit);
            return priorityQueue.pollFirst();
        }

        return null;
    }

    public int getSize() {
        return priorityQueue.size();
    }

    public QueueTask peek() {
        // TreeSet.last throws NoSuchElementException on an empty queue, while dequeue returns
        // null.
        return priorityQueue.last();
    }

    @Override
    public String toString() {
        StringBuilder tasks = new StringBuilder();

        // Lists the tasks from highest to lowest priority, the same order in which dequeue returns
        // them.
        Iterator<QueueTask> iterator = priorityQueue.descendingIterator();

        while (iterator.hasNext()) {
            QueueTask uploadTask = iterator.next();
            tasks.append("task:[" + uploadTask + "]");

            if (iterator.hasNext())
                tasks.append(", ");
        }

        return tasks.toString();
    }

    public TaskPriorityQueue(int capacity) {
        capacityLimit = capacity;
        priorityQueue = new TreeSet<QueueTask>(new MDTQueueTaskComparator());
    }

    public TaskPriorityQueue() {
        priorityQueue = new TreeSet<QueueTask>(new MDTQueueTaskComparator());
    }
}
