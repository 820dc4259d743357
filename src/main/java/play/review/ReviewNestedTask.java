package play.review;

import tasks.TaskSource;

final class ReviewNestedTask extends ReviewTask {
    final ReviewServiceManager manager;
    final ReviewTask task;

    ReviewNestedTask(ReviewServiceManager manager, TaskSource taskSource, ReviewTask task) {
        super(taskSource);
        this.manager = manager;
        this.task = task;
    }

    /**
     * Hands the wrapped task to the manager. Exceptions from runTask fail this task's own
     * TaskSource.
     */
    @Override
    public final void execute() {
        ReviewServiceManager.runTask(this.manager, this.task);
    }
}
