package unnamed;

/**
 * A unit of work that a TaskRunner runs.
 */
public interface Task {

    void run();
}
