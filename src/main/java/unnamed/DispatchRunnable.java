/*
 * Runs one task through the static TaskRunner.runTask for its owner, then calls the owner's
 * afterTaskRun once that returns.
 */
package unnamed;

public final class DispatchRunnable implements Runnable {
    public final TaskRunner owner;
    public final Task task;

    public DispatchRunnable(TaskRunner taskRunner, Task task) {
        this.owner = taskRunner;
        this.task = task;
    }

    @Override
    public final void run() {
        TaskRunner.runTask(this.owner, this.task);
        this.owner.afterTaskRun();
    }
}
