package unnamed;

/**
 * Runs tasks and counts the ones that completed. DispatchRunnable calls runTask, then afterTaskRun.
 */
public class TaskRunner {

    public int completedTasks = 0;

    public static void runTask(TaskRunner runner, Task task) {
        task.run();
    }

    public void afterTaskRun() {
        completedTasks++;
    }
}
