package play.review;

import tasks.TaskSource;

public abstract class ReviewTask implements Runnable {

  private final TaskSource callback;

  final TaskSource getTask() {
    return this.callback;
  }

  ReviewTask() {
    this.callback = null;
  }

  protected abstract void execute();

  public final void fail(Exception exception) {
    if (this.callback != null) {
      this.callback.setException(exception);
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
    this.callback = taskSource;
  }
}
