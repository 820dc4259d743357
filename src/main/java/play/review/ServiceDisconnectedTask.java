package play.review;

final class ServiceDisconnectedTask extends ReviewTask {
    final ReviewServiceConnection connection;

    ServiceDisconnectedTask(ReviewServiceConnection connection) {
        super();
        this.connection = connection;
    }

    /**
     * handleDisconnected runs while the old service is still set; only then are the service and
     * binding flag reset.
     */
    @Override
    public final void execute() {
        ReviewServiceManager.handleDisconnected(this.connection.manager);
        ReviewServiceManager.setService(this.connection.manager, null);
        ReviewServiceManager.setBinding(this.connection.manager, false);
    }
}
