// Stand-in for the platform's exception: the message is the text it was given.
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(BosErrorCode code, Object... args) {
        super(args.length > 0 && args[0] != null ? args[0].toString() : null);
    }

}
