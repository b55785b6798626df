package app.storage.async;

/**
 * <p>Result object for generic background task</p>
 *
 * @param <ResultType> type of the result
 */
public class TaskResult<ResultType> {

    /**
     * Exception occured while executing background task
     */
    private Exception exception;

    /**
     * Result of the background task
     */
    private ResultType result;

    public Exception getException() {
        return exception;
    }

    public ResultType getResult() {
        return result;
    }

    /**
     * Success depends only on the missing exception, so a null result without an exception still
     * counts as success.
     */
    public boolean isSuccessful() {
        return exception == null;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setResult(ResultType result) {
        this.result = result;
    }
}
