package io.rong.imageloader.core.assist;

/** Stand-in for the RongCloud kit's image-loader FailReason (not served on Maven Central): Universal Image Loader's reason. */
public class FailReason {

    private final com.nostra13.universalimageloader.core.assist.FailReason reason;

    public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
        this.reason = reason;
    }

    /** The kind of failure, e.g. IO_ERROR. */
    @Override
    public String toString() {
        return String.valueOf(reason.getType());
    }
}
