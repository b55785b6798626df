/*
 * Carries one unit of work for a queue: a name, type, command and priority that describe it, plus
 * an opaque payload for the consumer. All fields except the payload are fixed at construction;
 * setPayload swaps the payload and returns the previous one.
 */
package com.evsara.mdt.utils;

/*
    The queue task is a basic programming discipline to construct messages, data that are executed
    by a thread or dedicated operating service.
 */

public class QueueTask {

    public enum MDTQueueTask_Command {
        UploadAllResponses,
        UploadSessionResponses,
        UploadTestStatusUpdate,
        SendNetworkRequest,
        Command_EOS,
        General
    }

    public enum MDTQueueTask_Priority {
        /**
         * MAX is 1024, DEFAULT 0 and MIN -1024; getValue exposes the number.
         */
        MAX(1024),
        DEFAULT(0),
        MIN(-1024);

        private int value;

        private MDTQueueTask_Priority(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    public enum MDTQueueTask_Type {
        ResponseUpload,
        TestStatusUpdate,
        NetworkCyclicOperation,
        Type_General
    }

    public static String getCommandDescription(MDTQueueTask_Command command) {
        // Returns the constant's declared name, e.g. "UploadAllResponses"; a null argument throws
        // NullPointerException.
        return command.name();
    }

    public static String getTypeDescription(MDTQueueTask_Type type) {
        return type.name();
    }

    private MDTQueueTask_Command command;
    private String name;
    private Object payload;
    private MDTQueueTask_Priority priority;
    private MDTQueueTask_Type type;

    /**
     * None of the arguments is checked, so any of them may be null.
     */
    public QueueTask(String name, MDTQueueTask_Type type, MDTQueueTask_Command command, MDTQueueTask_Priority priority, Object payload) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.priority = priority;
        this.payload = payload;
    }

    public MDTQueueTask_Command getCommand() {
        return command;
    }

    public String getName() {
        return name;
    }

    public Object getPayload() {
        return payload;
    }

    public MDTQueueTask_Priority getPriority() {
        return priority;
    }

    public MDTQueueTask_Type getType() {
        return type;
    }

    public Object setPayload(Object newPayload) {
        Object previousObject = payload;
        payload = newPayload;
        return previousObject;
    }

    @Override
    public String toString() {
        // The payload is left out, so logging a task never renders its contents.
        return "name:" + name + " type:" + type + " command:" + command + " priority:" + priority + " payload:NOT PRINTED";
    }
}
