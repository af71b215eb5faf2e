/*
 * A BaseFuture created by create() and completed through setResult or setFailure, each handing
 * straight to the base method and returning its boolean.
 */
package unnamed;

public final class ResultFuture extends BaseFuture {
    public static ResultFuture create() {
        return new ResultFuture();
    }

    @Override
    public boolean setResult(Object obj) {
        return super.setResult(obj);
    }

    @Override
    public boolean setFailure(Throwable th) {
        return super.setFailure(th);
    }
}
