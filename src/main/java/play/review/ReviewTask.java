package play.review;

import tasks.TaskSource;

public abstract class ReviewTask implements Runnable {

  private final TaskSource taskSource;

  final TaskSource getTask() {
    return this.taskSource;
  }

  ReviewTask() {
    this.taskSource = null;
  }

  protected abstract void execute();

  public final void fail(Exception exception) {
    if (this.taskSource != null) {
      this.taskSource.setException(exception);
    }
  }
 
  /**
   * Any exception from execute goes to fail. Without a TaskSource, as with the no-argument
   * constructor, the exception is dropped.
   */
  public final void run() {
    try {
      execute();
    } catch (Exception e) {
      fail(e);
    }
  }
  
  public ReviewTask(TaskSource taskSource) {
    this.taskSource = taskSource;
  }
}
